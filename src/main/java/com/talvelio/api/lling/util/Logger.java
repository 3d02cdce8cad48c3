package com.talvelio.api.lling.util;

import android.util.Log;

/** The SDK's log, under one tag. */
public class Logger {
    private static final String TAG = "LLing";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
