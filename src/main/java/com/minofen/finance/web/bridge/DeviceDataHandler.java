/*
 * Merges the host's user params JSON with the device id into one reply. If the stored params
 * aren't valid JSON, the page gets a failure message on the fail id instead.
 */
package com.minofen.finance.web.bridge;

import android.text.TextUtils;

import com.minofen.finance.core.FinanceSdk;
import com.minofen.finance.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "getBusinessInfo": answers the user params the host set with FinanceSdk.setUserParams, plus the
 * device id.
 */
public class DeviceDataHandler extends BaseJsHandler {
    @Override
    protected void execute() {
        JSONObject jsonObject = new JSONObject();
        try {
            String userParams = FinanceSdk.getUserParams();
            // Empty params give just {deviceId}, while params {"uid":"7"} give
            // {"uid":"7","deviceId":…}. A deviceId key already in the params is overwritten.
            JSONObject responseValue = TextUtils.isEmpty(userParams) ? new JSONObject() : new JSONObject(userParams);
            responseValue.put("deviceId", DeviceInfo.getInstance().getDeviceId());
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", getSuccessCallbackId());
        } catch (JSONException e) {
            // Reached when the user params can't be parsed; the reply then uses the fail callback
            // id.
            JSONObject responseValue = new JSONObject();
            try {
                responseValue.put("message", "业务参数错误");
                jsonObject.putOpt("response", responseValue);
                jsonObject.putOpt("callbackId", getFailCallbackId());
            } catch (JSONException ignored) {
            }
        }
        webHost.sendResponse(jsonObject);
    }
}
