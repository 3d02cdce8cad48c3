/*
 * Encrypts bytes with DES using a transformation the caller names, normally the CBC mode with
 * PKCS5 padding held in cbcTransformation. The raw key bytes become a SecretKey through DESKeySpec
 * and SecretKeyFactory, and the same bytes are used as the initialisation vector.
 */
package com.evvinia.tonglianqianbao.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    /**
     * This is the key algorithm name given to SecretKeyFactory; the cipher mode comes separately
     * from the transformation argument.
     */
    private static final String ALGORITHM = "DES";

    /**
     * 默认密钥
     */
    public static String defaultKey = "YOUR_KEY";

    /**
     * 模式(CBC模式)
     */
    public static String cbcTransformation = "DES/CBC/PKCS5Padding";

    /**
     * DES算法，加密
     *
     * @param data
     * @param key            8字节长的秘钥
     * @param transformation 设置数据块的加密模式（工作模式）和补位模式。
     * @return
     * @throws Exception
     */
    public static byte[] encryptDesCbc(byte[] data, byte[] key, String transformation) throws Exception {
        Key secretKey = toDesKey(key);
        Cipher cipher = Cipher.getInstance(transformation);
        // The key array also serves as the IV. It must be exactly 8 bytes: DESKeySpec needs at
        // least 8, and a DES CBC IV must be 8.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key));
        // With PKCS5 padding the output is always a multiple of 8 and longer than the input, so 10
        // bytes encrypt to 16 and 16 bytes to 24.
        return cipher.doFinal(data);
    }

    /**
     * 创建DES秘钥
     *
     * @param key 字节数组
     * @return
     * @throws Exception
     */
    private static Key toDesKey(byte[] key) throws Exception {
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        return keyFactory.generateSecret(desKeySpec);
    }
}
