package com.minofen.sdkauthcheck.storage;

import android.content.Context;

/**
 * The licence checker's private preferences, e.g. "KEY_TOKEN", the token a passed check issues.
 */
public class PreferenceStore {
    private static final String NAME = "za_sdkauthcheck";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
