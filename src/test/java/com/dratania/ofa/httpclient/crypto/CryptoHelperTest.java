package com.dratania.ofa.httpclient.crypto;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Plays the server's side of the scheme with plain JDK crypto. */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {
    private static final KeyPair SERVER = serverKeys();

    private static KeyPair serverKeys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server reads the exchange header: {client public key, session key}. */
    private static Object[] serverReads(String header) throws Exception {
        String[] p = header.split(":");
        byte[] key = Base64.getDecoder().decode(p[2]);
        if ("2".equals(p[0])) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, SERVER.getPrivate());
            key = rsa.doFinal(key);
        }
        PublicKey client = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(p[1])));
        return new Object[]{client, new String(key, StandardCharsets.US_ASCII), p[1]};
    }

    private static String serverAnswers(String clientKeyText, String sessionKey) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(SERVER.getPrivate());
        s.update((clientKeyText + ":" + sessionKey).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(SERVER.getPublic().getEncoded()) + ":" + HexUtils.toHex(s.sign());
    }

    private static byte[] des(int mode, String key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "DESede"));
        return c.doFinal(data);
    }

    @Test
    public void keyExchangeThenEncryptSignAndDecrypt() throws Exception {
        CryptoHelper helper = CryptoHelper.getInstance();
        helper.generate();
        Object[] seen = serverReads(helper.getKeyExchange());
        String sessionKey = (String) seen[1];
        assertTrue(helper.checkKeyExchange(serverAnswers((String) seen[2], sessionKey)));
        assertTrue(helper.isValid());

        // request: the server decrypts the body and checks its signature
        String body = "[{\"BODY\":{\"YHBH\":\"u1\"}}]";
        String sent = helper.encryptRequest(body);
        assertEquals(body, new String(des(Cipher.DECRYPT_MODE, sessionKey, Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8));
        Signature v = Signature.getInstance("SHA1withRSA");
        v.initVerify((PublicKey) seen[0]);
        v.update(sent.getBytes(StandardCharsets.UTF_8));
        assertTrue(v.verify(HexUtils.hexToBytes(helper.signRequest(sent))));

        // response: the server encrypts under the same key
        String answer = "[{\"responseCode\":\"0\",\"BODY\":{}}]";
        assertEquals(answer, helper.decryptResponse(Base64.getEncoder().encodeToString(
                des(Cipher.ENCRYPT_MODE, sessionKey, answer.getBytes(StandardCharsets.UTF_8)))));

        // once the server key is known, the session key travels RSA-wrapped
        String again = helper.getKeyExchange();
        assertTrue(again.startsWith("2:"));
        assertEquals(sessionKey, serverReads(again)[1]);
    }

    @Test
    public void payPasswordBlockReachesTheServer() throws Exception {
        CryptoHelper helper = CryptoHelper.getInstance();
        helper.generate();
        Object[] seen = serverReads(helper.getKeyExchange());
        helper.checkKeyExchange(serverAnswers((String) seen[2], (String) seen[1]));
        String card = "6222021234567890123";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        String[] pin;
        try {
            pin = PinCrypto.encryptPin("123456", card);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("06 12 34 56"));   // the PIN's digits are printed nowhere

        // the server undoes the wrap keyed by pin[0] (sent as X-APCiperKey), then its RSA
        crypto.BlockCipher aes = new crypto.BlockCipher();
        aes.setKey(new byte[0], 0);
        byte[] k2 = new byte[32];
        System.arraycopy(Base64.getEncoder().encode(aes.encrypt(pin[0].getBytes(), 0)), 0, k2, 0, 32);
        aes.setKey(k2, 256);
        String rsaText = new String(aes.encrypt(Base64.getDecoder().decode(pin[1]), 0), StandardCharsets.US_ASCII).trim();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, SERVER.getPrivate());
        byte[] block = rsa.doFinal(Base64.getDecoder().decode(rsaText));
        byte[] pan = PinCrypto.buildPanBlock(card);
        for (int i = 0; i < 8; i++) block[i] ^= pan[i];
        assertEquals("06123456FFFFFFFF", HexUtils.toHex(block));
    }

    @Test
    public void aForgedAnswerDropsTheKeys() throws Exception {
        CryptoHelper helper = CryptoHelper.getInstance();
        helper.generate();
        Object[] seen = serverReads(helper.getKeyExchange());
        String forged = serverAnswers((String) seen[2], "another key");
        assertFalse(helper.checkKeyExchange(forged));
        assertFalse(helper.isValid());
        assertNotEquals(seen[1], serverReads(helper.getKeyExchange())[1]);
    }
}
