/*
 * Exposes band-SDK functions to a WebView's JavaScript as one process-wide object, registered
 * under the name held in pendingParam, "TLSDK". Calls follow one of three paths. Synchronous ones
 * return a JSON or plain string at once (SDK info, key-value storage, customer IDs, RSA text). UI
 * requests post a TransactionEnvelope on the default EventBus for a subscriber to act on (toast,
 * modal, waiting dialog, exit). Asynchronous ones hand a JavaScript callback id to
 * evaluateCallback once a scheme-URL handler or signed network request finishes. Modal callbacks
 * wait in a lock-guarded index map until modalCallback delivers the answer. createInstance must
 * run before getInstance returns anything but null, and registerJavascriptInterface must run
 * before page script can reach these methods.
 */
package com.tl.tlbandlib.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tl.tlbandlib.event.BleStatusEnvelope;
import com.tl.tlbandlib.event.TransactionEnvelope;
import com.tl.tlbandlib.listener.TLSchemeNativeURLHandle;
import com.tl.tlbandlib.module.download.ApiClient;
import com.tl.tlbandlib.module.download.SignedStringCallback;
import com.tl.tlbandlib.module.error.NetworkException;
import com.tl.tlbandlib.module.nfc.ConfigStore;
import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.module.nfc.StoragePaths;
import com.tl.tlbandlib.util.Base64Utils;
import com.tl.tlbandlib.util.LogTool;
import com.tl.tlbandlib.util.RSAUtil;

