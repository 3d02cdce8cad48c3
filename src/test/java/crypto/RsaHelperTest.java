package crypto;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaHelperTest {

    private static String roundTrip(String text) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.genKeyPair();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        String sealed = RsaHelper.encrypt(text, c, (RSAPublicKey) keys.getPublic());
        return RsaHelper.decrypt(sealed.getBytes(), c, (RSAPrivateCrtKey) keys.getPrivate());
    }

    @Test
    public void textLongerThanOneBlockComesBack() throws Exception {
        String text = "商户订单 order=20240501-0001; amount=125.00; ".repeat(5);
        assertEquals(text, roundTrip(text));
    }

    @Test
    public void textOfWholeBlocksComesBack() throws Exception {
        String text = "0123456789".repeat(23) + "abcd"; // two blocks of 117 bytes
        assertEquals(text, roundTrip(text));
    }
}
