/*
 * Keeps process-wide state in static fields that the SDK's init and setBaseUrl fill in. getContext
 * returns null until init has run.
 */
package com.minofen.finance.core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the SDK's application context, debug flag and base URL, set by FinanceSdk.init.
 */
public class AppHelper {
    private static Context context;
    private static boolean debug;
    private static String baseUrl;

    public static void init(Application application) {
        // Stores the application context rather than an activity, so holding it statically does
        // not keep a screen alive.
        context = application.getApplicationContext();
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Context getContext() {
        return context;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Escapes text for a single-quoted JavaScript string literal, as sendResponse wraps it in
     * bridge.invokeJs('...').
     */
    public static String escapeJs(String text) {
        // Reserves 16 spare characters for escapes, and the builder grows if more are needed; text
        // must not be null.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Each character is handled once, so a quote becomes \' and a backslash becomes
                // \\. For example, it's becomes it\'s. Double quotes stay as they are because the
                // literal is single-quoted.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end lines in older JavaScript, so they are escaped just like
                // \n.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
