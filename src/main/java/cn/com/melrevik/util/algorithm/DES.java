package cn.com.melrevik.util.algorithm;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES family ciphers. */
public class DES {
    /**
     * Triple DES (ECB, no padding) of data, a multiple of 8 bytes, under a 16-byte (K1 K2 K1) or
     * 24-byte key; null when the key or data can't be used.
     */
    public static byte[] encrypt4des3(byte[] key, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }
}
