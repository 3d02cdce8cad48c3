/*
 * Encrypts or decrypts byte arrays with single DES or triple DES (DESede) in ECB or CBC mode
 * through the standard javax.crypto Cipher API, with PKCS5 padding or none. The triple-DES methods
 * first widen an 8- or 16-byte key to the 24 bytes DESede takes, while the single-DES methods use
 * only the first 8 key bytes. The CBC methods fall back to DEFAULT_CBC_IV when no IV is given.
 * Each method logs its input and output as hex through LogTool and, if the cipher throws, prints
 * the stack trace and returns null.
 */
package com.tl.tlbandlib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码学算法工具类
 * 经典算法：DES、3DES
 */
public class CryptogramUtil {
    private static final String logTag = "TLSDK TAG->" + BaseUtil.class.getSimpleName();

    /**
     * DES算法
     */
    public static final String ALGORITHM_DES = "DES";

    /**
     * 3DES算法
     */
    public static final String ALGORITHM_3DES = "DESede";

    /**
     * CBC模式初始矩阵
     */
    public static final byte[] DEFAULT_CBC_IV = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * ECB模式3DES（加密 解密）
     */
    public static byte[] des3ECB(boolean encode,
                                 byte[] src,
                                 byte[] key,
                                 boolean PKCS5Padding) {
        // A null input or key returns null before any cipher is created.
        if (src == null || key == null)
            return null;
        // Buffer for the expanded key; Java fills new byte arrays with zeros.
        byte[] key3 = new byte[24];
        for (byte k :
                key3) {
            k = 0;
        }
        // 8或16字节密钥扩展为24字节（K1 K2 K1）
        switch (key.length) {
            // A 16-byte key K1K2 becomes K1K2K1: bytes 0–15 are copied as they are, then bytes 0–7
            // are appended again at offset 16.
            case 16:
                System.arraycopy(key, 0, key3, 0, 16);
                System.arraycopy(key, 0, key3, 16, 8);
                key = key3;
                break;
            // An 8-byte key K becomes KKK, so triple DES gives the same result as single DES with
            // K.
            case 8:
                System.arraycopy(key, 0, key3, 0, 8);
                System.arraycopy(key, 0, key3, 8, 8);
                System.arraycopy(key, 0, key3, 16, 8);
                key = key3;
                break;
        }
        // Any other length, such as 12 or 32 bytes, passes the switch unchanged and returns null
        // here.
        if (key.length != 24)
            return null;
        SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, ALGORITHM_3DES);
        byte[] res = null;
        try {
            // With NoPadding, src must be a multiple of 8 bytes long, or doFinal throws and the
            // method returns null.
            Cipher cipher = Cipher.getInstance(ALGORITHM_3DES + "/" + "ECB" +
                    (PKCS5Padding ? "/PKCS5Padding" : "/NoPadding"));
            cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(src, "src"));
            res = cipher.doFinal(src);
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(res, "res"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * CBC模式3DES（加密 解密）
     *
     * @param encode 加密true，解密false
     * @param src    原始数据
     * @param key    密钥
     * @param iv     CBC偏移量，null时使用DEFAULT_CBC_IV
     */
    public static byte[] des3CBC(boolean encode,
                                 byte[] src,
                                 byte[] key,
                                 byte[] iv,
                                 boolean PKCS5Padding) {
        if (src == null || key == null)
            return null;
        byte[] key3 = new byte[24];
        for (byte k :
                key3) {
            k = 0;
        }
        // 8或16字节密钥扩展为24字节（K1 K2 K1）
        switch (key.length) {
            case 16:
                System.arraycopy(key, 0, key3, 0, 16);
                System.arraycopy(key, 0, key3, 16, 8);
                key = key3;
                break;
            case 8:
                System.arraycopy(key, 0, key3, 0, 8);
                System.arraycopy(key, 0, key3, 8, 8);
                System.arraycopy(key, 0, key3, 16, 8);
                key = key3;
                break;
        }
        if (key.length != 24)
            return null;
        SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, ALGORITHM_3DES);
        // Decryption gives the right plaintext only with the same IV that was used to encrypt.
        if (iv == null)
            iv = DEFAULT_CBC_IV;
        byte[] res = null;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_3DES + "/" + "CBC" +
                    (PKCS5Padding ? "/PKCS5Padding" : "/NoPadding"));
            cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(src, "src"));
            res = cipher.doFinal(src);
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(res, "res"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * CBC模式DES（加密 解密）
     *
     * @param encode 加密true，解密false
     * @param src    原始数据
     * @param key    密钥
     * @param iv     CBC偏移量，null时使用DEFAULT_CBC_IV
     */
    public static byte[] desCBC(boolean encode,
                                byte[] src,
                                byte[] key,
                                byte[] iv,
                                boolean PKCS5Padding) {
        // Only key bytes 0–7 are used, so a 16-byte key is cut to its first half. A null key or
        // one shorter than 8 bytes throws here, before the try, so the exception reaches the
        // caller.
        byte[] DESKey = new byte[8];
        System.arraycopy(key, 0, DESKey, 0, 8);
        byte[] res = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(DESKey, ALGORITHM_DES);
            //设置密文填充方式
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES + "/" + "CBC" +
                    (PKCS5Padding ? "/PKCS5Padding" : "/NoPadding"));
            // A null iv falls back to DEFAULT_CBC_IV, as in des3CBC.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv == null ? DEFAULT_CBC_IV : iv);
            if (encode) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            }
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(src, "src"));
            res = cipher.doFinal(src);
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(res, "res"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * ECB模式DES（加密 解密）
     *
     * @param encode       加密true，解密false
     * @param src          原始数据
     * @param key          密钥
     * @param PKCS5Padding true使用PKCS5Padding，false不填充
     */
    public static byte[] desECB(boolean encode,
                                byte[] src,
                                byte[] key,
                                boolean PKCS5Padding) {
        // Same 8-byte key copy as desCBC, with the same exceptions for a null or short key.
        byte[] DESKey = new byte[8];
        System.arraycopy(key, 0, DESKey, 0, 8);
        byte[] res = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(DESKey, ALGORITHM_DES);
            //设置密文填充方式
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES + "/" + "ECB"
                    + (PKCS5Padding ? "/PKCS5Padding" : "/NoPadding"));
            // ECB takes no IV. Each 8-byte block is processed on its own, so identical plaintext
            // blocks give identical ciphertext blocks.
            if (encode) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            }
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(src, "src"));
            res = cipher.doFinal(src);
            LogTool.LogD(logTag, LogTool.LogBytes2Hex(res, "res"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
