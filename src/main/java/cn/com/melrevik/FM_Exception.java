package cn.com.melrevik;

/**
 * Base checked exception of the SDK's message layer. Its static endsWith is a
 * Hidden-string accessor: it stands where the original decodes a blanked text from its keys.
 * That decoding is not reproduced (the text stays hidden): it gives back the text argument as given.
 */
public class FM_Exception extends Exception {
    public FM_Exception(String message) {
        super(message);
    }

    public static String endsWith(int key1, int key2, String text) {
        return text;
    }
}
