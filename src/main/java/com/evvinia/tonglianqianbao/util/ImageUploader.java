/*
 * A single shared instance runs each upload on a new thread named "ImageUploader". Every listener
 * callback is made on that worker thread, not the UI thread. uploadFile reads the listener when it
 * is called, so setUploadListener must come first. The static elapsedMillis is shared by all
 * uploads and holds the time of whichever one finished last.
 */
package com.evvinia.tonglianqianbao.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one picture as a multipart/form-data POST (the form fields, then the file under its
 * field name) on a worker thread. The listener hears the progress in percent, then
 * onUploadResult(UPLOAD_SUCCESS, body) for HTTP 200, onUploadResult(UPLOAD_SERVER_ERROR, message)
 * for another answer, or onUploadError(code) when the file is missing or the connection fails.
 */
public class ImageUploader {
    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS = 2;
    public static final int UPLOAD_SERVER_ERROR = 3;
    public static final int UPLOAD_IO_ERROR = 4;

    public interface UploadListener {
        void onUploadResult(int resultCode, String message);

        void onUploadError(int resultCode);

        void onUploadProgress(int progress);
    }

    private static final ImageUploader instance = new ImageUploader();
    /**
     * volatile lets a reader on another thread see the value the worker thread wrote. When uploads
     * overlap, the last one to finish sets the value.
     */
    private static volatile long elapsedMillis;
    private UploadListener listener;

    public static ImageUploader getInstance() {
        return instance;
    }

    /** Seconds the last upload took. */
    public static long getElapsedSeconds() {
        // Integer division drops the remainder: 2500 ms gives 2.
        return elapsedMillis / 1000;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void uploadFile(final String filePath, final String fileKey, final String url, final Map<String, String> params) {
        // The listener is copied here, so calling setUploadListener again later does not change
        // where the callbacks of an upload already started go.
        final UploadListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, fileKey, url, params, target);
            }
        }, "ImageUploader").start();
    }

    /**
     * A null path or a file that does not exist is reported as UPLOAD_FILE_NOT_EXISTS before any
     * connection is opened. That path leaves elapsedMillis unchanged.
     */
    private static void upload(String filePath, String fileKey, String url, Map<String, String> params, UploadListener target) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
            if (target != null) target.onUploadError(UPLOAD_FILE_NOT_EXISTS);
            return;
        }
        long start = System.currentTimeMillis();
        // A random UUID is used as the boundary so it is very unlikely to appear inside the file
        // bytes or the field values.
        String boundary = UUID.randomUUID().toString();
        String lineEnd = "\r\n";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each field part is written as a boundary line, a Content-Disposition header
                    // naming the field, a blank line, then the value followed by CRLF.
                    out.write(("--" + boundary + lineEnd
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + lineEnd + lineEnd
                            + e.getValue() + lineEnd).getBytes("UTF-8"));
                }
            }
            out.write(("--" + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + lineEnd
                    + "Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sent += n;
                // Progress is the bytes written so far times 100, divided by the file length,
                // computed in long so it cannot overflow. Example: 4096 of 10000 bytes gives 40.
                // It is reported once for each chunk of up to 8192 bytes written to the
                // connection's output stream.
                if (target != null) target.onUploadProgress((int) (sent * 100 / Math.max(1, file.length())));
            }
            in.close();
            // The CRLF ends the file part, and the boundary followed by "--" closes the multipart
            // body.
            out.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes("UTF-8"));
            out.flush();
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200 reads the error stream, which can be null. This is why
            // there is a null check below.
            InputStream body = status == 200 ? conn.getInputStream() : conn.getErrorStream();
            StringBuilder sb = new StringBuilder();
            if (body != null) {
                java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(body, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close();
            }
            elapsedMillis = System.currentTimeMillis() - start;
            if (target != null) {
                if (status == 200) target.onUploadResult(UPLOAD_SUCCESS, sb.toString());
                else target.onUploadResult(UPLOAD_SERVER_ERROR, "HTTP " + status + " " + sb);
            }
        } catch (Exception e) {
            elapsedMillis = System.currentTimeMillis() - start;
            if (target != null) target.onUploadError(UPLOAD_IO_ERROR);
        }
    }
}
