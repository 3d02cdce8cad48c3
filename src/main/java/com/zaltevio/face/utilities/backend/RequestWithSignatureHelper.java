/*
 * Posts JSON over HttpURLConnection with signature headers and parses the reply as JSON.
 * requestWithSignature serializes params to UTF-8, stamps the current time in milliseconds and
 * passes key, timestamp and body to sign; below status 400 the reply comes from the input stream,
 * otherwise from the error stream, so JSON error bodies are still returned to the caller.
 */
package com.zaltevio.face.utilities.backend;

import com.zaltevio.face.utilities.datatype.AccessInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends a JSON request signed with the client's access key: the body's HMAC-SHA256 under the
 * access key, hex, goes in the "x-signature" header with "x-access-id", "x-device-id" and
 * "x-timestamp" (which is signed too, ahead of the body). Returns the JSON answer.
 */
public class RequestWithSignatureHelper {

    public static JSONObject requestWithSignature(URL url, String method, AccessInfo accessInfo, String deviceId,
                                                  JSONObject params, int connectTimeout, int readTimeout)
            throws IOException, JSONException {
        byte[] body = params.toString().getBytes("UTF-8");
        String timestamp = String.valueOf(System.currentTimeMillis());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("x-access-id", accessInfo.getAccessId());
        // A null device id is sent as an empty header value.
        conn.setRequestProperty("x-device-id", deviceId == null ? "" : deviceId);
        conn.setRequestProperty("x-timestamp", timestamp);
        conn.setRequestProperty("x-signature", sign(accessInfo.getAccessKey(), timestamp, body));
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            // With no body to read, the status code becomes the exception message.
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends at end of stream, when read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(bos.toString("UTF-8"));
    }

    /**
     * Feeds the timestamp bytes and then the body into one MAC, so the signature is HMAC-SHA256
     * over their concatenation, written as 64 lowercase hex digits.
     */
    static String sign(String key, String timestamp, byte[] body) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            mac.update(timestamp.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(body)) {
                // b & 0xff gives 0 to 255, e.g. byte -1 becomes 255, printed as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            // A missing algorithm or a bad key reaches the caller as IOException.
            throw new IOException(e);
        }
    }
}
