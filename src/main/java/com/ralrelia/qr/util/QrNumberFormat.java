package com.ralrelia.qr.util;

/** Numbers in the QR text: upper-case hex, fixed width with leading zeros where a width is given. */
public class QrNumberFormat {
    public static String encode(long value) {
        return Long.toHexString(value).toUpperCase();
    }

    public static String format(long value, int width) {
        StringBuilder text = new StringBuilder(encode(value));
        while (text.length() < width) {
            text.insert(0, '0');
        }
        return text.toString();
    }
}
