package com.dratania.ofa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratania.ofa.utils.json.JsonArray;

/**
 * The app's process-wide key/value store. It lives in SharedPreferences (file "ofa_cache"), so values
 * survive a restart. Strings, booleans, ints, longs and floats keep their type; doubles and JSON are
 * kept as text.
 */
public class CacheUtils {
    static final String FILE = "ofa_cache";

    private static SharedPreferences prefs() {
        return AppContextUtils.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        if (value == null) e.remove(key);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, value.toString());
        e.apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void putLong(String key, long value) {
        put(key, value);
    }

    /** The stored text, or "" when nothing is stored. */
    public static String get(String key) {
        return getString(key, "");
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object v = prefs().getAll().get(key);
        if (v == null) return def;
        if (def == null || def.getClass().isInstance(v)) return (T) v;
        String s = v.toString();
        if (def instanceof String) return (T) s;
        if (def instanceof Boolean) return (T) Boolean.valueOf(s);
        if (def instanceof Integer) return (T) Integer.valueOf(s);
        if (def instanceof Long) return (T) Long.valueOf(s);
        if (def instanceof Float) return (T) Float.valueOf(s);
        if (def instanceof Double) return (T) Double.valueOf(s);
        return (T) v;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        Object v = prefs().getAll().get(key);
        return v == null ? def : v.toString();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return get(key, def);
    }

    public static long getLong(String key) {
        return get(key, 0L);
    }

    public static float getFloat(String key) {
        return get(key, 0f);
    }

    /** The stored array, or null when nothing is stored. */
    public static JsonArray getJsonArray(String key) {
        String s = getString(key, null);
        return ObjectUtils.isEmpty(s) ? null : new JsonArray(s);
    }

    public static JsonArray readJsonArray(String key) {
        return getJsonArray(key);
    }

    public static void saveJsonArray(String key, JsonArray array) {
        put(key, array);
    }
}
