/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, or encrypts
 * with a transformation the caller names. In every case the 24-byte key comes from a password
 * string's UTF-8 bytes. Each cipher method logs a line, prints the stack trace of any exception,
 * and returns null instead of throwing, so a null result marks a failure.
 */
package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * @category DES3加解密功能工具类
 */
public class TripleDesUtils {

    /**
     * 3DES加密算法
     */
    private static final String DESEDE_TRANSFORMATION = "DESede/ECB/PKCS5Padding"; // 算法/模式/补码方式


    /**
     * 执行3des加密
     *
     * @param key
     * @param src
     * @return
     */
    public static byte[] encrypt3des(String key, byte[] src) {
        try {
            Logger.log("DES3Utils", "执行3des加密");
            // The transformation string doubles as the key's algorithm name. A null key makes
            // getBytes throw inside toDesedeKeyBytes, and that is caught like the cipher errors.
            SecretKeySpec deskey = new SecretKeySpec(toDesedeKeyBytes(key), DESEDE_TRANSFORMATION);
            Cipher cipher = Cipher.getInstance(DESEDE_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);

            return cipher.doFinal(src);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /**
     * 执行3des解密
     *
     * @param key
     * @param src
     * @return
     */
    public static byte[] decrypt3des(String key, byte[] src) {
        try {
            Logger.log("DES3Utils", "执行3des解密");
            SecretKeySpec deskey = new SecretKeySpec(toDesedeKeyBytes(key), DESEDE_TRANSFORMATION);
            Cipher cipher = Cipher.getInstance(DESEDE_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, deskey);

            // Decryption fails, and null is returned, when src is not a whole number of 8-byte
            // blocks or its padding does not check out, for example after encryption under a
            // different key.
            return cipher.doFinal(src);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }
    
    /**
     * 使用指定算法执行加密
     *
     * @param algorithm
     * @param key
     * @param src
     * @return
     */
    public static byte[] encryptWithAlgorithm(String algorithm, String key, byte[] src) {
        try {
            Logger.log("DES3Utils", "执行3des加密");
            // The same name is used for the key and the cipher, and the key is still 24 bytes
            // whatever algorithm is named, so the cipher must accept a 24-byte key or init fails
            // and null is returned.
            SecretKeySpec deskey = new SecretKeySpec(toDesedeKeyBytes(key), algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, deskey);

            return cipher.doFinal(src);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    // 将密码转为24字节密钥，不足补0，超出截断
    public static byte[] toDesedeKeyBytes(String pwd) throws UnsupportedEncodingException {

        // The password's UTF-8 bytes fill the array from the start. abc gives 3 key bytes followed
        // by 21 zeros, while a 30-byte password keeps only its first 24 bytes, which can cut a
        // multi-byte character in half.
        byte desedeKeyBytes[] = new byte[24];
        byte pwdBytes[] = pwd.getBytes("UTF-8");

        if (desedeKeyBytes.length > pwdBytes.length) {
            System.arraycopy(pwdBytes, 0, desedeKeyBytes, 0, pwdBytes.length);

        } else {
            System.arraycopy(pwdBytes, 0, desedeKeyBytes, 0, desedeKeyBytes.length);
        }
        return desedeKeyBytes;
    }



}
