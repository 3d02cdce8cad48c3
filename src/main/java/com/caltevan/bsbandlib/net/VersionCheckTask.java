package com.caltevan.bsbandlib.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the firmware version server for the newest firmware of a device type. POSTs
 * {appId, appKey, packageName, deviceType, majorVersion, minorVersion} as JSON to the host URL
 * and reads {code, deviceType, majorVersion, minorVersion, versionFlag, typeFlag, url} back into
 * its own fields, then hands itself to the callback.
 */
public class VersionCheckTask extends NetResult implements Runnable {

    public int deviceType = -1;
    public int majorVersion = -1;
    public int minorVersion = -1;
    public int versionFlag = 0;
    public int typeFlag = 0;
    /** Where the firmware package can be downloaded. */
    public String url = "";

    private final VersionCheckCallback callback;
    private final JSONObject request = new JSONObject();
    private final String host;

    public VersionCheckTask(VersionCheckCallback callback, String appId, String appKey, String host,
                            int deviceType, int majorVersion, int minorVersion, String packageName) {
        this.callback = callback;
        this.host = host;
        try {
            request.put("appId", appId).put("appKey", appKey).put("packageName", packageName)
                    .put("deviceType", deviceType).put("majorVersion", majorVersion)
                    .put("minorVersion", minorVersion);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(host).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onNetworkError(status);
                return;
            }
            JSONObject json;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                json = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            }
            code = json.optInt("code", -1);
            deviceType = json.optInt("deviceType", -1);
            majorVersion = json.optInt("majorVersion", -1);
            minorVersion = json.optInt("minorVersion", -1);
            versionFlag = json.optInt("versionFlag", 0);
            typeFlag = json.optInt("typeFlag", 0);
            url = json.optString("url", "");
            callback.onResult(this);
        } catch (IOException | JSONException e) {
            callback.onNetworkError(-1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
