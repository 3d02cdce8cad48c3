package crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 256-bit key in ECB mode. Key material shorter than 32 bytes is filled up with zeros and
 * longer material cut off (as TripleDesUtils makes its 3DES keys). Data is processed from the given
 * offset and filled up with zeros to whole 16-byte blocks, so output length is a multiple of 16.
 */
public class BlockCipher {
    private SecretKeySpec key;

    public void setKey(byte[] material, int bits) {
        byte[] k = new byte[32];
        System.arraycopy(material, 0, k, 0, Math.min(Math.min(material.length, bits / 8), k.length));
        key = new SecretKeySpec(k, "AES");
    }

    public byte[] encrypt(byte[] data, int offset) throws Exception {
        return process(Cipher.ENCRYPT_MODE, data, offset);
    }

    public byte[] decrypt(byte[] data, int offset) throws Exception {
        return process(Cipher.DECRYPT_MODE, data, offset);
    }

    private byte[] process(int mode, byte[] data, int offset) throws Exception {
        int len = data.length - offset;
        byte[] in = new byte[(len + 15) / 16 * 16];
        System.arraycopy(data, offset, in, 0, len);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, key);
        return cipher.doFinal(in);
    }
}
