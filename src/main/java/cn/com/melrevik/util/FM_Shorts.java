package cn.com.melrevik.util;

/**
 * Hidden-string accessor: it stands where the original decodes a blanked text from its keys.
 * That decoding is not reproduced (the text stays hidden): it gives back the text argument as given.
 */
public class FM_Shorts {
    public static String regionMatches(int key1, int key2, String text) {
        return text;
    }
}
