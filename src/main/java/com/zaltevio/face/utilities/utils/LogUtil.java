/*
 * Static forwarders to android.util.Log with tags and messages unchanged; wtf may end the process,
 * depending on system settings.
 */
package com.zaltevio.face.utilities.utils;

import android.util.Log;

public class LogUtil {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
