/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, using a key derived
 * from a string. Both public methods build the key through buildKey and use the same fixed 16-byte
 * zero IV, so decrypt recovers what encrypt produced only when given the same key string. Neither
 * method throws: a null or empty key or input, or any crypto failure, yields null, so callers must
 * check the result.
 */
package com.caltevan.bsbandlib.support;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//用于对数据进行AES加密
public class AesCipher {

    //使用AES对数据进行加密
    public static byte[] encrypt(String sKey, byte[] cleartext) {
        // Stays null unless doFinal succeeds; each caught exception is printed and falls through
        // to the return.
        byte[] encrypted = null;
        if(sKey == null || sKey.length() == 0){
            return encrypted;
        }
        if(cleartext == null || cleartext.length == 0){
            return encrypted;
        }
        try {
            SecretKeySpec keySpec = buildKey(sKey);
            //使用全0向量
            byte[] _iv = new byte[16];
            // decrypt builds the identical IV; if the two differed, the first decrypted block
            // would come out wrong.
            Arrays.fill(_iv, (byte) 0);

            IvParameterSpec ivParameterSpec = new IvParameterSpec(_iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);

            // PKCS7 always adds at least one padding byte up to the next multiple of 16, so a
            // 20-byte input gives 32 bytes and a 16-byte input also gives 32.
            encrypted = cipher.doFinal(cleartext);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    //使用AES对数据进行解密
    public static byte[] decrypt(String sKey, byte[] encrypted) {
        byte[] decrypted = null;
        if(sKey == null || sKey.length() == 0){
            return decrypted;
        }
        if (encrypted == null || encrypted.length == 0){
            return decrypted;
        }
        try {
            SecretKeySpec keySpec = buildKey(sKey);

            //使用全0向量
            byte[] ivBytes = new byte[16];
            Arrays.fill(ivBytes, (byte) 0);

            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

            // An input whose length is not a multiple of 16 fails with IllegalBlockSizeException,
            // and a wrong key usually fails the padding check with BadPaddingException; either
            // leaves the result null.
            decrypted = cipher.doFinal(encrypted);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return decrypted;
    }
    /**
     * @function 生成秘钥.
     *
     * @param sKey:秘钥
     * @throws UnsupportedEncodingException
     */
    private static SecretKeySpec buildKey(String sKey) throws UnsupportedEncodingException {
        byte[] bKey = new byte[32];
        Arrays.fill(bKey, (byte)0);
        // Example: key string "abc" gives 3 UTF-8 bytes followed by 29 zero bytes, a 256-bit key;
        // strings whose first 32 UTF-8 bytes agree give the same key.
        byte[] temp = sKey.getBytes("UTF-8");
        // 长度不足32字节以0填充，超过32字节取前32字节
        System.arraycopy(temp, 0, bKey, 0, temp.length < bKey.length ? temp.length: bKey.length);
        return new SecretKeySpec(bKey, "AES");
    }
}
