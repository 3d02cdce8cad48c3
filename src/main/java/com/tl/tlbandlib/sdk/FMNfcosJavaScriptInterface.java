/*
 * Bridges a WebView page to an NfcosClientManager for NFC account, card and order operations. The
 * page calls methods on a JavaScript object named by pendingParam. Each method reads its arguments
 * from a JSON string, calls the manager, and sends a JSON reply through the inherited
 * evaluateCallback under the page's callback id. Every reply carries an integer result, where 0 is
 * success and a BusinessException becomes its error ordinal plus one. register, login and
 * clearWallet's disabled reply run on the calling thread; all other work is queued on one
 * single-thread executor. The shared instance is built by createInstance, given a manager by
 * setNfcosManager, exposed by registerJavascriptInterface and withdrawn by destroy.
 */
package com.tl.tlbandlib.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.PreDepositInfo;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import com.tl.tlbandlib.AppConfig;
import com.tl.tlbandlib.event.BleStatusEnvelope;
import com.tl.tlbandlib.module.nfc.SharedPreferencesHelper;
import com.tl.tlbandlib.util.BaseUtil;
import com.tl.tlbandlib.util.LogTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webView, logTag, pendingParam, parseJson and evaluateCallback are not declared here, so they
 * come from TLBaseJavaScriptInterface, and every bridge method below relies on them for logging,
 * parsing input and replying.
 */
public class FMNfcosJavaScriptInterface extends TLBaseJavaScriptInterface {


    /**
     * Set once by createInstance and handed out unchanged by getInstance, which returns null until
     * createInstance has run.
     */
    private static FMNfcosJavaScriptInterface instance;
    /**
     * Not set by the constructor, only by setNfcosManager, yet every bridge method dereferences
     * it. setNfcosManager therefore has to be called before the page starts calling in.
     */
    private NfcosClientManager nfcosManager;
     /**
      * One worker thread runs queued tasks strictly in submission order, so two page calls never
      * drive the chip or the order service at the same time, and a slow call delays every call
      * queued after it.
      */
     private ExecutorService executor;

