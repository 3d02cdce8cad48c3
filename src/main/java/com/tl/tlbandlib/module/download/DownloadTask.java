/*
 * Downloads a file over HTTP POST on an executor thread, then optionally verifies its MD5 and
 * reports the result through the callback via the handler. downloadToFile creates the target
 * directory, clears any existing file, sends the optional JSON body and streams the 200 response
 * into the file. Along the way it posts onStartRequest with the content length, onProgress(0), and
 * one onProgress per chunk read. run then checks the MD5 if required and posts onResponse with the
 * file. Every failure along this path is reported as a NetworkException through onError, and a
 * file that fails the MD5 check is deleted first.
 */
package com.tl.tlbandlib.module.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tl.tlbandlib.module.error.NetworkException;
import com.tl.tlbandlib.util.FileUtil;
import com.tl.tlbandlib.util.LogTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class DownloadTask extends HttpPostTask{
    private final String TAG = "TLSDK TAG->"+getClass().getSimpleName();

    /**
     * Defaults to true, so a task built directly must either receive an expected MD5 or have
     * checking turned off. Otherwise run deletes the downloaded file and fails with "Need
     * targetMD5".
     */
    private boolean checkMd5 = true;
    private String expectedMd5;
    private String savePath;
    private String fileName;


    public DownloadTask(@NonNull String url, JSONObject body, @NonNull String dir, @NonNull String name, @NonNull FileDownloadCallback callback) {
        super(url, body, callback);
        this.savePath = dir;
        this.fileName = name;
    }

    public DownloadTask(@NonNull String url, @NonNull String dir, @NonNull String name, @NonNull FileDownloadCallback callback) {
        this(url, null, dir, name, callback);
    }


    public boolean isCheckMd5() {
        return checkMd5;
    }

    public DownloadTask setCheckMd5(boolean checkMd5) {
        this.checkMd5 = checkMd5;
        return this;
    }

    public String getExpectedMd5() {
        return expectedMd5;
    }

    public DownloadTask setExpectedMd5(String expectedMd5) {
        this.expectedMd5 = expectedMd5;
        return this;
    }

    /**
     * Callbacks are posted through the handler rather than called on the worker thread. Any
     * NetworkException from the download or MD5 steps ends in exactly one onError, and success
     * ends in onResponse.
     */
    @Override
    public void run() {
        try {
            LogTool.LogE_DEBUG(TAG,"download--->[host]:"+url+" [download]:"+savePath+" [name]:"+fileName);

            final File file = downloadToFile(url, savePath, fileName, body);
            LogTool.LogE_DEBUG(TAG,"download finish---> is need check MD5 ? "+checkMd5);

            if (checkMd5) {
                if (TextUtils.isEmpty(expectedMd5)) {
                    FileUtil.deleteFileCleanly(file);
                    throw new NetworkException(1000, "Need targetMD5");
                }
                // Verification happens after the stream is fully written and closed, so a mismatch
                // removes the whole file before the error is posted.
                if (!FileUtil.checkFileMD5(file, expectedMd5)) {
                    FileUtil.deleteFileCleanly(file);
                    throw new NetworkException(1000, "MD5 is not matched");
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(file);
                }
            });
        } catch (final NetworkException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Error codes used: 1002 for an empty URL, 1003 for a non-200 status, 1001 for a socket
     * timeout, and 1000 for local path, file and stream problems. Other I/O errors are wrapped.
     */
    protected File downloadToFile(String host, String dir, String name, JSONObject body) throws NetworkException {
        if (TextUtils.isEmpty(host)) {
            throw new NetworkException(1002, "URL is empty");
        }
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            throw new NetworkException(1000, "Path or fileName is null");
        }

        File path = new File(dir);
        if (path == null) {
            throw new NetworkException(1000, "Path is null");
        }
        // Creates any missing parent directories. Its result is not checked, so a directory that
        // cannot be created surfaces as the FileNotFoundException below.
        path.mkdirs();

        // The target path is built from the fileName field set in the constructor.
        File file = new File(path.getAbsolutePath() + File.separator + fileName);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;

        try {
            // Any existing file at the target is removed before opening, so the download always
            // starts from an empty file rather than appending to old content.
            FileUtil.deleteFileCleanly(file);
            outputStream = new FileOutputStream(file);
            if (outputStream == null) {
                throw new NetworkException(1000, "File outputStream is null");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new NetworkException(1000, e.getMessage());
        }

        try {
            URL url = new URL(host);
            conn = (HttpURLConnection) url.openConnection();
            // Always POST, with a 15 s connect timeout and a 20 s read timeout. A
            // SocketTimeoutException from either is reported with code 1001.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("accept", "*/*");

            // With a null body, as from ApiClient.downloadFile, nothing is written and the POST
            // carries no body.
            if (body != null) {
                String json = body.toString();
                OutputStream os = conn.getOutputStream();
                if (os == null) {
                    throw new NetworkException(1000, "Http outputStream is null");
                }
                os.write(json.getBytes(Charset.forName("UTF-8")));
                os.close();
            }

            int code = conn.getResponseCode();
            LogTool.LogE(TAG,"http result=" + code);

            if (code != HttpURLConnection.HTTP_OK) {
                throw new NetworkException(1003, "Http responseCode = " + code);
            }

            // getContentLength returns -1 when the server sends no length. That value is passed
            // unchanged to onStartRequest.
            final int totalLen = conn.getContentLength();
            // buffer between 4 KB and 8 MB, sized by the content length
            int bufferLen = Math.max(4096, Math.min(totalLen, 8388608));
            // Worked sizes: totalLen 1000 gives 4096, totalLen 20 MB gives 8388608, and totalLen
            // -1 gives 4096.
            byte[] buff = new byte[bufferLen];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStartRequest(totalLen);
                }
            });

            inputStream = new BufferedInputStream(conn.getInputStream());
            if (inputStream == null) {
                throw new NetworkException(1000, "Http inputStream is null");
            }
            int currLen;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(0);
                }
            });
            // Reset so the running count and progress reflect only this download.
            bytesRead = 0;
            // The loop stops when read returns -1 at end of stream. Each chunk is written before
            // progress is computed.
            while ((currLen = inputStream.read(buff)) > 0) {
                LogTool.LogE_DEBUG(TAG,"download len--->"+currLen);

                outputStream.write(buff, 0, currLen);
                bytesRead += currLen;
                LogTool.LogD(TAG, String.format("[progress]:%d/%d", bytesRead, totalLen));
                // Percentage of bytes received, clamped to 0..100. For example, 5000 of 20000
                // bytes gives 25.
                final int progress = Math.min(100, Math.max(0, (int) ((bytesRead * 1.0 / totalLen) * 100)));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }
                });
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new NetworkException(e);
        } catch (ProtocolException e) {
            e.printStackTrace();
            throw new NetworkException(e);
        } catch (SocketException e) {
            e.printStackTrace();
            throw new NetworkException(e);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new NetworkException(1001, e.getMessage());
        } catch (NetworkException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetworkException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;

    }
}
