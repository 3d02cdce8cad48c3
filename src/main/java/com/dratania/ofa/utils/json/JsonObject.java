package com.dratania.ofa.utils.json;

import java.util.Iterator;
import java.util.Map;

/**
 * The framework's JSON object, backed by org.json. Readers are lenient: a missing or null value reads
 * as "" / 0 / false / null; a value of the wrong kind throws the unchecked {@link JSONException}.
 */
public class JsonObject {
    final org.json.JSONObject json;

    public JsonObject() {
        json = new org.json.JSONObject();
    }

    public JsonObject(String source) {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JsonObject(Map<?, ?> map) {
        json = new org.json.JSONObject();
        for (Map.Entry<?, ?> e : map.entrySet()) put(String.valueOf(e.getKey()), e.getValue());
    }

    JsonObject(org.json.JSONObject json) {
        this.json = json;
    }

    /** Unwraps framework values to the org.json ones they hold. */
    static Object unwrap(Object value) {
        if (value instanceof JsonObject) return ((JsonObject) value).json;
        if (value instanceof JsonArray) return ((JsonArray) value).array;
        if (value instanceof Map) return new JsonObject((Map<?, ?>) value).json;
        if (value instanceof java.util.Collection) return new JsonArray((java.util.Collection<?>) value).array;
        return value;
    }

    /** Wraps org.json values as framework ones. */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) return new JsonObject((org.json.JSONObject) value);
        if (value instanceof org.json.JSONArray) return new JsonArray((org.json.JSONArray) value);
        if (value == org.json.JSONObject.NULL) return null;
        return value;
    }

    static String asString(Object value, String fallback) {
        value = wrap(value);
        return value == null ? fallback : value.toString();
    }

    static Number asNumber(Object value, String what) {
        if (value instanceof Number) return (Number) value;
        String s = asString(value, "").trim();
        if (s.length() == 0) return 0;
        try {
            return s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0 ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
        } catch (NumberFormatException e) {
            throw new JSONException(what + " is not a number: " + s);
        }
    }

    static boolean asBoolean(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        String s = asString(value, "");
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static JsonObject asObject(Object value, String what) {
        value = wrap(value);
        if (value == null || value instanceof JsonObject) return (JsonObject) value;
        String s = value.toString().trim();
        if (s.length() == 0) return null;
        return new JsonObject(s);
    }

    static JsonArray asArray(Object value, String what) {
        value = wrap(value);
        if (value == null || value instanceof JsonArray) return (JsonArray) value;
        String s = value.toString().trim();
        if (s.length() == 0) return null;
        return new JsonArray(s);
    }

    public JsonObject put(String key, Object value) {
        try {
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JsonObject putOpt(String key, Object value) {
        return key == null || value == null ? this : put(key, value);
    }

    public JsonObject putString(String key, String value) {
        return put(key, value);
    }

    public JsonObject putInt(String key, int value) {
        return put(key, value);
    }

    public JsonObject putLong(String key, long value) {
        return put(key, value);
    }

    public JsonObject putDouble(String key, double value) {
        return put(key, value);
    }

    public JsonObject putNumber(String key, Number value) {
        return put(key, value);
    }

    public JsonObject putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public Object opt(String key) {
        return wrap(json.opt(key));
    }

    public Object get(String key) {
        return opt(key);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public boolean isNull(String key) {
        return json.isNull(key);
    }

    public Object remove(String key) {
        return wrap(json.remove(key));
    }

    public String getString(String key) {
        return asString(json.opt(key), "");
    }

    public String optString(String key) {
        return getString(key);
    }

    public String optString(String key, String fallback) {
        return asString(json.opt(key), fallback);
    }

    public int getInt(String key) {
        return asNumber(json.opt(key), key).intValue();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int fallback) {
        return has(key) ? getInt(key) : fallback;
    }

    public long getLong(String key) {
        return asNumber(json.opt(key), key).longValue();
    }

    public long getLong(String key, long fallback) {
        return optLong(key, fallback);
    }

    public long optLong(String key) {
        return optLong(key, 0);
    }

    public long optLong(String key, long fallback) {
        return has(key) ? getLong(key) : fallback;
    }

    public double getDouble(String key) {
        return asNumber(json.opt(key), key).doubleValue();
    }

    public double optDouble(String key) {
        return optDouble(key, 0);
    }

    public double optDouble(String key, double fallback) {
        return has(key) ? getDouble(key) : fallback;
    }

    public boolean getBoolean(String key) {
        return asBoolean(json.opt(key));
    }

    public boolean optBoolean(String key) {
        return getBoolean(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return has(key) ? getBoolean(key) : fallback;
    }

    public JsonObject getJsonObject(String key) {
        return asObject(json.opt(key), key);
    }

    public JsonObject optJsonObject(String key) {
        try {
            return getJsonObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public JsonArray getJsonArray(String key) {
        return asArray(json.opt(key), key);
    }

    public JsonArray optJsonArray(String key) {
        try {
            return getJsonArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public JsonObject getObject(String key) {
        return getJsonObject(key);
    }

    public JsonObject optJSONObject(String key) {
        return optJsonObject(key);
    }

    public JsonArray getArray(String key) {
        return getJsonArray(key);
    }

    public JsonArray optJSONArray(String key) {
        return optJsonArray(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public int length() {
        return json.length();
    }

    public int size() {
        return json.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