import java.nio.charset.Charset;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TLSdkJavaScriptInterface extends TLBaseJavaScriptInterface {

    /**
     * Null until createInstance first runs; afterwards every createInstance and getInstance call
     * returns this same object.
     */
    private static TLSdkJavaScriptInterface instance = null;
    private String schemeCallbackId;
    /**
     * Next key for callbacks; each accepted showModal uses the current value and then increments
     * it, so keys only grow and are not reused while this object lives.
     */
    private int callbackIndex = 0;
    /**
     * Guards callbackIndex and callbacks, because JavascriptInterface methods run on a WebView
     * background thread while modalCallback may be called from another thread.
     */
    private ReentrantLock lock;
    /**
     * Maps a modal's index to its JavaScript callback name; showModal adds the entry and
     * modalCallback removes it, so an entry whose modal is never answered stays here.
     */
    private ArrayMap<Integer, String> callbacks;

    /**
     * The "TLSDK" set here is the name used both to add and to remove the JavaScript interface, so
     * both calls see the same value.
     */
    private TLSdkJavaScriptInterface(Context context, SharedPreferencesHelper pref, TLBandSdkManager sdkManager) {
        super(context, pref, sdkManager);
        pendingParam = "TLSDK";
        lock = new ReentrantLock();
        callbacks = new ArrayMap<>();
    }

    public static TLSdkJavaScriptInterface getInstance() {
        return instance;
    }

    /**
     * Double-checked locking builds the single instance on the first call; on later calls the
     * arguments are ignored and the first instance is returned.
     */
    public static TLSdkJavaScriptInterface createInstance(Context context, SharedPreferencesHelper pref, TLBandSdkManager sdkManager) {
        if (instance == null) {
            synchronized (TLSdkJavaScriptInterface.class) {
                if (instance == null) {
                    instance = new TLSdkJavaScriptInterface(context, pref, sdkManager);
                }
            }
        }

        return instance;
    }

    @Override
    public void registerJavascriptInterface(WebView webView) {
        super.registerJavascriptInterface(webView);

        // EventBus throws when the same subscriber is registered twice, so this check lets the
        // method be called again for a new WebView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // With a null WebView only the EventBus registration happens; keeping the reference lets
        // destroy remove the interface from the same view later.
        if(webView!=null){
            LogTool.LogE_DEBUG(logTag, "registerJavascriptInterface--->" + pendingParam);
            this.webView = webView;
            this.webView.addJavascriptInterface(this, pendingParam);
        }

    }

    @Override
    public void destroy() {
        super.destroy();

        // Skips unregister when registration never happened or destroy already ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (webView != null) {
            webView.removeJavascriptInterface(pendingParam);
        }

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(BleStatusEnvelope envelope) {

    }

    /**
     * JSONObject.put throws only for a null key or a non-finite number, neither possible with
     * these constants, so the returned JSON always holds all three fields.
     */
    @JavascriptInterface
    public String getSDKInfo() {
        LogTool.LogE_DEBUG(logTag, "getSDKInfo--->");
        JSONObject json = new JSONObject();
        try {
            json.put("platform", 1);
            json.put("version", "1.1.3");
            json.put("build", 13);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Expects {"key":...,"value":...}; a missing member becomes an empty string through optString
     * rather than an error, and when parseJson yields null nothing is written.
     */
    @JavascriptInterface
    public void setStorageSync(String param) {
        LogTool.LogE_DEBUG(logTag, "setStorageSync--->[param]:" + param);

        JSONObject json = parseJson(param);

        if (json != null) {
            dataHelper.saveString(json.optString("key"), json.optString("value"));
        }

    }

    /**
     * Answers {"key":k,"value":stored}, with "" for a key never saved; for example {"key":"lang"}
     * with nothing stored returns {"key":"lang","value":""}. If parseJson yields null, the result
     * is an empty string, not JSON.
     */
    @JavascriptInterface
    public String getStorageSync(String param) {
        LogTool.LogE_DEBUG(logTag, "getStorageSync--->[param]:" + param);
        String jsonStr = "";
        JSONObject json = parseJson(param);

        if (json != null) {
            String key = json.optString("key");
            JSONObject newJson = new JSONObject();
            try {
                newJson.put("key", key);
                newJson.put("value", dataHelper.getString(key, ""));
                jsonStr = newJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogTool.LogE_DEBUG(logTag, "getStorageSync--->return-->" + jsonStr);
        }

        return jsonStr;
    }

    /**
     * Does not delete the entry: it overwrites the value with "", which getStorageSync then
     * reports the same way as a key that was never set.
     */
    @JavascriptInterface
    public void removeStorageSync(String param) {
        LogTool.LogE_DEBUG(logTag, "removeStorageSync--->[param]:" + param);

        JSONObject json = parseJson(param);

        if (json != null) {
            dataHelper.saveString(json.optString("key"), "");
        }

    }

    @JavascriptInterface
    public void clearStorageSync() {
        LogTool.LogE_DEBUG(logTag, "clearStorageSync--->");
        dataHelper.clearData();
    }

    /**
     * Only posts EVENT_TRANSACTION_EXIT_MODULE; any closing work is done by whichever subscriber
     * handles that event.
     */
    @JavascriptInterface
    public void exit() {
        LogTool.LogE_DEBUG(logTag, "exit--->");
        EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_EXIT_MODULE));
    }

    @JavascriptInterface
    public void showToast(String param) {
        LogTool.LogE_DEBUG(logTag, "showToast--->[param]:" + param);

        JSONObject json = parseJson(param);

        if (json != null) {
            String title = json.optString("title", "");
            // Duration falls back to 1500 when absent or not numeric; {"title":"Hi"} yields a
            // Bundle with title "Hi" and duration 1500.
            int duration = json.optInt("duration", 1500);

            Bundle data = new Bundle();
            data.putString("title", title);
            data.putInt("duration", duration);
            EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_SHOW_TOAST)
                    .setExtras(data));
        }
    }

    @JavascriptInterface
    public void showModal(String param, String callback) {
        LogTool.LogE_DEBUG(logTag, "showModal--->[param]:" + param + " [callback]:" + callback);
        // With an empty callback name the call returns without posting anything, because the
        // answer would have no JavaScript function to reach.
        if (TextUtils.isEmpty(callback)) {
            return;
        }

        JSONObject json = parseJson(param);

        if (json != null) {
            // Holding the lock from storing the callback through the increment keeps the map key
            // equal to the "callbackIndex" in the Bundle, even when two modals are requested at
            // once. For example, the first accepted call stores index 0, sends 0 and leaves the
            // counter at 1.
            lock.lock();
            callbacks.put(callbackIndex, callback);
            String title = json.optString("title", "");
            String content = json.optString("content", "");
            // Any nonzero showCancel becomes true in the Bundle; when the member is absent it
            // reads as 0 and so becomes false.
            int showCancel = json.optInt("showCancel", 0);
            String cancelText = json.optString("cancelText", "");
            String confirmText = json.optString("confirmText", "");

            Bundle data = new Bundle();
            data.putString("title", title);
            data.putString("content", content);
            data.putBoolean("showCancel", showCancel != 0);
            data.putString("cancelText", cancelText);
            data.putString("confirmText", confirmText);
            data.putInt("callbackIndex", callbackIndex);
            callbackIndex++;

            EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_SHOW_ALERT_DIALOG)
                    .setExtras(data));
            lock.unlock();
        }
    }

    /**
     * Called with the index a modal's Bundle carried. Builds {"confirm":confirm,"cancel":cancel}
     * and removes the stored callback, so the map yields each callback once; a repeated or unknown
     * index gets null from the map and passes that on to evaluateCallback.
     */
    public void modalCallback(int index, int confirm, int cancel) {
        JSONObject json = new JSONObject();
        try {
            json.put("confirm", confirm);
            json.put("cancel", cancel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lock.lock();
        String callback = callbacks.remove(Integer.valueOf(index));
        lock.unlock();
        evaluateCallback(json.toString(), callback, null);
    }

    /**
     * Requires a callback id. param is {"url":...,"data":{...}}, and data goes on as a JSON
     * string, or as "" when it is absent or not an object, since optJSONObject returns null then.
     * callbackId is captured per call, so overlapping calls each answer their own callback.
     */
    @JavascriptInterface
    public void schemeUrl(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "schemeUrl--->[param]:" + param);
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        schemeCallbackId = callbackId;

        JSONObject json = parseJson(param);

        if (json != null) {
            final String url = json.optString("url", "");
            JSONObject dataJson = json.optJSONObject("data");
            String data = dataJson == null ? "" : dataJson.toString();
            sdkManager.dispatchSchemeNativeUrl(context, url, data, new TLSchemeNativeURLHandle() {
                @Override
                public void onNativeURLFinish(String data) {
                    LogTool.LogE_DEBUG(logTag, "onNativeURLFinish--->[url]:" + url + " [data]:" + data);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", 0);
                        json.put("url", url);
                        // If data is non-empty but not a JSON object, the constructor throws
                        // before "data" is added, so the callback still fires with only "result"
                        // and "url".
                        json.put("data", TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    evaluateCallback(json.toString(), callbackId, null);
                }
            });


        }

    }

    /**
     * Forwards the parsed param JSON to ApiClient.postSigned with StoragePaths.ROOT_FOLDER_NAME
     * and relays the raw response text to the JavaScript callback; nothing is sent when callbackId
     * is empty or param does not parse.
     */
    @JavascriptInterface
    public void requestTLService(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "requestTLService--->[param]:" + param);
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject json = parseJson(param);

        if (json != null) {
            ApiClient.getInstance().postSigned(StoragePaths.ROOT_FOLDER_NAME, json, new SignedStringCallback() {
                @Override
                public void onResponse(String response) {
                    evaluateCallback(response, callbackId, null);
                }

                @Override
                public void onError(NetworkException e) {
                    // A network failure reaches the page as an empty string, with no error detail.
                    evaluateCallback("", callbackId, null);
                }
            });
        }
    }

    /**
     * Encodes the text as UTF-8, encrypts it with RSAUtil's public key and Base64-encodes the
     * result; empty input and any exception both yield "", so the caller cannot tell a failure
     * from empty input.
     */
    @JavascriptInterface
    public String encryptWithTLPublicKey(String plainText) {
        String cipherText = "";

        if (TextUtils.isEmpty(plainText)) {
            return cipherText;
        }

        try {
            cipherText = Base64Utils.encode(RSAUtil.encryptByPubKey(plainText.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipherText;
    }

    /**
     * Reverses encryptWithTLPublicKey: Base64-decodes, decrypts with RSAUtil's private key and
     * reads the bytes as UTF-8; bad Base64, a failed decryption or empty input all return "".
     */
    @JavascriptInterface
    public String decryptWithPrivateKey(String cipherText) {
        String plainText = "";
        if (TextUtils.isEmpty(cipherText)) {
            return plainText;
        }

        try {
            byte[] data = Base64Utils.decode(cipherText);
            plainText = new String(RSAUtil.decryptByPriKey(data), Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plainText;
    }

    /**
     * ConfigStore values for "customer_id" and "member_id" must be Strings or absent, since the
     * cast throws otherwise; absent values are returned as "" under "customerID" and "memberID".
     */
    @JavascriptInterface
    public String getCustomerInfo() {
        String customerId = (String) ConfigStore.getInstance().get("customer_id");
        String memberId = (String) ConfigStore.getInstance().get("member_id");

        if (customerId == null) {
            customerId = "";
        }

        if (memberId == null) {
            memberId = "";
        }

        JSONObject json = new JSONObject();
        try {
            json.put("customerID", customerId);
            json.put("memberID", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Reads only "message" from param; the Bundle carries an empty title and both cancel flags set
     * to false, and dismissWaitting posts the matching dismiss event.
     */
    @JavascriptInterface
    public void showWaitting(String param) {
        JSONObject json = parseJson(param);

        if (json != null) {
            String message = json.optString("message", "");

            Bundle data = new Bundle();
            data.putString("title", "");
            data.putString("message", message);
            data.putBoolean("isCancelable", false);
            data.putBoolean("isOutsideCancelable", false);
            EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_SHOW_WAITTING)
                    .setExtras(data));
        }
    }

    /**
     * Posts the dismiss event with no extras, whether or not a waiting dialog was shown.
     */
    @JavascriptInterface
    public void dismissWaitting() {
        EventBus.getDefault().post(new TransactionEnvelope(TransactionEnvelope.TransactionEvent.EVENT_TRANSACTION_DISMISS_WAITTING));
    }


}
