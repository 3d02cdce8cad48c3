package com.talvelio.api.lling.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the fields of a decoded device key, a JSON object that names its device by "SN". */
public class KeyHelper {
    private static final KeyHelper instance = new KeyHelper();

    public static KeyHelper getInstance() {
        return instance;
    }

    public static boolean isValidFormat(String decoded) {
        try {
            return new JSONObject(decoded).has("SN");
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public String getString(String decoded, String name) throws JSONException {
        return new JSONObject(decoded).getString(name);
    }

    public long getLong(String decoded, String name) throws JSONException {
        return new JSONObject(decoded).getLong(name);
    }

    public int getInt(String decoded, String name) throws JSONException {
        return new JSONObject(decoded).getInt(name);
    }
}
