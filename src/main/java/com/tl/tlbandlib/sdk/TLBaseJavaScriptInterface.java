/*
 * Base for the JavaScript bridge objects attached to the SDK WebView. A registered flag guarded by
 * a private lock is set by registerJavascriptInterface and cleared by destroy. evaluateCallback
 * runs a named JavaScript callback on the main thread only while that flag is set.
 */
package com.tl.tlbandlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tl.tlbandlib.event.BleStatusEnvelope;
import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.util.LogTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TLBaseJavaScriptInterface {

  protected WebView webView;
  protected String pendingParam;
  protected SharedPreferencesHelper dataHelper;
  protected Context context;
  /**
   * Read and written only while holding registeredLock.
   */
  protected Boolean registered = false;
  private final Object registeredLock = new Object();
  protected TLBandSdkManager sdkManager;

  protected String logTag = "TLSDK TAG->" + getClass().getSimpleName();

  protected Handler mainHandler;

  protected TLBaseJavaScriptInterface(Context context, SharedPreferencesHelper helper, TLBandSdkManager manager) {
    this.context = context;
    this.dataHelper = helper;
    this.sdkManager = manager;
    mainHandler = new Handler(Looper.getMainLooper());
  }

  protected void registerJavascriptInterface(WebView webView){
    synchronized (registeredLock) {
      if (!registered) {
        registered = true;
      }
    }
  }

  /**
   * Returns null when the text is not valid JSON, so callers must check for null.
   */
  protected JSONObject parseJson(String dataString) {
    JSONObject json = null;
    try {
      json = new JSONObject(dataString);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  protected void evaluateCallback(final String param, final String callback, final ValueCallback callbackValue) {
    LogTool.LogE_DEBUG(logTag, "jsiCallback---> [param]:" + param + " [callback]:" + callback);
    if (!TextUtils.isEmpty(callback)) {
      // For example, callback "onDone" with param "ok" builds "javascript: var
      // callback=onDone;callback(\"ok\");". JSONObject.quote makes the parameter a quoted string
      // literal, and a null or empty param becomes "".
      final String script = "javascript: var callback=" + callback + ";callback(" + JSONObject.quote(TextUtils.isEmpty(param) ? "" : param) + ");";
      synchronized (registeredLock) {
        if (registered) {
          // WebView calls must run on the main thread, so calls from other threads are posted
          // through mainHandler.
          if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, callbackValue);
          } else {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                webView.evaluateJavascript(script, callbackValue);
              }
            });
          }
        }
      }
    }
  }

  protected void destroy() {
    synchronized (registeredLock) {
      if (registered) {
        registered = false;
      }
    }
  }

  /**
   * Each subclass supplies its own handler for BLE status events, delivered on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public abstract void onEventStatus(final BleStatusEnvelope envelope);
}
