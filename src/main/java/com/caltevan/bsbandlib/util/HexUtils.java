package com.caltevan.bsbandlib.util;

/**
 * Hex strings for stored keys and the BCD helpers under the names the SDK manager uses.
 */
public class HexUtils {

    /** "0A1B" gives {0x0A, 0x1B}; null for null, odd length or a non-hex character. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    public static String bytesToHex(byte[] data, boolean upperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static int bcdByteToInt(byte bcd) {
        return TimeCodec.bcdToInt(bcd);
    }

    public static byte intToBcdByte(int value) {
        return TimeCodec.intToBcd(value);
    }
}
