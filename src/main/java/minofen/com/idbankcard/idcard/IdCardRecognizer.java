/*
 * Posts an ID card recognition request as JSON to an OCR endpoint on a new background thread and
 * reports the outcome to a callback. start stores the activity and callback in fields, builds the
 * endpoint URL from a base plus a token read from preferences, and then launches sendRequest. The
 * worker thread serializes the request built by OcrRequestFactory, posts it, and parses a 200
 * response into VerifyResult. Success, server errors and exceptions each end in notifySuccess or
 * notifyFailure, and both of those run on that worker thread.
 */
package minofen.com.idbankcard.idcard;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.minofen.sdkauthcheck.storage.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import minofen.com.idbankcard.OcrRequestFactory;
import minofen.com.idbankcard.idcard.model.VerifyResult;

/**
 * Sends one ID card OCR request per start call and reports the outcome through the OCRCallBack
 * given there.
 */
public class IdCardRecognizer {

    public static final String API_URL = "https://api.ocr-service.example/labs/ocr/v1/id_card?token=";
    public static String API_URL_TECH= "http://api.ocr-service-test.example/labs/ocr/v1/id_card?token=";
    /**
     * Created lazily by getInstance, but the constructor is public, so other instances can exist
     * alongside this one.
     */
    private static IdCardRecognizer instance = null;

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_REQUEST = 400;
    // access denied
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_NOT_ALLOWED = 405;

    /**
     * start writes these fields and the worker thread reads them. callback is read only when a
     * result is delivered, so a second start call made while a request is running sends that
     * earlier result to the new callback.
     */
    private OCRCallBack callback;
    private Activity activity;
    private String url;


    public IdCardRecognizer() {
    }

    public static IdCardRecognizer getInstance() {
        if (instance == null) {
            synchronized (IdCardRecognizer.class) {
                instance = new IdCardRecognizer();
            }
        }
        return instance;
    }

    /**
     * The URL is the "tl.ocr.url" system property if it is set. Otherwise the base comes from
     * comparing two different literals, which always picks API_URL. The stored token, or an empty
     * string, is appended after "token=".
     */
    public void start(final Activity activity, OCRCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        // build type of this SDK build
        this.url = System.getProperty("tl.ocr.url", "debug".equals("release") ? API_URL_TECH: API_URL) + PreferenceStore.getString(activity, "KEY_TOKEN", "");
        sendRequest();
    }

    private void sendRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;

                try {
                    Gson gson = new Gson();
                    String params = gson.toJson(OcrRequestFactory.create());
                    Log.d("SDKRemotedata", "request params:" + params);
                    // Copied into a local so the rest of this request keeps one URL even if a
                    // later start call replaces the field.
                    final String url = IdCardRecognizer.this.url;
                    // the token in the query is not logged
                    Log.d("SDKRemotedata", "request url:" + url.split("\\?")[0]);

                    // The bytes are encoded as UTF-8 to match the charset declared in the
                    // Content-Type header below.
                    byte[] data = params.getBytes("UTF-8");

                    URL addr = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) addr.openConnection();
                    conn.setRequestMethod("POST"); // 提交方式
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=" + "UTF-8");

                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();

                    // This call completes the exchange and blocks for up to the 10 s connect
                    // timeout plus the 30 s read timeout.
                    int code = conn.getResponseCode();

                    Log.d("SDKRemotedata", "response code :" + code);

                    // Only a 200 response has its body read. Any other HTTP status, such as 401,
                    // is passed straight to the callback as the failure status.
                    if (code == CODE_OK) {
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;
                        String responseJson = "";
                        // Lines are joined without separators, which keeps a JSON body intact.
                        while ((line = reader.readLine()) != null) {
                            responseJson += line;
                        }
                        reader.close();
                        Log.d("SDKRemotedata", ""+responseJson);

                        // If the body is empty, Gson returns null here, which leads to failure
                        // status 1 below.
                        VerifyResult response = new Gson().fromJson(responseJson, VerifyResult.class);

                        if (response != null) {
                            if (response != null && response.isSuccess()) {
                                notifySuccess(response);
                            } else {
                                int resultCode = Integer.valueOf(response.getResultCode()).intValue();
                                notifyFailure(resultCode, response.errorDesc());
                            }
                        } else {
                            notifyFailure(1, "识别失败");
                        }

                    } else {
                        notifyFailure(code, "服务器错误");
                    }
                } catch (UnknownHostException e1) {
                    Log.e(getClass().getName(), e1.getMessage());
                    notifyFailure(4, "网络连接错误");
                } catch (Exception e2) {
                    notifyFailure(2, "SDK 内部错误");
                    Log.e(getClass().getName(), e2.getMessage());
                } finally {
                    // On the normal path the reader is already closed. This block covers
                    // exceptions thrown while reading, and closing it a second time is harmless.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * This runs on the worker thread, so the callback must move to the UI thread itself before it
     * touches any views.
     */
    private void notifyFailure(final int status, final String message) {
        IdCardRecognizer.this.callback.onOCRFailuer(status, message);
    }

    private void notifySuccess(final VerifyResult response) {
        IdCardRecognizer.this.callback.onOCRSuccess(response);
    }
}
