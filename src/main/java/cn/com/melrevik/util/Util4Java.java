package cn.com.melrevik.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Java helpers. split is a hidden-string accessor: it stands where the original decodes a blanked
 * text from its keys. That decoding is not reproduced (the text stays hidden): it gives back the
 * text argument as given.
 */
public class Util4Java {
    public static String split(String text, int key1, int key2) {
        return text;
    }

    /** The exception's stack trace as text. */
    public static String getExceptionInfo(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
