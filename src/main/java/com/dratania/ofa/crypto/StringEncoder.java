package com.dratania.ofa.crypto;

/** Fixed-length ids from text: the lower-case hex MD5 that com.minofen.finance.util.StringEncoder makes. */
public class StringEncoder {
    public static String encode(String text) {
        try {
            return com.minofen.finance.util.StringEncoder.encode(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
