package cn.com.melrevik.util;

/**
 * BCD (compressed numeric, "cn") conversions. lastIndexOf is a hidden-string accessor: it stands
 * where the original decodes a blanked text from its keys. That decoding is not reproduced (the
 * text stays hidden): it gives back the text argument as given.
 */
public class FM_CN {
    public static String lastIndexOf(String text, int key) {
        return text;
    }

    /** Two digits a byte, high nibble first; a nibble F (padding) ends the digits. */
    public static String bcdBytesToString(byte[] bcd) {
        StringBuilder digits = new StringBuilder();
        for (byte b : bcd) {
            for (int nibble : new int[] {(b >> 4) & 0x0F, b & 0x0F}) {
                if (nibble == 0x0F) {
                    return digits.toString();
                }
                digits.append((char) ('0' + nibble));
            }
        }
        return digits.toString();
    }

    /** Digits to BCD, an odd count padded with a final nibble F. */
    public static byte[] string2Bcd(String digits) {
        String s = (digits.length() % 2 == 0) ? digits : digits + "F";
        return FM_Bytes.hexStringToBytes(s);
    }
}
