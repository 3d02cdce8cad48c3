/*
 * Reads the fingerprint once and sends one reply, choosing the success or fail callback id by
 * whether the fingerprint is empty.
 */
package com.minofen.finance.web.bridge;

import android.text.TextUtils;

import com.minofen.finance.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "getDeviceFingerprint": answers the device fingerprint, or a failure when none is available.
 */
public class FingerprintHandler extends BaseJsHandler {
    @Override
    protected void execute() {
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
        String fingerprint = DeviceInfo.getInstance().getFingerprint();
        try {
            // Null and empty both count as unavailable, because TextUtils.isEmpty is true for
            // either.
            if (!TextUtils.isEmpty(fingerprint)) {
                responseValue.put("fingerprint", fingerprint);
                jsonObject.putOpt("callbackId", getSuccessCallbackId());
            } else {
                responseValue.put("message", "无法获取设备指纹");
                jsonObject.putOpt("callbackId", getFailCallbackId());
            }
            // Set after the branch, so both cases share the same reply shape, {response,
            // callbackId}.
            jsonObject.putOpt("response", responseValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webHost.sendResponse(jsonObject);
    }
}
