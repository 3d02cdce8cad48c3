/*
 * Builds and dispatches HTTP work on a shared cached thread pool, reached through a lazily created
 * singleton. Raw posts and file downloads are wrapped in HttpPostTask or DownloadTask and handed
 * straight to the executor. Signed posts first go through buildEnvelope, which adds a head with
 * system id, timestamp and random serial value, then calls sign to build a SHA1withRSA signature
 * over those head fields and the flat body parameters. The static date formatter is shared by all
 * callers, so its use is serialized with a lock.
 */
package com.tl.tlbandlib.module.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tl.tlbandlib.AppConfig;
import com.tl.tlbandlib.util.LogTool;
import com.tl.tlbandlib.util.RSAUtil;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private final String TAG = "TLSDK TAG->"+getClass().getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed client.
     */
    private static volatile ApiClient instance = null;
    /**
     * SimpleDateFormat is not thread-safe, so every use is wrapped in synchronized(dateFormat).
     * The format gives 14 digits, from year down to seconds.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


    /**
     * Unbounded cached pool: each submitted task gets an idle thread or a new one, so concurrent
     * requests are never queued behind each other.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private ApiClient() {
    }

    /**
     * Only the first caller takes the class lock. The second null check stops two threads that
     * both saw null from creating two instances.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when the context is null or there is no active network. Otherwise it reports
     * whether the active network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * Posts to the URL with no JSON body. The callback receives the raw response bytes through
     * HttpPostTask.
     */
    public void sendRawRequest(String url, HttpCallback<byte[]> callback) {
        HttpPostTask task = new HttpPostTask(url, callback);
        this.executor.execute(task);
    }

    /**
     * An empty or null md5 turns verification off. Otherwise the task deletes the file and reports
     * an error when the downloaded file's MD5 differs.
     */
    public void downloadFile(String url, String dir, String name, String md5, FileDownloadCallback callback){
        DownloadTask task = new DownloadTask(url, dir, name, callback)
                .setCheckMd5(!TextUtils.isEmpty(md5))
                .setExpectedMd5(md5);
        this.executor.execute(task);
    }

    public void downloadFile(String url, String dir, String name, FileDownloadCallback callback){
        // Passing "" makes downloadFile skip the MD5 check.
        downloadFile(url, dir, name, "", callback);
    }


    /**
     * The envelope and signature are built on the calling thread, and only the network call runs
     * on the executor.
     */
    public void postSigned(String url, JSONObject body, SignedStringCallback callback) {
        /*
         * Build signed envelope
         */
        JSONObject json = buildEnvelope(body);

        /*
         * Call request
         */
        HttpPostTask task = new HttpPostTask(url, json,callback);
        this.executor.execute(task);
    }

    /**
     * Build JSON with envelope
     */
    private JSONObject buildEnvelope(JSONObject body){
        // Produces {"envelope":{"head":{...},"body":body},"signature":"..."}. If a put throws
        // JSONException, the trace is printed and the partly filled object is still returned.
        JSONObject json = new JSONObject();
        JSONObject envelope = new JSONObject();
        JSONObject head = new JSONObject();
        try {
            head.put("sysId", AppConfig.sysId);
            head.put("charset", "UTF-8");
            synchronized (dateFormat) {
                head.put("timestamp", dateFormat.format(new Date(System.currentTimeMillis())));
            }
            head.put("serialValue", UUID.randomUUID());
            head.put("version", "1.0");
            envelope.put("head", head);
            envelope.put("body", body);
            json.put("envelope", envelope);

            // Signing must come after head and body are stored, because sign reads sysId,
            // timestamp, serialValue and parameters back out of the envelope.
            String signatureStr = this.sign(envelope);
            json.put("signature", signatureStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Generate Signature
     */
    private String sign(JSONObject envelope){
        if(envelope == null){
            return "";
        }
        JSONObject head = envelope.optJSONObject("head");
        String sysId = head.optString("sysId");
        String timestamp = head.optString("timestamp");
        String serialValue = head.optString("serialValue");

        // Signed text is sysId + timestamp + sorted parameter values + serialValue, concatenated
        // with no separators.
        StringBuffer buffer = new StringBuffer(sysId).append(timestamp);

        JSONObject body = envelope.optJSONObject("body");
        JSONObject parameters = body.optJSONObject("parameters");

        if (parameters != null) {
            Iterator<String> it = parameters.keys();
            List<String> list = new ArrayList<>();
            while (it.hasNext()) {
                String key = it.next();
                LogTool.LogE_DEBUG(TAG,"sign-->[key]:"+key);

                Object o = parameters.opt(key);
                // Nested objects, arrays, nulls and values whose string form is empty are left out
                // of the signed text.
                if (o instanceof JSONObject) {
                    continue;
                }
                if (o instanceof JSONArray) {
                    continue;
                }
                if (o == null || TextUtils.isEmpty(String.valueOf(o))) {
                    continue;
                }
                list.add(key);
            }
            // Sorting keys makes the signed text independent of JSONObject iteration order. For
            // example, parameters {b:"2", a:"1", c:""} add "12".
            Collections.sort(list);

            for (String name : list) {
                buffer.append(String.valueOf(parameters.opt(name)));
            }
        }

        buffer.append(serialValue);

        LogTool.LogE_DEBUG(TAG,"[src]:" +buffer.toString());

        byte[] signaturedata = RSAUtil.signByPriKey(
                buffer.toString().getBytes(Charset.forName("UTF-8")),
                "SHA1withRSA");
        // The signature bytes are Base64-encoded and returned as a UTF-8 string. An empty string
        // is returned if encoding yields null.
        byte[] base64 = Base64.encode(signaturedata);

        String ret = "";
        if (base64 == null) {
            return ret;
        }
        return new String(base64, Charset.forName("UTF-8"));
    }
}
