/*
 * Sends a POST request with an optional JSON body over HttpURLConnection on whatever thread runs
 * this Runnable, collects the whole response into one byte array and hands it to the HttpCallback.
 * The callback parses the bytes on that worker thread through onParseResponse, while
 * onStartRequest, onResponse and onError are posted to the callback's mainHandler, so
 * onStartRequest is queued before the final result or error. Every failure inside postJson, a
 * non-200 status included, surfaces as a NetworkException and ends in onError.
 */
package com.tl.tlbandlib.module.download;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tl.tlbandlib.module.error.NetworkException;
import com.tl.tlbandlib.util.LogTool;

import java.io.BufferedInputStream;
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
import java.util.Arrays;

import org.json.JSONObject;

public class HttpPostTask implements Runnable {
    private final String tag = "TLSDK TAG->" + getClass().getSimpleName();

    /**
     * Taken from the callback in the constructor, so every notification of one task goes through
     * the same Handler queue in posting order.
     */
    protected Handler handler = null;
    protected String url = null;
    protected JSONObject body = null;
    protected HttpCallback callback = null;

    /**
     * Reset to zero at the start of each body read and used only for the progress log.
     */
    protected int bytesRead = 0; //已读取的总长度

    public HttpPostTask(@NonNull String url, JSONObject body, @NonNull HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.handler = this.callback.mainHandler;
    }

    public HttpPostTask(@NonNull String url, @NonNull HttpCallback callback) {
        this(url, null, callback);
    }

    @Override
    public void run() {
        // onParseResponse runs here on the worker thread; a NetworkException it throws is routed
        // to onError just like a transport failure.
        try {
            byte[] result = postJson(url, body);
            final Object rs = callback.onParseResponse(result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(rs);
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
     * Same as postJson with no body, so nothing is written and the request goes out when the
     * status code is read.
     */
    protected byte[] postUrl(String urlstr) throws NetworkException {
        return postJson(urlstr, null);
    }

    /**
     * Returns the raw response body, or null when the server answers 200 with no bytes, so callers
     * must handle null; a null or empty URL fails before any connection is opened.
     */
    protected byte[] postJson(String urlstr, JSONObject jsonObject) throws NetworkException {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        byte[] result = null;
        if (TextUtils.isEmpty(urlstr)) {
            throw new NetworkException(1002, "URL is empty");
        }
        try {
            URL url = new URL(urlstr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(15000); //设置连接超时时间
            httpURLConnection.setReadTimeout(20000); //设置读取超时时间
            httpURLConnection.setDoInput(true); //设置获取输入流
            httpURLConnection.setDoOutput(true); //设置输出流
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8"); //设置头部
            httpURLConnection.setRequestProperty("accept", "*/*"); //设置头部

            if (jsonObject != null) {
                String postData = jsonObject.toString();

                // Getting the output stream opens the connection; the body is encoded as UTF-8 to
                // match the charset declared in Content-Type.
                OutputStream out = httpURLConnection.getOutputStream();
                if (out == null) {
                    throw new NetworkException(1000, "Http outputStream is null");
                } else {
                    out.write(postData.getBytes(Charset.forName("UTF-8"))); // 写入数据
                    out.flush();
                    out.close();

                    LogTool.LogE_DEBUG(tag, "request--->[url]:" + urlstr + " [post]:" + jsonObject.toString());
                }
            }
            LogTool.LogE_DEBUG(tag, "request--->[url]:" + urlstr);

            //获取返回结果的状态码
            int resultCode = httpURLConnection.getResponseCode();
            LogTool.LogE(tag, "http result=" + resultCode);
            // Any status other than 200, such as 204 or 404, fails here with code 1003 before the
            // body is read.
            if (resultCode != HttpURLConnection.HTTP_OK) {
                throw new NetworkException(1003, "Http responseCode = " + resultCode);
            }
            final int contentLength = httpURLConnection.getContentLength();
            // The read buffer follows Content-Length but stays between 4096 bytes and 8 MiB: an
            // unknown length of -1 gives max(4096, -1) = 4096, 100000 gives 100000, and 20000000
            // is capped at 8388608.
            byte[] data = new byte[Math.max(4096, Math.min(contentLength, 8388608))];
            // Posted before reading so the callback learns the expected length, which is -1 when
            // the server sends none.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStartRequest(contentLength);
                }
            });

            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            if (inputStream == null) {
                throw new NetworkException(1000, "Http inputStream is null");
            } else {
                bytesRead = 0;
                int len = 0;
                // Each chunk grows result by exactly len bytes, so reads of 4096 then 100 give a
                // 4196-byte array; a read of -1 at end of stream stops the loop.
                while ((len = inputStream.read(data)) > 0) {
                    if (result == null) {
                        result = Arrays.copyOf(data, len);
                    } else {
                        byte[] tempMeg = new byte[result.length + len];
                        System.arraycopy(result, 0, tempMeg, 0, result.length);
                        System.arraycopy(data, 0, tempMeg, result.length, len);
                        result = tempMeg;
                    }

                    bytesRead += len;
                    LogTool.LogD(tag, String.format("[progress]:%d/%d", bytesRead, contentLength));
                }
            }
        } catch (NetworkException e) {
            throw e;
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
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }
}
