/*
 * Answers the page's app-info request: it reads the label, package name and version of the app
 * hosting webHost and sends them back as JSON under the success callback id, or a message under
 * the fail callback id when any step throws.
 */
package com.minofen.finance.web.bridge;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * "getAppInfo": answers the host app's name, package and version.
 */
public class LocationHandler extends BaseJsHandler {
    @Override
    protected void execute() {
        JSONObject jsonObject = new JSONObject();
        // Both paths share this object, so a failure part-way leaves the fields already put in the
        // fail reply beside the message.
        JSONObject responseValue = new JSONObject();
        try {
            Context context = ((Fragment) webHost).getActivity();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            responseValue.put("appName", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            responseValue.put("packageName", context.getPackageName());
            responseValue.put("versionName", info.versionName);
            responseValue.put("versionCode", info.versionCode);
            jsonObject.putOpt("response", responseValue);
            jsonObject.putOpt("callbackId", getSuccessCallbackId());
        } catch (Exception e) {
            try {
                responseValue.put("message", "无法获取应用信息");
                jsonObject.putOpt("response", responseValue);
                jsonObject.putOpt("callbackId", getFailCallbackId());
            } catch (Exception ignored) {
            }
        }
        // The reply is sent in every case, even when building the fail reply itself threw.
        webHost.sendResponse(jsonObject);
    }
}
