package com.dratania.ofa.utils.json;

import java.util.Collection;

/** The framework's JSON array, backed by org.json; readers follow {@link JsonObject}'s rules. */
public class JsonArray {
    final org.json.JSONArray array;

    public JsonArray() {
        array = new org.json.JSONArray();
    }

    public JsonArray(String source) {
        try {
            array = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JsonArray(Collection<?> values) {
        array = new org.json.JSONArray();
        for (Object v : values) add(v);
    }

    JsonArray(org.json.JSONArray array) {
        this.array = array;
    }

    private Object at(int index) {
        if (index < 0 || index >= array.length()) throw new JSONException("Index " + index + " out of range [0.." + array.length() + ")");
        return array.opt(index);
    }

    public JsonArray add(Object value) {
        array.put(JsonObject.unwrap(value));
        return this;
    }

    public JsonArray put(Object value) {
        return add(value);
    }

    public JsonArray put(int index, Object value) {
        try {
            array.put(index, JsonObject.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public Object get(int index) {
        return JsonObject.wrap(at(index));
    }

    public Object opt(int index) {
        return JsonObject.wrap(array.opt(index));
    }

    public Object remove(int index) {
        return JsonObject.wrap(array.remove(index));
    }

    public void clear() {
        while (array.length() > 0) array.remove(array.length() - 1);
    }

    public String getString(int index) {
        return JsonObject.asString(at(index), "");
    }

    public String optString(int index) {
        return JsonObject.asString(array.opt(index), "");
    }

    public int getInt(int index) {
        return JsonObject.asNumber(at(index), "[" + index + "]").intValue();
    }

    public long getLong(int index) {
        return JsonObject.asNumber(at(index), "[" + index + "]").longValue();
    }

    public double optDouble(int index, double fallback) {
        return index < 0 || index >= array.length() ? fallback : JsonObject.asNumber(array.opt(index), "[" + index + "]").doubleValue();
    }

    public JsonObject getJsonObject(int index) {
        return JsonObject.asObject(at(index), "[" + index + "]");
    }

    public JsonObject optJsonObject(int index) {
        try {
            return getJsonObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public JsonObject getObject(int index) {
        return getJsonObject(index);
    }

    public JsonObject optObject(int index) {
        return optJsonObject(index);
    }

    public JsonObject optJSONObject(int index) {
        return optJsonObject(index);
    }

    public JsonArray getJsonArray(int index) {
        return JsonObject.asArray(at(index), "[" + index + "]");
    }

    public int length() {
        return array.length();
    }

    public int size() {
        return array.length();
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