    private FMNfcosJavaScriptInterface(Context context, SharedPreferencesHelper shared, TLBandSdkManager sdkManager) {
        super(context, shared, sdkManager);
        // The page sees this object under this name, so JavaScript calls look like
        // FMNfcos.getBalance(param, callbackId). destroy uses the same name to remove it.
        pendingParam = "FMNfcos";
        // Created in the private constructor, so the singleton owns exactly one queue, shared by
        // every WebView this instance is registered with.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Sets nfcos manager.
     *
     * @param nfcosManager the nfcos manager
     */
    public void setNfcosManager(NfcosClientManager nfcosManager) {
        // Each queued Runnable reads this field only when it runs, so a manager set here is also
        // used by tasks that were queued earlier but have not started yet.
        this.nfcosManager = nfcosManager;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static FMNfcosJavaScriptInterface getInstance() {
        return instance;
    }

    /**
     * Creates the singleton instance if it does not exist yet.
     *
     * @param context    the context
     * @param shared     the shared
     * @param sdkManager the sdk manager
     * @return the instance
     */
    public static FMNfcosJavaScriptInterface createInstance(Context context, SharedPreferencesHelper shared, TLBandSdkManager sdkManager) {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test inside the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (FMNfcosJavaScriptInterface.class) {
                if (instance == null) {
                    instance = new FMNfcosJavaScriptInterface(context, shared, sdkManager);
                }
            }
        }
        // Once built, later calls return the first instance and ignore their own context, shared
        // and sdkManager arguments.
        return instance;
    }

    @Override
    public void registerJavascriptInterface(WebView webView) {
        super.registerJavascriptInterface(webView);
        // The isRegistered guard lets this method run more than once, because EventBus throws when
        // the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // When webView is null, only the EventBus subscription takes effect and the page gets no
        // FMNfcos object.
        if (webView != null) {
            LogTool.LogE_DEBUG(logTag, "registerJavascriptInterface--->" + pendingParam);
            this.webView = webView;
            // Only the methods marked @JavascriptInterface become callable from the page, under
            // the pendingParam name.
            this.webView.addJavascriptInterface(this, pendingParam);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The guard keeps destroy harmless if it is called twice or before
        // registerJavascriptInterface.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes the object under the same pendingParam name used by addJavascriptInterface, so
        // the page can no longer reach the bridge.
        if (webView != null) {
            webView.removeJavascriptInterface(pendingParam);
        }
    }

    /**
     * Overrides the base handler with an empty body, so BLE status envelopes are delivered to this
     * instance on the main thread and ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(BleStatusEnvelope envelope) {
    }

    /**
     * 注册NFC账号，结果以JSON格式回调。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param param      格式如：{"username":"...","password":"..."}
     * @param callbackId 回调ID，结果格式如：{"result":0}
     */
    @JavascriptInterface
    public void register(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "register--->");
        // With no callback id there is nowhere to reply, so the call is dropped and the page gets
        // no answer.
        if (!TextUtils.isEmpty(callbackId)) {
            // When parseJson yields null, nothing happens and the page's callback never fires. The
            // same holds in every method that takes param.
            JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                // Missing keys become empty strings, which still reach the manager; nothing is
                // rejected at this layer.
                String username = paramJson.optString("username", "");
                String password = paramJson.optString("password", "");
                JSONObject resultJson = new JSONObject();
                int result;
                try {
                    // Runs on the calling thread, not the executor, so the page's call waits for
                    // the manager. The manager's return value is sent as result unchanged.
                    result = this.nfcosManager.register(username, password);
                } catch (BusinessException e) {
                    e.printStackTrace();
                    // Turns the error enum into a code of 1 or more: the constant with ordinal 0
                    // gives 1, ordinal 4 gives 5, leaving 0 for success. Adding or reordering
                    // constants in that enum changes the codes the page receives.
                    result = e.getErrorMsg().ordinal() + 1;
                }
                try {
                    resultJson.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is sent on the calling thread, after the manager call has either
                // returned or thrown.
                evaluateCallback(resultJson.toString(), callbackId, null);
            }
        }
    }

    /**
     * 登录NFC账号，结果以JSON格式回调。
     * 异常时result为错误码序号加1。
     *
     * @param param      格式如：{"username":"...","password":"..."}
     * @param callbackId 回调ID，结果格式如：{"result":0,"failureNum":0,"userLockTime":0}
     */
    @JavascriptInterface
    public void login(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "login--->");
        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                String username = paramJson.optString("username", "");
                String password = paramJson.optString("password", "");
                JSONObject resultJson = new JSONObject();
                // It starts at 0 because the JSONException branch does not assign it. If that
                // branch runs, result keeps whatever was read from loginInfo.
                int result = 0;
                try {
                    LoginInfo loginInfo = nfcosManager.login(username, password);
                    result = loginInfo.getResult();
                    // failureNum and userLockTime are present only when login returns; after a
                    // BusinessException the reply carries result alone.
                    resultJson.put("failureNum", loginInfo.getFailureNum());
                    resultJson.put("userLockTime", loginInfo.getUserLockTime());
                } catch (BusinessException e) {
                    e.printStackTrace();
                    result = e.getErrorMsg().ordinal() + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    resultJson.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                evaluateCallback(resultJson.toString(), callbackId, null);
            }
        }
    }

    /**
     * 获取芯片的SEID（十六进制字符串），结果以JSON格式异步回调。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param callbackId 回调ID，结果格式如：{"seid":"...","result":0}
     */
    @JavascriptInterface
    public void getSeidForFmshChip(final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "getSeidForFmshChip--->");
        if (!TextUtils.isEmpty(callbackId)) {
            // The chip read is queued on the shared worker thread, so the reply is also sent from
            // that thread rather than the caller's.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject resultJson = new JSONObject();
                    int result = 0;
                    try {
                        // The chip id comes back as raw bytes and is stored as a hex string. The
                        // false flag differs from the true used for appNo and cardNo.
                        resultJson.put("seid", BaseUtil.formatByteArray2HexString(nfcosManager.getSeid4FmshChip(), false));
                    } catch (BusinessException e) {
                        e.printStackTrace();
                        // The log records the error constant's name; the page sees only the
                        // ordinal-based code.
                        LogTool.LogE_DEBUG(logTag, "apdu--->getSeid4FmshChip-->" + e.getErrorMsg().name());
                        result = e.getErrorMsg().ordinal() + 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        resultJson.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    evaluateCallback(resultJson.toString(), callbackId, null);
                }
            });
        }
    }

    /**
     * 获取指定卡应用的faceID，结果以JSON格式异步回调。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，如：{"cardAppType":3}
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void getFaceID(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "getFaceID--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            // Parsing happens before queuing, so bad JSON is dropped on the calling thread and the
            // Runnable always sees a non-null object.
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // optInt coerces numeric strings, so {"cardAppType":"3"} gives 3 just like
                        // {"cardAppType":3}. A missing or non-numeric value becomes 0 and is still
                        // passed to EnumCardAppType.instance.
                        int cardAppTypeID = paramJson.optInt("cardAppType", 0);
                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // On a BusinessException faceID is left out of the reply, so the page
                            // has to check result before reading it.
                            resultJson.put("faceID", nfcosManager.getFaceID(EnumCardAppType.instance(cardAppTypeID)));
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 清空指定卡应用的钱包，结果以JSON格式回调。
     * 功能未开启时result为-1；异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，如：{"cardAppType":3}
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void clearWallet(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "getBalance--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            // With NFC disabled in AppConfig, the reply is sent at once on the calling thread with
            // result -1, before param is parsed. This keeps the disabled case apart from error
            // codes, which are always 1 or more.
            if (!AppConfig.nfcEnabled) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("result", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                evaluateCallback(resultJson.toString(), callbackId, null);
            } else {
                final JSONObject paramJson = parseJson(param);
                if (paramJson != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Read inside the Runnable, so it is evaluated on the worker thread
                            // when the task runs, after any earlier queued calls have finished.
                            int cardAppTypeID = paramJson.optInt("cardAppType", 0);
                            JSONObject resultJson = new JSONObject();
                            int result;
                            try {
                                // The second argument is always false here, and the manager's
                                // return value is passed through as result without mapping.
                                result = nfcosManager.clearWallet(EnumCardAppType.instance(cardAppTypeID), false);
                                LogTool.LogE_DEBUG(logTag, "clearWallet--->"+result);
                            } catch (BusinessException e) {
                                e.printStackTrace();
                                result = e.getErrorMsg().ordinal() + 1;
                            }
                            try {
                                resultJson.put("result", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            evaluateCallback(resultJson.toString(), callbackId, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取应用当前的钱包余额，结果以JSON格式异步回调。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，如：{"cardAppType":3}
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void getBalance(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "getBalance--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int cardAppTypeID = paramJson.optInt("cardAppType", 0);
                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // The balance object is reduced with intValue before storing, so the
                            // page always receives an integer under balance. After a
                            // BusinessException only result is present.
                            resultJson.put("balance", nfcosManager.getBalance(EnumCardAppType.instance(cardAppTypeID)).intValue());
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 获取账户相关的应用编号（十六进制字符串），结果以JSON格式异步回调。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，如：{"cardAppType":3}
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void getAppNo(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "getAppNo--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int cardAppTypeID = paramJson.optInt("cardAppType", 0);
                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // appNo is hex-encoded with the true flag, the same form used for
                            // cardNo. doUnsolvedOrder and rechargeForOrder read appNo back with
                            // formatHexString2ByteArray, so the page can pass this value to them.
                            resultJson.put("appNo", BaseUtil.formatByteArray2HexString(nfcosManager.getAppNo(EnumCardAppType.instance(cardAppTypeID)), true));
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 获取卡应用的交易记录，结果以JSON格式异步回调（tradeRecords）。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，如：{"cardAppType":3}
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void getCardAppRecords(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "getCardAppRecords--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int cardAppTypeID = paramJson.optInt("cardAppType", 0);
                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // Runs on the worker thread, so reading the records holds back every
                            // call queued after this one.
                            List<CardAppRecord> list = nfcosManager.getCardAppRecords(EnumCardAppType.instance(cardAppTypeID));
                            JSONObject recordJson;
                            JSONArray resultArray = new JSONArray();
                            // Null entries are skipped, so the array can be shorter than the
                            // manager's list, and an empty list is sent as tradeRecords [].
                            for (CardAppRecord record : list) {
                                if (record != null) {
                                    recordJson = new JSONObject();
                                    // The trade type is sent as its numeric getId, not its name.
                                    // The page compares numbers against the enum's ids.
                                    recordJson.put("tradeType", record.getTradeType().getId());
                                    recordJson.put("amount", record.getAmount());
                                    recordJson.put("balance", record.getBalance());
                                    recordJson.put("date", record.getTradeDate());
                                    recordJson.put("time", record.getTradeTime());
                                    resultArray.put(recordJson);
                                }
                            }
                            // The array is attached only after the loop completes. A JSONException
                            // partway through leaves tradeRecords out while result stays 0.
                            resultJson.put("tradeRecords", resultArray);
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 查询业务订单列表，结果以JSON格式异步回调（businessOrders）。
     * 入参包含start、queryScope、cardAppType、orderType和orderStatusList。
     * 异常时result为错误码序号加1。
     *
     * @param param      JSON格式的查询条件
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void queryBusinessOrders(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "queryBusinessOrders--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Every numeric filter becomes 0 when it is absent, and that 0 goes to the
                        // manager as is, or through the enum instance lookups.
                        int start = paramJson.optInt("start", 0);
                        int queryScope = paramJson.optInt("queryScope", 0);
                        int cardAppType = paramJson.optInt("cardAppType", 0);
                        int orderType = paramJson.optInt("orderType", 0);
                        List<EnumOrderStatus> orderStates = new ArrayList<>();

                        // optJSONArray returns null when the key is missing or is not an array.
                        // arrayLength then becomes 0 and orderStates stays empty.
                        JSONArray stateJsonArray = paramJson.optJSONArray("orderStatusList");
                        int arrayLength= stateJsonArray==null?0:stateJsonArray.length();
                        for(int i=0;i<arrayLength;i++){
                            // Elements that are not numbers are read as 0 before the lookup. For
                            // example, {"orderStatusList":[2,"x"]} adds getOrderStatus4ID(2) and
                            // then getOrderStatus4ID(0), in array order.
                            orderStates.add(EnumOrderStatus.getOrderStatus4ID(stateJsonArray.optInt(i,0)));
                        }

                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // The filters, converted to enums where needed, and the status list go
                            // to the manager in one query on the worker thread.
                            List<BusinessOrder> list = nfcosManager.queryBusinessOrders(start,queryScope, EnumCardAppType.instance(cardAppType), EnumBusinessOrderType.instance(orderType),orderStates);
                            JSONArray resultArray=new JSONArray();
                            JSONObject recordJson;
                            for (BusinessOrder order : list) {
                                // Null orders are skipped, so the array may be shorter than the
                                // list returned by the manager.
                                if(order!=null){
                                    recordJson = new JSONObject();
                                    recordJson.put("date", order.getTradeDate());
                                    recordJson.put("time", order.getTradeTime());
                                    // Order numbers are rendered with formatByteArray2String,
                                    // while the single-order, unsolved-order and recharge calls
                                    // read orderNumber with formatString2ByteArray. The card
                                    // number below is hex instead.
                                    recordJson.put("orderNo", BaseUtil.formatByteArray2String(order.getOrder()));
                                    recordJson.put("amount", order.getAmount());
                                    // Status, order type and card app type are all sent as numeric
                                    // getId values.
                                    recordJson.put("orderStatus", order.getTradeState().getId());
                                    recordJson.put("cardNo", BaseUtil.formatByteArray2HexString(order.getCardNo(), true));
                                    recordJson.put("invoiceStatus", order.getInvoiceStatus());
                                    recordJson.put("payChannel", order.getPayChannel());
                                    recordJson.put("businessOrderType", order.getBusinessOrderType().getId());
                                    recordJson.put("mainOrderNo", BaseUtil.formatByteArray2String(order.getMainOrder()));
                                    // An order with no card app type is reported as 3, the value
                                    // the cardAppType examples in this class use.
                                    recordJson.put("cardAppType", order.getCardAppType()==null?3:order.getCardAppType().getId());
                                    resultArray.put(recordJson);
                                }
                            }
                            // The array is attached only after every order is converted. If the
                            // manager throws, businessOrders is absent and result holds the error
                            // code.
                            resultJson.put("businessOrders", resultArray);
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 按订单号查询单个业务订单，结果以JSON格式异步回调（businessOrder）。
     * 订单没有卡应用类型时cardAppType为3；异常时result为错误码序号加1。
     *
     * @param param      JSON格式的数据包，包含orderNumber
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void queryBusinessOrderByNumber(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "queryBusinessOrderByNumber--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A missing orderNumber becomes the empty string, which is still converted
                        // and sent to the manager.
                        byte[] orderNo = BaseUtil.formatString2ByteArray(paramJson.optString("orderNumber",""));
                        // The converted bytes are logged, so the log shows exactly what reaches
                        // the manager rather than the page's string.
                        LogTool.LogE_DEBUG(logTag, "queryBusinessOrderByNumber--->"+LogTool.LogBytes2Hex(orderNo, "orderNo"));
                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // The fields are built the same way as one entry of
                            // queryBusinessOrders, but the reply holds a single object under
                            // businessOrder instead of an array.
                            BusinessOrder order = nfcosManager.queryBusinessOrder(orderNo);
                            JSONObject recordJson;
                                recordJson = new JSONObject();
                                recordJson.put("date", order.getTradeDate());
                                recordJson.put("time", order.getTradeTime());
                                recordJson.put("orderNo", BaseUtil.formatByteArray2String(order.getOrder()));
                                recordJson.put("amount", order.getAmount());
                                recordJson.put("orderStatus", order.getTradeState().getId());
                                recordJson.put("cardNo", BaseUtil.formatByteArray2HexString(order.getCardNo(), true));
                                recordJson.put("invoiceStatus", order.getInvoiceStatus());
                                recordJson.put("payChannel", order.getPayChannel());
                                recordJson.put("businessOrderType", order.getBusinessOrderType().getId());
                                recordJson.put("mainOrderNo", BaseUtil.formatByteArray2String(order.getMainOrder()));
                                recordJson.put("cardAppType", order.getCardAppType()==null?3:order.getCardAppType().getId());
                            // The object is attached only after all fields are set. A failure
                            // while building it leaves businessOrder out of the reply.
                            resultJson.put("businessOrder", recordJson);
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 处理未完成的订单，结果以JSON格式异步回调。
     * 异常时result为错误码序号加1。
     *
     * @param param      JSON格式的数据包，包含orderNumber和appNo（十六进制）
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void doUnsolvedOrder(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "doUnsolvedOrder--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // orderNumber is read as plain text, in the same form queryBusinessOrders
                        // writes orderNo.
                        byte[] orderNo = BaseUtil.formatString2ByteArray(paramJson.optString("orderNumber",""));
                        LogTool.LogE_DEBUG(logTag, "doUnsolvedOrder--->"+LogTool.LogBytes2Hex(orderNo, "orderNo"));
                        // appNo is read as hex, matching how getAppNo hands it out; a missing
                        // appNo becomes the empty string before conversion.
                        byte[] appNo = BaseUtil.formatHexString2ByteArray(paramJson.optString("appNo",""));
                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // The manager's integer is forwarded as result unchanged, unlike
                            // rechargeForOrder, which maps a boolean to 0 or -1.
                            result=nfcosManager.doUnsolvedOrder(orderNo,appNo);
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 查询预存款余额，结果以JSON格式异步回调（PreDepositInfoList）。
     * result为0表示成功，异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，如：{"cardAppType":3}
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void queryBalanceForPreDeposit(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "queryBalanceForPreDeposit--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A missing cardAppType becomes 0 before the enum lookup, as in the other
                        // card calls.
                        int cardAppType = paramJson.optInt("cardAppType", 0);

                        JSONObject resultJson = new JSONObject();
                        int result = 0;
                        try {
                            // One manager query on the worker thread fetches every pre-deposit
                            // entry for the given card app type.
                            List<PreDepositInfo> list = nfcosManager.queryBlance4PreDeposit(EnumCardAppType.instance(cardAppType));
                            JSONObject infoJson;
                            JSONArray resultArray=new JSONArray();
                            for(PreDepositInfo info : list){
                                // Null entries are skipped. Each remaining entry becomes an object
                                // with total, balance, status and type, with balance read from
                                // getBlance.
                                if(info!=null){
                                    infoJson = new JSONObject();
                                    infoJson.put("total",info.getTotal());
                                    infoJson.put("balance",info.getBlance());
                                    infoJson.put("status",info.getStatus());
                                    infoJson.put("type",info.getType());
                                    resultArray.put(infoJson);
                                }
                            }
                            // Unlike the other reply keys this one starts with a capital letter,
                            // so the page must read PreDepositInfoList exactly.
                            resultJson.put("PreDepositInfoList", resultArray);
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }

    /**
     * 按订单充值，结果以JSON格式异步回调。
     * 成功时result为0，失败为-1，异常时为错误码序号加1。
     *
     * @param param      JSON格式的数据包，包含orderNumber和appNo（十六进制）
     * @param callbackId 回调ID
     */
    @JavascriptInterface
    public void rechargeForOrder(String param, final String callbackId) {
        LogTool.LogE_DEBUG(logTag, "rechargeForOrder--->[param]:" + param);
        if (!TextUtils.isEmpty(callbackId)) {
            final JSONObject paramJson = parseJson(param);
            if (paramJson != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // orderNumber is read as plain text and appNo as hex, the same input forms
                        // doUnsolvedOrder uses.
                        byte[] orderNo = BaseUtil.formatString2ByteArray(paramJson.optString("orderNumber",""));
                        LogTool.LogE_DEBUG(logTag, "rechargeForOrder--->"+LogTool.LogBytes2Hex(orderNo, "orderNo"));
                        byte[] appNo = BaseUtil.formatHexString2ByteArray(paramJson.optString("appNo",""));
                        JSONObject resultJson = new JSONObject();
                        int result = 0;

                        try {
                            // true becomes 0 and false becomes -1, so -1 means the manager
                            // returned false without throwing, while 1 and above are
                            // BusinessException codes.
                            result=nfcosManager.recharge(orderNo,appNo)?0:-1;
                        } catch (BusinessException e) {
                            e.printStackTrace();
                            result = e.getErrorMsg().ordinal() + 1;
                        }
                        try {
                            resultJson.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reply is sent from the worker thread once the recharge has finished;
                        // later queued calls start only after this task returns.
                        evaluateCallback(resultJson.toString(), callbackId, null);
                    }
                });
            }
        }
    }
}
