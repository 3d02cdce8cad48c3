/*
 * Pairs a user id with access credentials and round-trips them as a JSON string with user_id,
 * access_id and access_key fields; fromString rebuilds the same values from toString's output.
 */
package com.zaltevio.face.utilities.datatype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user being verified, with the credentials used for him; travels as its toString form.
 */
public class UserInfo {
    public static final String BUNDLE_KEY = "yitu_user_info";
    private final String userId;
    private final AccessInfo accessInfo;

    public UserInfo(String userId, AccessInfo accessInfo) {
        this.userId = userId;
        this.accessInfo = accessInfo;
    }

    public String getUserId() {
        return userId;
    }

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    @Override
    public String toString() {
        try {
            // JSONObject.put drops a key whose value is null, so a null field makes a later
            // fromString fail on that key.
            return new JSONObject().put("user_id", userId).put("access_id", accessInfo.getAccessId())
                    .put("access_key", accessInfo.getAccessKey()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UserInfo fromString(String text) {
        try {
            JSONObject o = new JSONObject(text);
            return new UserInfo(o.getString("user_id"), new AccessInfo(o.getString("access_id"), o.getString("access_key")));
        } catch (JSONException e) {
            // Malformed JSON or a missing field becomes IllegalArgumentException carrying the
            // input text.
            throw new IllegalArgumentException("bad user info: " + text, e);
        }
    }
}
