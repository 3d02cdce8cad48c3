/*
 * Connects a band H5 module, driven through TLBandSdkManager, to the wallet's order API and
 * payment screen. One of the two start methods stores the member and user ids, sets up the SDK,
 * and registers listeners for three scheme URLs before opening the module. A nativePay call parses
 * its payload, keeps the SDK handle and creates an order. A successful order launches
 * PayCombinationActivity, whose result comes back through messageHandler and is passed to the kept
 * handle. An unfinishedOrder call in the release variant queries recent orders and hands the
 * filtered list back to its own kept handle, so these fields link each asynchronous reply to the
 * page call that started it.
 */
package com.evvinia.tonglianqianbao.band;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.tl.tlbandlib.bean.TLH5VersionError;
import com.tl.tlbandlib.bean.TLH5VersionStatus;
import com.tl.tlbandlib.listener.TLH5VersionUpdateListener;
import com.tl.tlbandlib.listener.TLSchemeNativeURLHandle;
import com.tl.tlbandlib.listener.TLSchemeUrlListener;
import com.tl.tlbandlib.sdk.TLBandSdkManager;
import com.tl.tlbandlib.util.LogTool;

import java.util.Calendar;

public class BandSdkPresenter implements ApiCallback {

    private final String indexUrl = "http://band.example/web/html/index";
    private final String updateUrl = "https://band.example/sdk/update.json";
    /**
     * Resolved once per instance: the system property wins if set; otherwise the test flag picks
     * the test host, URL_VERSION 1 picks the release host, and any other value picks the third
     * host.
     */
    private final String h5UpdateUrl = System.getProperty("tl.band.h5.url", AppConstants.Environment2.IS_TEST ? "http://test.example/download/app/band/wallet/update.json"
        : (1 == AppConstants.Environment2.URL_VERSION ? "https://release.example/download/app/band/wallet/update.json"
            : "https://lab.example/download/app/band/wallet/update.json"));
    private static final String TAG = BandSdkPresenter.class.getSimpleName();
    private BaseActivity activity;
    private AipApplication application;
    private TLBandSdkManager sdkManager;
    /**
     * Kept from the latest nativePay call until onSuccess (via messageHandler) or onFailure
     * completes it; a newer call overwrites it.
     */
    private TLSchemeNativeURLHandle payHandle = null;
    /**
     * Kept from the latest unfinishedOrder call until the order list reply or its failure
     * completes it.
     */
    private TLSchemeNativeURLHandle unfinishedOrderHandle = null;

    private String userId = "";
    private String memberId = "";
    private String orderNo = "";
    /**
     * Parsed nativePay payload, read again in onSuccess for the long amount passed to the payment
     * screen.
     */
    private JsonObject payInfo = null;

    public BandSdkPresenter(BaseActivity activity) {
        this.activity = activity;
        application = (AipApplication) activity.getApplication();
    }

    /**
     * In this variant unfinishedOrder answers at once with no orders, and rechargeResult is only
     * logged; reqCoder is not read.
     */
    public void startBandModule(String memberId, String userId, int reqCoder) {

        this.userId = userId;
        this.memberId = memberId;


        TLBandSdkManager.initWithRemoteIndexURL(activity.getApplicationContext(),
                "https://203.0.113.20:8080/web/html/index/index.html");

        sdkManager = TLBandSdkManager.getInstance();
        sdkManager.registSchemeUrlListener("TLSDK://nativePay", new TLSchemeUrlListener() {
            @Override
            public void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle) {
                LogTool.LogE(TAG, "onSchemeNativeURL--->[url]:" + url + " [data]:" + data);
                try {
                    payInfo = new JsonObject(data);
                } catch (JSONException e) {
                    activity.showShortToast("data info format exception and error info is " + e.toString());
                    return;
                }

                payHandle = handle;
                // The amount is sent as the payload's string value; the reply is routed by the
                // "onCreateOrder" tag.
                createOrder(payInfo.optString("amount"));
            }
        });

