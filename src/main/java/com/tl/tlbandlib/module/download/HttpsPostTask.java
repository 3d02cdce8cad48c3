/*
 * Performs the same POST-and-collect flow as the plain HTTP task but over HttpsURLConnection,
 * setting the platform default SSL socket factory and a hostname verifier that defers to the
 * default one. run logs the URL, sends the optional JSON body, reads the full response into a byte
 * array and lets the HttpCallback parse it on the worker thread. onStartRequest, onResponse and
 * onError are posted to the callback's mainHandler, so onStartRequest is queued ahead of the
 * outcome, and every failure, a non-200 status included, reaches onError as a NetworkException.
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpsPostTask implements Runnable {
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

    public HttpsPostTask(@NonNull String url, JSONObject body, @NonNull HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
        this.handler = this.callback.mainHandler;
    }

    public HttpsPostTask(@NonNull String url, @NonNull HttpCallback callback) {
        this(url, null, callback);
    }

    @Override
    public void run() {
        // onParseResponse runs here on the worker thread; a NetworkException it throws is routed
        // to onError just like a transport failure.
        try {
            LogTool.LogE_DEBUG(tag,"post--->" + url);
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
        HttpsURLConnection httpsURLConnection = null;
        byte[] result = null;
        if (TextUtils.isEmpty(urlstr)) {
            throw new NetworkException(1002, "URL is empty");
        }
        try {
            // The cast needs an https URL: for an http URL openConnection returns a plain
            // HttpURLConnection, and the resulting ClassCastException falls to the generic handler
            // and becomes a NetworkException.
            httpsURLConnection = (HttpsURLConnection) (new URL(urlstr)).openConnection();
            httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

            // Looks up the process-wide default verifier on each check, so a later change to that
            // default applies to this connection's handshake.
            httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });

            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setConnectTimeout(15000); //设置连接超时时间
            httpsURLConnection.setReadTimeout(20000); //设置读取超时时间
            httpsURLConnection.setDoInput(true); //设置获取输入流
            httpsURLConnection.setDoOutput(true); //设置输出流
            httpsURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8"); //设置头部
            httpsURLConnection.setRequestProperty("accept", "*/*"); //设置头部

            if (jsonObject != null) {
                String postData = jsonObject.toString();

                // Getting the output stream opens the connection; the body is encoded as UTF-8 to
                // match the charset declared in Content-Type.
                OutputStream out = httpsURLConnection.getOutputStream();
                if (out == null) {
                    throw new NetworkException(1000, "Http outputStream is null");
                } else {
                    out.write(postData.getBytes(Charset.forName("UTF-8"))); // 写入数据
                    out.close();
                }
            }

            //获取返回结果的状态码
            int resultCode = httpsURLConnection.getResponseCode();
            LogTool.LogE(tag, "http result=" + resultCode);
            // Any status other than 200, such as 204 or 404, fails here with code 1003 before the
            // body is read.
            if (resultCode != HttpURLConnection.HTTP_OK) {
                throw new NetworkException(1003, "Http responseCode = " + resultCode);
            }
            final int contentLength = httpsURLConnection.getContentLength();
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

            inputStream = new BufferedInputStream(httpsURLConnection.getInputStream());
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
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        return result;
    }
}
