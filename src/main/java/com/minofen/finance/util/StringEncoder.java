package com.minofen.finance.util;

import java.security.MessageDigest;

/**
 * Turns a raw device identifier into a fixed-length id: the lower-case hex MD5 of its UTF-8 bytes.
 */
public class StringEncoder {

    public static String encode(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