        sdkManager.registSchemeUrlListener("TLSDK://unfinishedOrder", new TLSchemeUrlListener() {
            @Override
            public void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle) {
                LogTool.LogE(TAG, "onSchemeNativeURL--->[url]:" + url + " [data]:" + data);
                // Completes immediately with null, so the page is told there are no unfinished
                // orders without any query.
                handle.onNativeURLFinish(null);
            }
        });

        sdkManager.registSchemeUrlListener("TLSDK://rechargeResult", new TLSchemeUrlListener() {
            @Override
            public void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle) {
                LogTool.LogE(TAG, "onSchemeNativeURL--->[url]:" + url + " [data]:" + data);
            }
        });

        // Ids and listeners are set before the module opens, so the page's scheme calls have a
        // receiver.
        sdkManager.registCustomerMemberID(this.memberId, this.userId);
        sdkManager.startViewModuleForResult(activity, 2000);
    }

    /**
     * Uses sdkManager, which only the start methods assign, so one of them must run first. The
     * listener only logs progress, status changes and errors.
     */
    public void checkH5Update() {

        TLBandSdkManager.initWithURL(activity.getApplicationContext(), updateUrl);
        sdkManager.checkAndUpdateH5(new TLH5VersionUpdateListener() {
            @Override
            public void onProgress(int current) {
                Log.i(TAG, "checkAndUpdateH5--->onProgress-->" + current);
            }

            @Override
            public void onStatusChanged(TLH5VersionStatus status) {
                Log.i(TAG, "checkAndUpdateH5--->onStatusChanged-->" + status.name());
            }

            @Override
            public void onError(TLH5VersionError error) {
                Log.i(TAG, "checkAndUpdateH5--->onError-->" + error.name());
            }
        }, true);
    }


    /**
     * Unlike startBandModule, this variant initialises from h5UpdateUrl, posts network work to the
     * UI thread, performs the real unfinished-order lookup and toasts recharge results.
     */
    public void startBandSdkRelease(String memberId, String userId, int reqCoder) {

        this.userId = userId;
        this.memberId = memberId;

        TLBandSdkManager.initWithURL(activity.getApplicationContext(), h5UpdateUrl);
        sdkManager = TLBandSdkManager.getInstance();
        sdkManager.registSchemeUrlListener("TLSDK://nativePay", new TLSchemeUrlListener() {
            @Override
            public void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle) {
                LogTool.LogE(TAG, "onSchemeNativeURL--->[url]:" + url + " [data]:" + data);
                try {
                    payInfo = new JsonObject(data);
                } catch (JSONException e) {
                    activity.showShortToast("TLSDK://nativePay, data info format exception and error info is " + e.toString());
                    return;
                }

                payHandle = handle;

                // The order request runs on the activity's UI thread, where the callbacks show
                // dialogs and toasts.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createOrder(payInfo.optString("amount"));
                    }
                });
            }
        });

        sdkManager.registSchemeUrlListener("TLSDK://unfinishedOrder", new TLSchemeUrlListener() {
            @Override
            public void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle) {
                LogTool.LogE(TAG, "onSchemeNativeURL--->[url]:" + url + " [data]:" + data);
                try {
                    // Declared final so the Runnable below can capture it; the handle is stored
                    // before the query starts so the reply can find it.
                    final JsonObject orderData = new JsonObject(data);
                    unfinishedOrderHandle = handle;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryBandOrders(orderData.optString("cardAppNo"));
                        }
                    });

                } catch (JSONException e) {
                    // On malformed data the handle is completed with null first, so the page still
                    // gets an answer.
                    handle.onNativeURLFinish(null);
                    activity.showShortToast("TLSDK://unfinishedOrder, data info format exception and error info is " + e.toString());
                }

            }
        });

        sdkManager.registSchemeUrlListener("TLSDK://rechargeResult", new TLSchemeUrlListener() {
            @Override
            public void onSchemeNativeURL(Context context, String url, String data, TLSchemeNativeURLHandle handle) {
                LogTool.LogE(TAG, "onSchemeNativeURL--->[url]:" + url + " [data]:" + data);
                // Recharge results are shown raw to the user and need no reply.
                activity.showLongToast(data);
            }
        });

        sdkManager.registCustomerMemberID(this.memberId, this.userId);
        sdkManager.startViewModuleForResult(activity, 2000);
    }

    /**
     * Uses the userId field set by the start method and fixed request codes; the response reaches
     * onSuccess or onFailure with the tag "onCreateOrder".
     */
    public void createOrder(String orderAmount) {
        JsonObject paramsJson = new JsonObject();
        paramsJson.put("YHBH", userId);
        paramsJson.put("DDJE", orderAmount);
        paramsJson.put("DDLX", "2");
        paramsJson.put("YWLX", "01");
        paramsJson.put("SHBH", this.memberId);
        paramsJson.put("YWZL", "0101");
        paramsJson.put("CZLX", "02");
        WalletApi.invokeR1006_0004_02(activity, paramsJson,
                new ActionResponseHandler(this, "onCreateOrder"));
    }

    public void queryBandOrders(String nfcCardNo) {
        JsonObject paramsJson = new JsonObject();
        paramsJson.put("ZDXH", nfcCardNo);
        // Unlike createOrder, the user id comes from the application's shared constants, not the
        // start method's argument.
        paramsJson.put("YHBH", application.constants.userId);
        Calendar now = Calendar.getInstance();
        // Moves back one month through the lenient Calendar: in January, month 0 becomes -1 and
        // rolls to December of the previous year; on 31 March the date becomes 31 February, which
        // normalises to early March.
        now.set(Calendar.MONTH, now.get(Calendar.MONTH) - 1);
        paramsJson.put("QSSJ", DateTimeUtils.formatDate(DateTimeUtils.COMPACT_DATE_PATTERN, now.getTime()));
        // The window ends at the current time in the same compact pattern as the start date.
        paramsJson.put("JZSJ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
        WalletApi.invokeR1006_0000_60(activity, paramsJson,
                new ActionResponseHandler(this, "doGetBandOrderList"));
    }

    @Override
    public void onRequestStart() {
        activity.showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject rspJson, String tag) {

        if ("onCreateOrder".equals(tag)) {
            // The order number from the reply is kept in orderNo and given to the payment screen;
            // the amount falls back to 0 if payInfo lacks it, and the result arrives in
            // messageHandler.
            orderNo = rspJson.optString("DDBH");
            PayCombinationActivity.startPayWithHandler(activity, "2", orderNo, "01", "0101",
                    payInfo.optLong("amount", 0L), this.memberId, "", "", messageHandler);
        } else if ("doGetBandOrderList".equals(tag)) {
            JsonArray orders = rspJson.optJsonArray("DDLB");
            JsonArray ordersForBand = new JsonArray();
            // A reply without the list skips the loop and leaves ordersForBand empty.
            for (int i = 0; (orders != null && i < orders.length()); i++) {
                JsonObject orderDetail = new JsonObject();
                JsonObject evviNiaOrder = orders.optJsonObject(i);
                // Only entries with an empty order-number field are kept, with their fields
                // renamed to the keys the band page reads; for example three orders with one such
                // entry give a one-element array.
                if (ObjectUtils.isEmpty(evviNiaOrder.optString("DDBH"))) {
                    orderDetail.put("orderNo", evviNiaOrder.optString("ZFPZ"));
                    orderDetail.put("token", evviNiaOrder.optString("AQBM"));
                    orderDetail.put("bankCardNo", evviNiaOrder.optString("YHKB"));
                    orderDetail.put("name", evviNiaOrder.optString("KFXM"));
                    orderDetail.put("phoneNo", evviNiaOrder.optString("SJHM"));
                    orderDetail.put("IDCardNo", evviNiaOrder.optString("SFZH"));
                    orderDetail.put("tradeDate", evviNiaOrder.optString("DDRQ"));
                    orderDetail.put("amount", evviNiaOrder.optString("ZFJE"));

                    ordersForBand.put(orderDetail);
                }
            }

            if (unfinishedOrderHandle != null) {
                // A non-empty list is sent as {"unfinishedOrders": [...]}; an empty one completes
                // the handle with null.
                if (ordersForBand.length() > 0) {
                    JsonObject result = new JsonObject();
                    result.put("unfinishedOrders", ordersForBand);
                    unfinishedOrderHandle.onNativeURLFinish(result.toString());
                } else {
                    unfinishedOrderHandle.onNativeURLFinish(null);
                }
            } else {
                activity.showLongToast("unfinished order handler is null.");
            }
        }
    }

    @Override
    public void onFailure(JsonObject rspJson, String tag) {
        // The server message is shown for every failure; only the two known tags also complete
        // their pending handle with null so the page is not left waiting.
        activity.showLongToast(rspJson.optString("message"));

        if ("doGetBandOrderList".equals(tag)) {
            if (unfinishedOrderHandle != null) {
                unfinishedOrderHandle.onNativeURLFinish(null);
            }
        } else if ("onCreateOrder".equals(tag)) {
            if (payHandle != null) {
                payHandle.onNativeURLFinish(null);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        // Raw responses are only acknowledged with the cancel string.
        activity.showShortToast(R.string.cancel);
    }


    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that built the presenter. msg.obj must be the payment result as a JSON string; if it
     * fails to parse, only a toast is shown and payHandle is not completed.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            String orderStr = (String) msg.obj;
            JsonObject orderJson = null;
            try {
                orderJson = new JsonObject(orderStr);
            } catch (JSONException e) {
                activity.showShortToast("json exception, error is " + e.toString());
                return;
            }

            JsonObject orderInfoJson = new JsonObject();
            // The voucher and token come from the payment result, while name, phone and ID number
            // come from the application's stored user data.
            orderInfoJson.put("orderNo", orderJson.optString("ZFPZ"));
            orderInfoJson.put("token", orderJson.optString("AQBM"));
            orderInfoJson.put("name", application.constants.realName);
            orderInfoJson.put("phoneNo", application.constants.phoneNumber);
            orderInfoJson.put("IDCardNo", application.constants.idCardNo);

            if (payHandle != null) {
                payHandle.onNativeURLFinish(orderInfoJson.toString());
            } else {
                activity.showLongToast("h5回调handle为空");
            }

        }
    };
}
