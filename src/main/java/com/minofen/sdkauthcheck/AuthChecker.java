/*
 * Posts the app key, secret, product code and package name as JSON to the licence server on a new
 * thread, parses the reply, and hands status and message to the callback through a main-looper
 * Handler. Status starts as "-1" and changes only when a 200 reply is parsed, so timeouts, HTTP
 * errors and bad JSON all reach the callback as refusals. The call returns at once, and the
 * callback comes later.
 */
package com.minofen.sdkauthcheck;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minofen.sdkauthcheck.callback.CheckResultCallback;
import com.minofen.sdkauthcheck.storage.PreferenceStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the licence server whether this app may use the SDK. The answer comes back on the main
 * thread; only status "0" authorizes, and then the token it carries is stored as "KEY_TOKEN".
 * Any failure to reach or read the server is a refusal too.
 */
public class AuthChecker {
    public static final String CHECK_URL = "https://sdkauth.provider.example/sdkauthcheck/v1/check";

    public static void check(final Context context, final String appKey, final String appSecret,
                             final String productCode, final CheckResultCallback callback) {
        // The thread keeps only the application context, not the caller's.
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = "-1";
                String msg = "授权服务连接失败";
                try {
                    JSONObject req = new JSONObject();
                    // Null inputs are sent as empty strings.
                    req.put("appKey", appKey == null ? "" : appKey);
                    req.put("appSecret", appSecret == null ? "" : appSecret);
                    req.put("productCode", productCode == null ? "" : productCode);
                    req.put("packageName", app.getPackageName());
                    // The system property "tl.sdkauth.url", when set, replaces CHECK_URL.
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("tl.sdkauth.url", CHECK_URL)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(req.toString().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject resp = new JSONObject(read(conn.getInputStream()));
                        // A reply without status counts as "-1", and a missing msg becomes an
                        // empty string.
                        status = resp.optString("status", "-1");
                        msg = resp.optString("msg");
                        if ("0".equals(status)) {
                            // The token is stored only on status "0", and a reply without a token
                            // stores an empty string.
                            PreferenceStore.putString(app, "KEY_TOKEN", resp.optString("token"));
                        }
                    } else {
                        // Status stays "-1"; for example, a 503 reply yields a message ending in
                        // 503.
                        msg = "授权服务错误: " + conn.getResponseCode();
                    }
                } catch (Exception e) {
                    msg = "授权服务连接失败";
                }
                final String s = status, m = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetCheckResult(s, m);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole stream in 1 KB chunks until read returns -1, closes it, and decodes the
     * bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }
}
