package com.evvinia.tonglianqianbao.util;

import android.annotation.SuppressLint;

import com.evvinia.tonglianqianbao.util.base64.Base64Decoder;
import com.evvinia.tonglianqianbao.util.base64.Base64Encoder;

import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("DefaultLocale")
public abstract class CryptoDigestUtils {

    /**
     * MD5
     */
    private static final String MD5_ALGORITHM = "MD5";
    /**
     * SHA
     */
    private static final String SHA_ALGORITHM = "SHA";
    /**
     * HmacMD5消息摘要
     */
    private static final String HMAC_MD5_ALGORITHM = "HmacMD5";

    /**
     * Base64解码
     *
     * @param str 解码字符串
     * @return 解码结果
     * @throws Exception
     */
    public static byte[] base64Decode(String str) throws Exception {
        return (new Base64Decoder()).decode(str);
    }

    /**
     * Base64编码
     *
     * @param bytes byte类型字节数组
     * @return 字符型编码
     * @throws Exception
     */
    public static String base64Encode(byte[] bytes) throws Exception {
        return (new Base64Encoder()).encode(bytes);
    }

    /**
     * MD5消息摘要
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] md5(byte[] data) throws Exception {
        MessageDigest instance = MessageDigest
                .getInstance(MD5_ALGORITHM);
        instance.update(data);
        return instance.digest();
    }

    /** The MD5 of a text's UTF-8 bytes as hex ("" for null). */
    public static String md5(String text) {
        if (text == null) return "";
        try {
            return toHexString(md5(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 16进制字符串
     *
     * @param hash 字节数组
     * @return 16进制字符串
     */
    public static String toHexString(byte[] hash) {
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < hash.length; ++i) {
            String hex = Integer.toHexString(hash[i] & 255);
            if (hex.length() == 1) {
                sbf.append("0").append(hex);
            } else {
                sbf.append(hex);
            }
        }
        return sbf.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * sha1消息摘要
     *
     * @param data 字节数组
     * @return byte[]
     * @throws Exception
     */
    public static byte[] sha1(byte[] data) throws Exception {
        MessageDigest instance = MessageDigest
                .getInstance(SHA_ALGORITHM);
        instance.update(data);
        return instance.digest();

    }

    /**
     * 生成消息摘要密钥
     *
     * @return
     * @throws Exception
     */
    public static String generateHmacKey() throws Exception {
        // 初始化HmacMD5秘密密钥生成器
        KeyGenerator generator = KeyGenerator
                .getInstance(HMAC_MD5_ALGORITHM);
        // 产生一个声称秘密密钥
        SecretKey generateKey = generator.generateKey();
        byte[] encoded = generateKey.getEncoded();
        return base64Encode(encoded);
    }

    /**
     * 消息摘要
     *
     * @param data   字节数组
     * @param macKey 消息摘要密钥
     * @return 消息摘要字节数组
     * @throws Exception
     */
    public static byte[] hmacMd5(byte[] data, String macKey) throws Exception {
        SecretKey secretKey = new SecretKeySpec(base64Decode(macKey),
                HMAC_MD5_ALGORITHM);
        Mac instance = Mac.getInstance(secretKey.getAlgorithm());
        instance.init(secretKey);
        return instance.doFinal(data);
    }
}
