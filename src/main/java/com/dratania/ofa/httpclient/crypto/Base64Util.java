/*
 * Converts between bytes and standard Base64 text with '=' padding. encode packs each group of up
 * to three bytes into a 24-bit int and emits four characters. decode runs a bit accumulator over
 * DECODE_TABLE, which the static block fills once before either method runs.
 */
package com.dratania.ofa.httpclient.crypto;

public class Base64Util {

    /**
     * Index 64 holds the padding character, which encode picks when a group lacks its second or
     * third byte.
     */
    private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
            .toCharArray();

    private static byte[] DECODE_TABLE = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Characters outside the alphabet, including '=', stay -1, so decode skips them.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    public static char[] encode(byte[] b) {
        char[] chars = new char[(b.length + 2) / 3 * 4];
        int charIndex = 0;
        int byteIndex = 0;
        while (byteIndex < b.length) {
            int t = (b[byteIndex++] & 0x00ff) << 8;
            boolean has2 = false;
            if (byteIndex < b.length) {
                t |= (b[byteIndex++] & 0x00ff);
                has2 = true;
            }
            t <<= 8;
            boolean has3 = false;
            if (byteIndex < b.length) {
                t |= (b[byteIndex++] & 0x00ff);
                has3 = true;
            }
            // For the single byte 0x4D, t is 0x4D0000. The last two slots get padding and the
            // first two get indexes 19 and 16, giving "TQ==".
            chars[charIndex + 3] = ALPHABET[has3 ? (t & 0x3f) : 64];
            t >>= 6;
            chars[charIndex + 2] = ALPHABET[has2 ? (t & 0x3f) : 64];
            t >>= 6;
            chars[charIndex + 1] = ALPHABET[t & 0x3f];
            t >>= 6;
            chars[charIndex + 0] = ALPHABET[t & 0x3f];
            charIndex += 4;
        }
        return chars;
    }

    public static byte[] decode(char[] chars) {
        // Allocates three bytes per four characters and drops one per trailing '='. "TQ==" gives 3
        // - 2 = 1 byte.
        int byteCount = (chars.length + 3) / 4 * 3;
        if (chars.length > 0 && chars[chars.length - 1] == '=') {
            byteCount--;
        }
        if (chars.length > 1 && chars[chars.length - 2] == '=') {
            byteCount--;
        }
        byte[] b = new byte[byteCount];

        int byteIndex = 0;
        int bitShift = 0;
        int t = 0;

        for (int i = 0; i < chars.length; i++) {
            // Only the char's low byte indexes the table, so characters above 255 are looked up by
            // their low byte.
            byte d = DECODE_TABLE[chars[i] & 0x00ff];
            if (d >= 0) {
                bitShift += 6;
                t = (t << 6) | d;
                // Each valid character adds six bits, and once eight are pending the top eight are
                // written. For "TQ", t becomes 19, then 0x4D0 with 12 bits, which yields 0x4D and
                // leaves 4 bits. High bits of t may overflow away, since only the low bitShift + 8
                // bits are read.
                if (bitShift >= 8) {
                    bitShift -= 8;
                    b[byteIndex++] = (byte) (t >> bitShift & 0x00ff);
                }
            }
        }
        return b;
    }


}
