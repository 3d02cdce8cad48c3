package cn.com.melrevik.util.algorithm;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Message authentication codes. */
public class MAC {
    /**
     * DES CBC-MAC (ISO 9797-1 algorithm 1, padding 80 00..) of data under an 8-byte key from the
     * initial vector iv: the 8-byte last block; null when the key can't be used.
     */
    public static byte[] calculateMAC4DES(byte[] key, byte[] iv, byte[] data) {
        try {
            byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
            padded[data.length] = (byte) 0x80;
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(padded);
            return Arrays.copyOfRange(out, out.length - 8, out.length);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }
}
