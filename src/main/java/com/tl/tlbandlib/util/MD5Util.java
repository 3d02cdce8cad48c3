/*
 * Computes an MD5 digest and renders it as hex; FileUtil.checkFileMD5 chains the two. Null or
 * empty input and an unavailable algorithm both produce null, which the formatter turns into an
 * empty string.
 */
package com.tl.tlbandlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 计算MD5摘要。
     *
     * @param data data
     * @return byte[]
     */
    public static byte[] makeMD5(byte[] data) {
        byte[] destData = null;
        try {
            // Empty input returns null instead of the digest of zero bytes.
            if (data != null && data.length != 0) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                destData = digest.digest(data);
            }
        } catch (NoSuchAlgorithmException t) {
            t.printStackTrace();
        } finally {
            return destData;
        }
    }

    /**
     * 格式化MD5 byte到String。
     *
     * @param md5Data  byte
     * @param isUpCase 是否大写
     * @return String
     */
    public static String formatMD5toHexString(byte[] md5Data, boolean isUpCase) {
        String strData = "";
        if (md5Data == null || md5Data.length == 0) {
            return strData;
        }
        StringBuffer sb = new StringBuffer();
        for (byte md5 : md5Data) {
            // %02x keeps leading zeros and shows negative bytes unsigned: 5 gives "05", -1 gives
            // "ff", so a 16-byte digest becomes 32 characters.
            sb.append(String.format("%02x", md5));
        }
        if (isUpCase) {
            strData = sb.toString().toUpperCase();
        } else {
            strData = sb.toString();
        }
        return strData;
    }
}
