package com.dratania.ofa.utils;

import android.util.Log;

/** The framework log: (tag, message) at the android.util.Log levels. */
public class Logger {
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    private static String text(Object msg) {
        return String.valueOf(msg);
    }

    public static void verbose(String tag, Object msg) {
        if (enabled) Log.v(tag, text(msg));
    }

    public static void debug(String tag, Object msg) {
        if (enabled) Log.d(tag, text(msg));
    }

    public static void debug(Object msg) {
        debug("Logger", msg);
    }

    public static void d(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void log(String tag, Object msg) {
        debug(tag, msg);
    }

    public static void info(String tag, Object msg) {
        if (enabled) Log.i(tag, text(msg));
    }

    public static void warn(String tag, Object msg) {
        if (enabled) Log.w(tag, text(msg));
    }

    public static void error(String tag, Object msg) {
        if (enabled) Log.e(tag, text(msg));
    }

    public static void e(String tag, Object msg) {
        error(tag, msg);
    }
}
