package cn.com.melrevik.util;

/**
 * Hidden-string accessor: it stands where the original decodes a blanked text from its keys.
 * That decoding is not reproduced (the text stays hidden): it gives back the text argument as given.
 */
public class FM_Long {
    public static String valueOf(String text, int key) {
        return text;
    }
}
