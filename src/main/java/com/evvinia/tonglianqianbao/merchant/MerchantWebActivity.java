/*
 * Hosts partner web pages in a WebView and links them to the wallet's native payment, sharing,
 * scanning, location, contacts, sensor and door features. onResume calls loadPageByType once per
 * launch, and that method builds the page address from the intent's loading type. For the login
 * type, a gateway signing request goes out first, and onSuccess loads the page with the signed
 * parameters attached. Pages reach Java through the InJavaScript bridge and through URLs
 * intercepted in webViewClient. Those paths start network requests, whose answers come back to
 * onSuccess or onFailure by tag, or start activities, whose results onActivityResult turns into
 * javascript: calls on the page. The chrome client, the photo popup and onActivityResult share the
 * file-chooser fields (filePathCallback, uploadCallback, imagePath, tempImageUri).
 */
package com.evvinia.tonglianqianbao.merchant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.account.BolomeMovieOrderListActivity;
import com.evvinia.tonglianqianbao.activity.account.IMEMQrcodeCaptureActivity;
import com.evvinia.tonglianqianbao.activity.account.TakePhotosActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.util.CryptoDigestUtils;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.FileUtils2;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.evvinia.tonglianqianbao.web.WebViewConfigurator;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.google.gson.Gson;
import com.talvelio.api.lling.LLingDoorManager;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorStateListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 商户h5页面
 */
@SuppressLint("SetJavaScriptEnabled") public class MerchantWebActivity extends BaseActivity implements SensorEventListener, OnClickListener, ApiCallback {
    public static final int TYPE_LOGIN_SIGN = 1100; // 登录签名跳转
    public static final int TYPE_CREDIT_CARD_APPLY = 1015; // 信用卡申请
    public static final int TYPE_SHARE_PAGE = 1014; // 分享的商户类型
    public static final int TYPE_SCAN_JUMP = 9998;
    /**
     * Several of these values serve two roles. REQUEST_PAY_GAME, REQUEST_PICK_IMAGE and
     * REQUEST_SCAN_QR are loading types in loadPageByType, and REQUEST_PAY_GAME and
     * REQUEST_SCAN_QR are also request codes in onActivityResult. REQUEST_CAMERA and
     * REQUEST_GALLERY are the request codes used by openCamera and openGallery.
     */
    public static final int REQUEST_PAY_GAME = 1001; // 游戏商城
    public static final int REQUEST_PICK_IMAGE = 1002; // 图片商城
    public static final int REQUEST_SCAN_QR = 1004; // 二维码扫描返回
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    /**
     * Static, so every instance shares it. setUpViews sets it to true and onResume clears it after
     * the first load. Returning from payment, camera or scan activities therefore does not reload
     * the page and lose its state.
     */
    public static boolean needsInitialLoad = true;    // 是否需要重新加载页面
    /**
     * Intent extra key holding the loading type; start, openWithUrl, openSignedPage and
     * openLoginPage all set it. A missing value reads as 0, which loadPageByType treats as
     * unknown.
     */
    public static String EXTRA_LOADING_TYPE = "webviewLoadingTyep"; // 页面加载的类型
    private static final String TAG = MerchantWebActivity.class.getSimpleName();

    /** Opens a page by its address, as a scanned code does (TYPE_SCAN_JUMP). */
    public static void start(android.app.Activity activity, String url) {
        activity.startActivity(new Intent(activity, MerchantWebActivity.class)
                .putExtra(EXTRA_LOADING_TYPE, TYPE_SCAN_JUMP).putExtra("serverUrl", url));
    }
    /**
     * Used to decode share parameters and passed to Uri.encode when the signed login query is
     * built.
     */
    private final String CHARSET = "utf-8";                                            // 编码方式
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Decides which confirm-dialog button confirms. When true, the left button ("确定") confirms and
     * the right cancels; when false, the mapping is reversed.
     */
    public boolean confirmOnLeft = true;
    private WebView webView;
    /**
     * Starts from the "sysid" extra and is overwritten by doExternalPay, awScanQR and the login
     * loading type. The current value drives the right-menu choice, back-key behaviour, the mall
     * branch of the payment callback and the scan callback's first argument.
     */
    private String sysId = "";                                          // 机构号
    /**
     * Built by prepareLoginRequest and serialized as the "req" field of the gateway envelope in
     * requestCashier.
     */
    private JsonObject loginSignRequest;                                // 登录签名请求
    private ShareHelper shareHelper;                                    // 分享
    private PopupWindow rightMenuPopup;                                  // 右上角菜单
    /**
     * The first two characters of subBusinessType when that value is longer than two characters,
     * for example "0901xx" gives "09". Otherwise it keeps its previous value, which starts as "".
     */
    private String payType = "";                                        // 订单类型
    private String orderNo;                                             // 订单号
    private String tradeNo;                                             // 交易号
    private String cardNo = "";                                         // 卡号
    private String subBusinessType = "";                                // 子业务类型
    /**
     * Taken from the order's "param" object in doExternalPay. onActivityResult appends the
     * pay-return query to it and loads the result.
     */
    private String frontUrl;                                            // 返回url
    /**
     * Amount in fen. createOrder sets 1999 for its 19.99-yuan order; doExternalPay reads
     * "orderMoney" with 0 as the default.
     */
    private Long payMoney;                                              // 支付金额
    private String pageUrl = "";                                         // h5页面跳转目录
    /**
     * Set by loadPageByType for the login type before prepareLoginRequest and requestCashier run.
     * Both read this field, and onSuccess encodes it into the page query, so the signed request
     * and the page receive the same string.
     */
    private String timeStamp = "";                                       // 时间
    /**
     * Holds "18" or "19" after createOrder succeeds. onSuccess uses it to pick the sub-business
     * code, and the medical payment callback passes it to awJYHPayFinish.
     */
    private String orderType = "";                                       // 医疗服务订单类型
    private String ext = "";                                             // 扩展信息
    private String bizBuyerUserId;                                       // 买家用户id
    private WebSettings webSettings;
    private String extraText = "";
    private ProgressBar progressBar;                                     // 进度条
    /**
     * Latest gyroscope reading, written by onSensorChanged and read by awGetGyro on the bridge
     * thread. All three stay 0 until the first sensor event.
     */
    private float gyroX = 0, gyroY = 0, gyroZ = 0;                       // 陀螺仪
    /**
     * onPageFinished reports a load duration only while this is false, then sets it. onSuccess
     * resets it, together with loadStartTime, before loading the signed login page.
     */
    private boolean pageLoadReported = false;                            // 页面加载时长上报标识
    /**
     * Initialized when the activity is created. Durations are measured from here until the login
     * signing response or until the first page finishes loading.
     */
    private Date loadStartTime = new Date();                             // 页面开始加载时间

    private AipApplication app;
    /**
     * For the login loading type these are read from the intent and put into the signing request.
     * They are also handed to the order list screen from the right menu.
     */
    private String service;
    private String method;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_merchant_web, 3);
    }

    @Override
    public void setUpViews() {
        // 键盘遮挡界面处理
        SoftKeyboardFixer.assistActivity(this);
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        app = (AipApplication) getApplication();
        needsInitialLoad = true;
        // Must be read before initRightButton runs, because the button's look and the menu depend
        // on sysId. A missing extra becomes "" so the equals checks never meet null.
        sysId = getIntent().getStringExtra("sysid");
        sysId = ObjectUtils.isEmpty(sysId) ? "" : sysId;
        initRightButton();
        initPhotoPopup();
        webView = findViewById(R.id.pwv_merchant_web);
        progressBar = findViewById(R.id.pb_web);
        WebViewConfigurator.configure(activity, webView);
        webSettings = webView.getSettings();
        // 设置useragent
        String ua = webSettings.getUserAgentString();
        // Example: with an empty APP_ID the agent gains "/appId/com.evvinia.tonglianqianbao";
        // otherwise "/" and APP_ID follow. Pages can read this suffix to tell they are running
        // inside the app.
        String afterMark = ObjectUtils.isEmpty(AppConstants.APP_ID) ? "/appId/com.evvinia.tonglianqianbao" : "/appId/com.evvinia.tonglianqianbao/" + AppConstants.APP_ID;
        webSettings.setUserAgentString(ua + afterMark);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Page scripts call the bridge as allinpaywallet.awPay(...) and so on. The object is
        // registered before any page loads, because loading starts only in onResume.
        webView.addJavascriptInterface(new InJavaScript(), "allinpaywallet");
        // 添加下载监听回调
        webView.setDownloadListener(new ActivityDownloadListener(this));

        shareHelper = new ShareHelper(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The field named accelerometer holds the gyroscope sensor. onResume registers this class
        // for it and onPause unregisters it.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);


    }

    /**
     * 初始化右上角按钮
     */
    private void initRightButton() {
        Button btreRight = getTitlebarView().getRightBtn();
        LayoutParams layoutParams = (LayoutParams) btreRight.getLayoutParams();

        if (TYPE_SHARE_PAGE == getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0) || TYPE_CREDIT_CARD_APPLY == getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0) || AppConstants.ORDER_MENU_SYSID_1.equals(sysId) ||
                AppConstants.ORDER_MENU_SYSID_2.equals(sysId) || AppConstants.ORDER_MENU_SYSID_3.equals(sysId) || AppConstants.ORDER_MENU_SYSID_4.equals(sysId) || AppConstants.ORDER_MENU_SYSID_5.equals(sysId) || AppConstants.ORDER_MENU_SYSID_6.equals(sysId) ||
                AppConstants.ORDER_MENU_SYSID_7.equals(sysId)) {
            int buttonWidthHeight = CommonUtils.scaleDimension(activity, 45);
            layoutParams.width = layoutParams.height = buttonWidthHeight;
            layoutParams.setMargins(0, 0, CommonUtils.scaleDimension(activity, 10), 0);
            btreRight.setBackgroundResource(R.drawable.btn_web_right);
            // rightMenuPopup is created only on this branch. onClick shows it only under the same
            // condition, so the popup is never null when it is shown.
            setupRightMenu();
        } else {
            layoutParams.height = LayoutParams.FILL_PARENT;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            btreRight.setText("关闭");
        }

        btreRight.setLayoutParams(layoutParams);
        btreRight.setVisibility(View.VISIBLE);
        btreRight.setOnClickListener(this);
    }

    /**
     * 根据页面类型加载h5页面
     */
    private void loadPageByType(int loadingType) {
        switch (loadingType) {
            case REQUEST_PAY_GAME: // 游戏商城
                // The signed query starts with "&" and is appended to the base address as it
                // stands.
                pageUrl = AppConstants.GAME_MALL_URL + buildSignedQuery(1);
                Logger.info(TAG, "星河游戏请求地址为--->" + pageUrl);
                break;
            case REQUEST_PICK_IMAGE: // 图片商城
                pageUrl = AppConstants.IMAGE_MALL_URL + buildSignedQuery(1);
                Logger.info(TAG, "星河图片请求地址为--->" + pageUrl);
                break;
            case TYPE_CREDIT_CARD_APPLY: // 信用卡申请
                pageUrl = AppConstants.CREDIT_CARD_APPLY_URL + "?uuid=" + app.constants.userId + "&nickName=" + app.constants.nickName;
                Logger.info(TAG, "钱包信用卡申请--->" + pageUrl);
                break;
            case REQUEST_SCAN_QR: // 欢乐值详情
                // This case uses target type 2 (HAPPY_VALUE_TARGET_URL) against the same mall base
                // address as the game page.
                pageUrl = AppConstants.GAME_MALL_URL + buildSignedQuery(2);
                Logger.info(TAG, "星河欢乐值详情请求地址为--->" + pageUrl);
                break;
            case TYPE_SHARE_PAGE: // 医疗服务跳转
                pageUrl = AppConstants.HEALTH_SERVICE_URL;
                Logger.info(TAG, "禾医跳转地址--->" + pageUrl);
                break;
            case TYPE_SCAN_JUMP:    // 扫码跳转
                // serverUrl is put in the intent by start and openWithUrl; a missing value makes
                // the empty check below finish the activity.
                pageUrl = getIntent().getStringExtra("serverUrl");
                Logger.info(TAG, "通过url直接跳转，url--->" + pageUrl);
                break;
            case TYPE_LOGIN_SIGN:   // 登录跳转
                pageUrl = getIntent().getStringExtra("serverUrl");
                sysId = getIntent().getStringExtra("sysid");
                service = getIntent().getStringExtra("service");
                method = getIntent().getStringExtra("method");
                String extJson = getIntent().getStringExtra("extJson");
                timeStamp = DateTimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                // The extJson string becomes extMap in the request only when it is non-empty. The
                // request is sent under the tag "newLoginGeneralSign", whose success handler loads
                // the page.
                prepareLoginRequest(service, method, "", extJson);
                requestCashier(loginSignRequest.toString(), sysId, timeStamp, "newLoginGeneralSign");
                return;
            default:
                Logger.info(TAG, "未发现的商户类型 type = " + loadingType);
                break;
        }
        if (ObjectUtils.isEmpty(pageUrl)) {
            showShortToast("页面地址不能为空");
            finish();
        } else {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * 构建签名信息
     */
    private String buildSignedQuery(int type) {
        StringBuffer sb = new StringBuffer();
        // The pattern has no separator between the day and the hour. The same string goes into
        // both the signed text and the query, so the two always agree.
        String timeStamp = DateTimeUtils.getCurrentTime("yyyy-MM-ddHHmm:ss");
        String targetUrl = "";
        if (type == 1)
            targetUrl = AppConstants.GAME_TARGET_URL;
        else if (type == 2)
            targetUrl = AppConstants.HAPPY_VALUE_TARGET_URL;

        // userName is URL-decoded before signing and again in the query, so the signature covers
        // the decoded form the server will receive.
        String signText = "clientId" + "CLIENT_ID_PLACEHOLDER" + "mobileNo" + app.constants.phoneNumber + "targetUrl" + targetUrl + "timeStamp" + timeStamp + "userId" + app.constants.userId + "userName" + URLDecoder.decode(app.constants.userName) +
                AppConstants.SIGN_KEY;
        String result = CryptoDigestUtils.md5(signText);
        result = result.toLowerCase(Locale.getDefault());
        Logger.info(TAG, "加密后--->" + result);
        sb.append("&clientId=").append("CLIENT_ID_PLACEHOLDER").append("&userId=").append(app.constants.userId).append("&userName=").append(URLDecoder.decode(app.constants.userName)).append("&targetUrl=").append(targetUrl).append
                ("&timeStamp=").append(timeStamp).append("&track_u=").append("tlzfjhy").append("&mobileNo=").append(app.constants.phoneNumber).append("&sign=").append(result);
        return sb.toString();
    }

    /**
     * 构建游戏、图片商城支付回调签名
     *
     * @param tradeStatus 交易状态
     * @param totalFee    支付金额(元)
     * @return 签名串
     */
    private String buildPayReturnQuery(int tradeStatus, String totalFee) {
        String timeStamp = DateTimeUtils.getCurrentTime("yyyy-MM-ddHHmm:ss");
        StringBuffer sb = new StringBuffer();
        String signText = "out_trade_no" + orderNo + "timestamp" + timeStamp + "total_fee" + totalFee + "trade_no" + tradeNo;
        if (tradeStatus != 0)
            signText += "trade_status" + tradeStatus;
        signText += AppConstants.SIGN_KEY;
        String result = CryptoDigestUtils.md5(signText);
        result = result.toLowerCase(Locale.getDefault());
        Logger.info(TAG, "加密后--->" + result);
        // The query begins with "?", so onActivityResult can append it straight to frontUrl.
        sb.append("?out_trade_no=").append(orderNo).append("&trade_no=").append(tradeNo).append("&trade_status=").append(tradeStatus).append("&total_fee=").append(totalFee).append("&timestamp=").append(timeStamp)
                .append("&sign=").append(result);
        return sb.toString();
    }

    /**
     * 分享地址中的一个参数，缺少时为空串
     */
    private String decodeShareParam(Uri shareUri, String name) throws UnsupportedEncodingException {
        // getQueryParameter already decodes the value once; URLDecoder then decodes the result
        // again, which also turns "+" into a space.
        String value = shareUri.getQueryParameter(name);
        return value == null ? "" : URLDecoder.decode(value, CHARSET);
    }

    /**
     * 解析外部交易信息
     */
    private void parseOrderInfo(String url) {
        try {
            String urlDecode = URLDecoder.decode(url != null && url.startsWith("http") ? url.substring(34) : url, "utf-8");
            JsonObject jo = new JsonObject(urlDecode);
            if (ObjectUtils.isEmpty(jo)) {
                showShortToast("传入支付信息为空");
            } else {
                doExternalPay(jo.optString("sysid"), jo.optString("timestamp"), jo.optString("v"), jo.optString("req"), jo.optString("sign"));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 地方版外部渠道支付
     */
    private void doExternalPay(String sysid, String time, String v, String req, String sign) {
        try {
            sysId = sysid;
            JsonObject jsonObject = new JsonObject(req);
            if (ObjectUtils.isEmpty(jsonObject)) {
                showShortToast("req字段不能为空");
                return;
            }
            JsonObject paramObject = jsonObject.optJSONObject("param");
            if (ObjectUtils.isEmpty(paramObject)) {
                showShortToast("param字段不能为空");
                return;
            }
            orderNo = paramObject.optString("orderNo");
            frontUrl = paramObject.optString("frontUrl");
            // orderMoney defaults to 0 when missing, so only an explicit negative value is
            // rejected below.
            payMoney = paramObject.optLong("orderMoney", 0L);
            subBusinessType = paramObject.optString("subBusinessType");
            if (!ObjectUtils.isEmpty(subBusinessType) && subBusinessType.length() > 2) {
                // A subBusinessType of exactly two characters, such as "09", is not longer than 2,
                // so payType keeps its earlier value.
                payType = subBusinessType.substring(0, 2);
            }
            ext = paramObject.optString("ext");
            bizBuyerUserId = paramObject.optString("bizBuyerUserId");
            if (payMoney < 0) {
                showShortToast("支付金额不能小于0元");
                return;
            }
            JsonObject requestJson = new JsonObject();
            requestJson.put("YHBH", app.constants.userId);
            requestJson.put("SYSID", sysid);
            requestJson.put("TIME", time);
            requestJson.put("SIGN", sign);
            // req goes as the hex of its GBK bytes; for example, the ASCII text "ab" becomes
            // "6162".
            requestJson.put("REQ", HexUtils.toHex(req.getBytes("GBK")));
            requestJson.put("V", v);
            WalletApi.invokeR1006_0004_07(activity, requestJson, new ActionResponseHandler(MerchantWebActivity.this, "createExternalOrder"));
            showLoadingDialog();
        } catch (UnsupportedEncodingException e) {
            showShortToast(e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            showShortToast(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 登录签名的请求
     */
    private void prepareLoginRequest(String service, String method, String userId, Object extMap) {
        JsonObject paramJsonObject = new JsonObject();
        paramJsonObject.put("uuid", app.constants.userId);
        paramJsonObject.put("nickName", app.constants.nickName);
        paramJsonObject.put("headIconUrl", "");
        paramJsonObject.put("targetUrl", "");
        paramJsonObject.put("timeStamp", timeStamp);
        paramJsonObject.put("mobileNo", app.constants.phoneNumber);
        if (!ObjectUtils.isEmpty(AppConstants.APP_ID))
            paramJsonObject.put("appid", AppConstants.APP_ID);
        paramJsonObject.put("deviceInfo", DeviceInfo.getDeviceInfo(activity));
        if (!ObjectUtils.isEmpty(extMap))
            paramJsonObject.put("extMap", extMap);
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("service", ObjectUtils.isEmpty(service) ? "" : service);
        jsonObject.put("method", ObjectUtils.isEmpty(method) ? "" : method);
        jsonObject.put("param", paramJsonObject);
        this.loginSignRequest = jsonObject;
    }

    /**
     * 发送签名请求
     */
    private void requestCashier(String reqStr, String sysid, String timestamp, String tag) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("sysid", sysid);
        jsonObject.put("timestamp", this.timeStamp);
        jsonObject.put("v", "1.0");
        jsonObject.put("req", reqStr);
        WalletApi.signAndSendGateway(activity, jsonObject, new ActionResponseHandler(MerchantWebActivity.this, tag));
        showLoadingDialog();
    }

    /**
     * 创建订单
     *
     * @param ywlx      医疗服务接口中订单分类
     * @param extraText 交易备注
     */
    public void createOrder(String ywlx, String extraText) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("YHBH", app.constants.userId);
        jsonObject.put("YWLX", "09");
        jsonObject.put("DDLX", "2");
        this.orderType = ywlx;
        if ("18".equals(ywlx)) { // 19.99元
            jsonObject.putNumber("DDJE", 1999);
            jsonObject.put("YWZL", "0901");
            payMoney = 1999L;
        } else if ("19".equals(ywlx)) { // 270元
            jsonObject.putNumber("DDJE", 27000);
            jsonObject.put("YWZL", "0902");
            payMoney = 27000L;
        } else {
            showShortToast("订单类型不存");
            Logger.info(TAG, "订单类型为--->" + ywlx + "---remark--->" + extraText);
            return;
        }
        // extraText here is the JSON built by awJYHPay from the person's name, phone, gender and
        // age.
        jsonObject.put("JYBZ", extraText);
        WalletApi.invokeR1006_0004_02(activity, jsonObject, new ActionResponseHandler(MerchantWebActivity.this, "onCreateOrderNo"));
        showLoadingDialog();
    }

    /**
     * 获取当前用户银行卡信息
     */
    private void queryBankCard() {
        JsonObject jo = new JsonObject();
        jo.put("YHBH", app.constants.userId);
        WalletApi.invokeR1006_0003_01(activity, jo, new ActionResponseHandler(this, "getAccountInfo"));
        showLoadingDialog();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onSuccess(JsonObject jo, String requestTag) {
        if ("createExternalOrder".equals(requestTag)) {
            dismissLoadingDialog();
            BillCountActivity.needRefresh = true;
            tradeNo = jo.optString("TLDD");
            // Passes REQUEST_PAY_GAME as the request code. The payment result therefore returns to
            // onActivityResult's REQUEST_PAY_GAME branch, which then picks its callback by the
            // launch loading type.
            PayCombinationActivity.startPayForResult(activity, "2", tradeNo, payType, subBusinessType, payMoney, sysId, jo.optString("SPBH"), REQUEST_PAY_GAME);
        } else if ("newLoginGeneralSign".equals(requestTag)) { // 页面跳转
            Map<String, String> data = new HashMap<>();
            data.put("api", "LoginSign");
            // Time from activity creation to the signing response, reported as a "loadingTime"
            // event with api "LoginSign".
            long loadingTime = new Date().getTime() - loadStartTime.getTime();
            Logger.info("loading", loadingTime + "=LoginSign");
            com.umeng.analytics.MobclickAgent.onEventDuration(activity, "loadingTime", data, loadingTime);
            dismissLoadingDialog();
            String mac = jo.optString("mac");
            String reqStr = jo.optString("req");
            // The gateway returns req as hex; it is turned back into text with the platform's
            // default charset before being encoded into the page query.
            String decodeReqStr = new String(HexUtils.hexToBytes(reqStr));
            StringBuffer sb = new StringBuffer();
            try {
                sb.append("sysid=").append(Uri.encode(sysId, CHARSET)).append("&sign=").append(Uri.encode(mac, CHARSET)).append("&timestamp=").append(Uri.encode(timeStamp, CHARSET)).append("&v=").append(Uri.encode
                        ("1.0", CHARSET)).append("&req=").append(Uri.encode(decodeReqStr, CHARSET));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restarts timing so that onPageFinished reports the signed page's own load duration.
            loadStartTime = new Date();
            pageLoadReported = false;
            // Joins with "&" when the address already has a query and with "?" otherwise. For
            // example, "…/p?a=1" becomes "…/p?a=1&sysid=…", while "…/p" becomes "…/p?sysid=…".
            if (pageUrl != null && pageUrl.contains("?")) {
                Logger.info(TAG, "登录h5页面url--->" + pageUrl + "&" + sb.toString());
                webView.loadUrl(pageUrl + "&" + sb.toString());
            } else {
                Logger.info(TAG, "登录h5页面url--->" + pageUrl + "?" + sb.toString());
                webView.loadUrl(pageUrl + "?" + sb.toString());
            }
        } else if ("onCreateOrderNo".equals(requestTag)) {
            dismissLoadingDialog();
            BillCountActivity.needRefresh = true;
            tradeNo = jo.optString("DDBH");
            // Request code 1003 reaches the medical-service branch of onActivityResult. The
            // sub-type is derived again from orderType the same way createOrder chose it.
            PayCombinationActivity.startPayForResult(activity, "2", tradeNo, "09", "18".equals(orderType) ? "0901" : "0902", payMoney, "", jo.optString("SPBH"), 1003);
        } else if ("getAccountInfo".equals(requestTag)) { // 获取绑定的银行卡
            dismissLoadingDialog();
            // Each card's "ZH" is compared with cardNo. The page's third argument is '1' when a
            // match is found and '0' when none is found or the list is empty; onFailure sends
            // '-1'.
            JsonArray bindBankCardJo = jo.optJSONObject("ZHXX").optJSONArray("BANKCARD");
            if (bindBankCardJo != null && bindBankCardJo.length() > 0) {
                boolean hasCard = false;
                for (int i = 0; i < bindBankCardJo.length(); i++) {
                    if (bindBankCardJo.optJSONObject(i).optString("ZH", "").equals(cardNo)) {
                        hasCard = true;
                        break;
                    }
                }
                if (hasCard) { // 已绑定
                    webView.loadUrl("javascript:awHasBackCardFinish('" + app.constants.accountNo + "', '" + cardNo + "', '1')");
                } else {
                    webView.loadUrl("javascript:awHasBackCardFinish('" + app.constants.accountNo + "', '" + cardNo + "', '0')");
                }
            } else {
                webView.loadUrl("javascript:awHasBackCardFinish('" + app.constants.accountNo + "', '" + cardNo + "', '0')");
            }
        }
    }

    @Override
    public void onFailure(JsonObject jo, String requestTag) {
        dismissLoadingDialog();
        Logger.info(TAG, jo.toString());
        if ("createExternalOrder".equals(requestTag) || "onCreateOrderNo".equals(requestTag)) {
            webView.loadUrl("javascript:awPayCancel()");
        } else if ("getAccountInfo".equals(requestTag)) { // 获取绑定的银行卡
            webView.loadUrl("javascript:awHasBackCardFinish('" + app.constants.accountNo + "', '" + cardNo + "', '-1')");
        }
        CustomDialog.showMessage(activity, jo.optString("message"));
    }

    @Override
    public void onResponse(String data) {
        showShortToast("您取消了请求");

    }

    /**
     * shouldOverrideUrlLoading returns true when the app has handled the address itself, so the
     * WebView does not navigate. Anything unmatched, and any share URL whose decoding fails, falls
     * through to the default behaviour.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(TAG, "shouldOverrideUrlLoading url = " + url);
            if (url.startsWith("tel:")) {// 使用系统拨号
                // Spaces and dashes are removed before dialling; for example, "tel:010-1234 5678"
                // becomes "tel:01012345678". ACTION_DIAL only opens the dialer and does not place
                // the call.
                String telNumber = url.replace("-", "").replace(" ", "");
                Logger.info(TAG, "拨打电话数据：" + telNumber);
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telNumber)));
                return true;
            } else if (url.startsWith("wallet://goback.html")) {
                finish();
                return true;
            } else if (url.startsWith("http://qb.shop.example/?orderInfo=")) {
                parseOrderInfo(url);
                return true;
            } else if (url.startsWith("wallet://goback.html")) {
                finish();
                return true;
            } else if (url.startsWith("http://share.wallet.example")) {
                // Share parameters travel in the query string. Each missing parameter becomes "",
                // and the share board opens with SMS among its targets.
                try {
                    Uri shareUri = Uri.parse(url);
                    String title = decodeShareParam(shareUri, "title");
                    String shareMsg = decodeShareParam(shareUri, "msg");
                    String shareUrl = decodeShareParam(shareUri, "url");
                    String title_url = decodeShareParam(shareUri, "icon_url");
                    shareHelper.setContentWithImage(title, shareMsg, shareUrl, title_url);
                    shareHelper.showShareBoardWithSms();
                    return true;
                } catch (UnsupportedEncodingException e) {
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressLint("JavascriptInterface") @Override
        public void onPageFinished(WebView view, String url) {
            // Titles longer than 10 characters are shown at text size 14. onReceivedTitle applies
            // the same rule when the title arrives before the page finishes.
            if (view.getTitle() != null && view.getTitle().length() > 10) {
                getTitlebarView().getTitleView().setTextSize(14);
            }
            String title = ObjectUtils.isEmpty(view.getTitle()) ? "" : view.getTitle();
            getTitlebarView().setTitle(title);
            // Reports the first finished load after a reset, as a "loadingTime" event keyed by
            // sysId. Later page finishes are not reported.
            if (!pageLoadReported) {
                pageLoadReported = true;
                Map<String, String> data = new HashMap<>();
                data.put("web", MerchantWebActivity.this.sysId);
                long loadingTime = new Date().getTime() - loadStartTime.getTime();
                Logger.info("loading", loadingTime + "=" + MerchantWebActivity.this.sysId);
                com.umeng.analytics.MobclickAgent.onEventDuration(MerchantWebActivity.this.activity, "loadingTime", data, loadingTime);
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // A certificate error stops the load; the page is not shown.
            handler.cancel(); // 证书校验失败时取消加载
            return;
        }
    };

    /**
     * Pending answer for a page file input (the Uri[] form from onShowFileChooser). Each path that
     * answers it sets it back to null.
     */
    ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Pending answer for the single-Uri openFileChooser forms; handled the same way as
     * filePathCallback.
     */
    ValueCallback<Uri> uploadCallback = null;
    /**
     * Path of the most recently chosen or saved image. handleFileChooserResult falls back to it
     * when the result intent carries no data.
     */
    String imagePath = "";
    /**
     * Request code for the chooser started by the one- and two-argument openFileChooser forms.
     */
    int fileChooserRequestCode = 1002;

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 获取地理信息权限
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.info(TAG, "h5 title is --->" + title);
            if (title != null && title.length() > 10) {
                getTitlebarView().getTitleView().setTextSize(14);
            }
            title = ObjectUtils.isEmpty(title) ? "" : title;
            getTitlebarView().setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                // 加载完毕隐藏进度条
                progressBar.setVisibility(View.GONE);
            } else {
                // 加载中连接，设置可见
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.info(TAG, "jsAlert message = " + message);
            new CustomDialog(activity).showSingleButton("", "", message, "确定", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    result.confirm();
                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            Logger.info(TAG, "onJsConfirm message = " + message);
            new CustomDialog(activity).showDoubleButtonWithTitles("", "", message, "确定", "取消", new CustomDialog.DoubleButtonListener() {
                @Override
                public void onRightBtnListener() {
                    if (confirmOnLeft) {
                        result.cancel();
                    } else {
                        result.confirm();
                    }
                }

                @Override
                public void onLeftBtnListener() {
                    if (confirmOnLeft) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            filePathCallback = callback;
            showPhotoPopup();
            return true;
        }

        // These openFileChooser forms are not overrides; they match methods that older WebViews
        // call by signature. The one- and two-argument forms open the system chooser directly.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadCallback = uploadMsg;
            startActivityForResult(buildFileChooserIntent(), fileChooserRequestCode);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadCallback = uploadMsg;
            startActivityForResult(buildFileChooserIntent(), fileChooserRequestCode);
        }

        // The three-argument form shows the popup instead, so its result arrives under
        // REQUEST_CAMERA or REQUEST_GALLERY.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            showPhotoPopup();
        }

        // Builds a chooser whose main option is an image GET_CONTENT intent and whose extra option
        // is the in-app camera screen.
        private Intent buildFileChooserIntent() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            Intent cameraIntent = buildCameraIntent();
            Intent chooserIntent = createChooserIntent(cameraIntent);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            return chooserIntent;
        }

        private Intent createChooserIntent(Intent... intents) {
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
            return chooserIntent;
        }

        private Intent buildCameraIntent() {
            // The static hint flag is set before the camera screen is created, so that screen
            // starts with its hints hidden.
            TakePhotosActivity.hintsHidden = true;
            return new Intent(MerchantWebActivity.this, TakePhotosActivity.class);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        Logger.info("MerchantWebActivity", "支付结果返回");
        if (requestCode == REQUEST_GALLERY) { // 图库
            if (intent == null || (uploadCallback == null && filePathCallback == null)) {
                // A cancelled pick brings no intent: the page's file input is answered with nothing, so it can ask again.
                answerFileChooserWithNothing();
                return;
            }
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                tempImageUri = intent.getData();
                // The path is read from the media store's DATA column first, with FileUtils2 as
                // the fallback when that gives nothing.
                imagePath = getRealPathFromUri(tempImageUri);
                if (ObjectUtils.isEmpty(imagePath)) {
                    imagePath = FileUtils2.getPathFromUri(activity, tempImageUri);
                }
                Bitmap bitmap = decodeSampledBitmap(imagePath);
                if (ObjectUtils.isEmpty(bitmap)) {
                    showShortToast("获取图片不正确");
                    return;
                }
                // The image is decoded again and saved as a PNG copy. saveBitmapToFile also points
                // tempImageUri at that copy, so uploadCallback receives the saved file's Uri
                // rather than the gallery Uri.
                imagePath = saveBitmapToFile(decodeSampledBitmap(imagePath));
                uploadCallback.onReceiveValue(tempImageUri);
                uploadCallback = null;
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (intent == null || (uploadCallback == null && filePathCallback == null)) {
                // A cancelled pick brings no intent: the page's file input is answered with nothing, so it can ask again.
                answerFileChooserWithNothing();
                return;
            }
            if (filePathCallback != null) {
                // The camera screen leaves its picture in the static faceBitmap. It is saved first
                // and recycled afterwards to free its memory. handleFileChooserResult then falls
                // back to the saved imagePath when the intent has no data.
                imagePath = saveBitmapToFile(TakePhotosActivity.faceBitmap);
                if (TakePhotosActivity.faceBitmap != null && !TakePhotosActivity.faceBitmap.isRecycled()) {
                    TakePhotosActivity.faceBitmap.recycle();
                }
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                imagePath = saveBitmapToFile(TakePhotosActivity.faceBitmap);
                if (TakePhotosActivity.faceBitmap != null && !TakePhotosActivity.faceBitmap.isRecycled()) {
                    TakePhotosActivity.faceBitmap.recycle();
                }
                uploadCallback.onReceiveValue(tempImageUri);
                uploadCallback = null;
            }
        }
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == REQUEST_PAY_GAME) { // 游戏商城
                try {
                    switch (getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0)) {
                        case REQUEST_PAY_GAME: // 游戏商城
                            String code = intent.getStringExtra("code");
                            Logger.info("MerchantWebActivity", "进入判断");
                            int tradeStatus = 0;
                            // Only "0000" counts as success (status 1); every other code gives 0,
                            // which also leaves trade_status out of the signed text.
                            if ("0000".equals(code)) {
                                tradeStatus = 1;
                            } else if ("9999".equals(code)) {
                                tradeStatus = 0;
                            } else {
                                tradeStatus = 0;
                            }
                            // The fee comes back from the payment screen and is converted with
                            // fenToYuan before it goes into the signed return query.
                            Long fee = intent.getLongExtra("fee", 0);
                            String query = buildPayReturnQuery(tradeStatus, MoneyFormat.fenToYuan(fee + ""));
                            Logger.info(TAG, "星河游戏重新导入页面地址--->" + frontUrl + query);
                            webView.loadUrl(frontUrl + query);
                            break;
                        case TYPE_LOGIN_SIGN: // 地方版登录支付签名
                            // The two mall sysIds receive a page redirect with the signed result;
                            // all other login-type pages receive it through an awPayFinish call.
                            if (AppConstants.SYSID_BRAND_MALL.equals(sysId) || AppConstants.SYSID_WALLET_MALL.equals(sysId)) {
                                String url = frontUrl + buildScanResultQuery(intent.getStringExtra("msg"));
                                Logger.warn(TAG, "卓品或云联商城支付回调url--->" + url + "\n卓品或云联商城支付回调url decode--->" + Uri.decode(url));
                                webView.loadUrl(url);
                            } else {
                                String script = buildPayFinishScript(intent.getStringExtra("msg"));
                                Logger.warn(TAG, "地方版支付回调url--->" + script + "\n云联地方版支付回调url decode--->" + Uri.decode(script));
                                webView.loadUrl(script);
                            }
                            break;
                        case TYPE_SCAN_JUMP: // 扫码跳转场景
                            String script = buildPayFinishScript(intent.getStringExtra("msg"));
                            Logger.warn(TAG, "扫码跳转场景支付回调url--->" + script + "\n扫码跳转场景支付回调url decode--->" + Uri.decode(script));
                            webView.loadUrl(script);
                            break;
                        default:
                            String script1 = buildPayFinishScript(intent.getStringExtra("msg"));
                            Logger.info(TAG, "未配置场景支付回调url--->" + script1);
                            webView.loadUrl(script1);
                            break;
                    }

                } catch (Exception e) {
                }
            } else if (requestCode == 1003) { // 医疗服务支付
                // Passes the order type together with the payment screen's code and msg to the
                // page.
                String response = "javascript:awJYHPayFinish('" + orderType + "', '" + intent.getStringExtra("code") + "', '" + intent.getStringExtra("msg") + "')";
                Logger.info(TAG, "禾医回调js--->" + response);
                webView.loadUrl(response);
            } else if (requestCode == REQUEST_SCAN_QR) {
                // The scan result is escaped because it is placed inside a single-quoted
                // JavaScript string; sysId is the value stored by awScanQR.
                String response = "javascript:awScanQRInfo('" + sysId + "', '" + escapeJs(intent.getStringExtra("qrResult")) + "')";
                Logger.info(TAG, "扫码结果回调--->" + response);
                webView.loadUrl(response);
            } else {
                Logger.info(TAG, "非自己请求不做操作");
            }
        } else {

            // Pages with the close-on-back sysId also have a pending single-Uri file input
            // answered with nothing before the cancel is sent.
            if (AppConstants.SYSID_CLOSE_ON_BACK.equals(sysId) && uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            webView.loadUrl("javascript:awPayCancel()");
        }
    }

    /** Answers the page's open file input with no file, so that it can ask again. */
    private void answerFileChooserWithNothing() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            // Each field is cleared after answering, so a later onActivityResult cannot answer the
            // same callback twice.
            uploadCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent == null) {
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if (results != null) {
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            results = new Uri[]{Uri.fromFile(new File(imagePath))};
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * 物理返回键事件
     */
    @Override public void onBackPressed() {
        if (AppConstants.SYSID_CLOSE_ON_BACK.equals(sysId)) {
            finish();
        } else {
            goBackOrFinish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_right:
                // Same condition as in initRightButton. The menu appears only where it was built;
                // elsewhere the button closes the page.
                if (TYPE_SHARE_PAGE == getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0) || TYPE_CREDIT_CARD_APPLY == getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0) || AppConstants.ORDER_MENU_SYSID_1.equals(sysId) ||
                        AppConstants.ORDER_MENU_SYSID_2.equals(sysId) || AppConstants.ORDER_MENU_SYSID_3.equals(sysId) || AppConstants.ORDER_MENU_SYSID_4.equals(sysId) || AppConstants.ORDER_MENU_SYSID_5.equals(sysId) || AppConstants.ORDER_MENU_SYSID_6.equals(sysId) ||
                        AppConstants.ORDER_MENU_SYSID_7.equals(sysId))
                    rightMenuPopup.showAsDropDown(v, CommonUtils.scaleDimension(activity, -41), CommonUtils.scaleDimension(activity, -1));
                else
                    finish();
                break;
            case R.id.btn_go_home:// 首页
                // Reloads the credit-card start page with the same parameters that loadPageByType
                // uses.
                webView.loadUrl(AppConstants.CREDIT_CARD_APPLY_URL + "?uuid=" + app.constants.userId + "&nickName=" + app.constants.nickName);
                rightMenuPopup.dismiss();
                break;
            case R.id.btn_share:// 分享
                shareHelper.setContent("太多人关注您的工作，而我更关心您的健康", "带您健康带您飞，带您脱离排队两小时看病五分钟的苦，邀您同享低诊金高效率的私人医生。", "https://cashier.wallet.example/service/html/partner/indexApp.html?recommendUuid=" + app.constants.userId);
                shareHelper.showShareBoardWithSms();
                rightMenuPopup.dismiss();
                break;
            case R.id.btn_my_orders:// 我的订单
                // The order list receives the same sysId, service, method and extJson that this
                // page was opened with.
                BolomeMovieOrderListActivity.start(activity, sysId, service, method, getIntent().getStringExtra("extJson"));
                rightMenuPopup.dismiss();
                break;
            case R.id.btn_close: // 关闭
                rightMenuPopup.dismiss();
                finish();
                break;
            default:
                break;
        }
    }

    private void goBackOrFinish() {
        if (!webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
        }
    }

    /**
     * 构建商城支付回调参数
     */
    private String buildScanResultQuery(String msg) {
        String result = "";
        if (!ObjectUtils.isEmpty(msg)) {
            try {
                JsonObject jsonObject = new JsonObject(msg);
                // sysid sign timestamp v rps
                String rps = jsonObject.optString("RPS");
                String bytes = new String(HexUtils.hexToBytes(rps), "GBK");
                StringBuffer query = new StringBuffer();
                query.append("?sysid=").append(jsonObject.optString("SYSID")).append("&sign=").append(jsonObject.optString("SIGN")).append("&timestamp=").append(jsonObject.optString("TIME")).append("&v=").append(jsonObject.optString("V")).append
                        ("&rps=").append(bytes);
                result = query.toString();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 构建支付完成js字符串
     */
    private String buildPayFinishScript(String msg) {
        String result = "javascript:awPayCancel()";
        if (!ObjectUtils.isEmpty(msg)) {
            try {
                JsonObject jsonObject = new JsonObject(msg);
                // sysid sign timestamp v rps
                String rps = jsonObject.optString("RPS");
                String bytes = new String(HexUtils.hexToBytes(rps), "GBK");
                StringBuffer query = new StringBuffer();
                query.append("javascript:awPayFinish('").append(jsonObject.optString("SYSID")).append("', '").append(jsonObject.optString("TIME")).append("', '").append(jsonObject.optString("V")).append("', '").append(bytes).append("', '").append
                        (jsonObject.optString("SIGN")).append("')");
                result = query.toString();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 转义拼入js字符串参数的内容
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events with fewer than three values are ignored, so the stored reading never mixes axes
        // from different events.
        if (sensorEvent != null && sensorEvent.values != null && sensorEvent.values.length >= 3) {
            gyroX = sensorEvent.values[0];
            gyroY = sensorEvent.values[1];
            gyroZ = sensorEvent.values[2];

            // Only a page opened with this exact sysid extra reacts to a shake. A rate above 5 on
            // any axis, in the gyroscope's radians per second, counts as a shake, and each such
            // event calls awGetDoorKey, so one shake can send several calls.
            if (getIntent() != null && "008310107420117".equals(getIntent().getStringExtra("sysid")) && (Math.abs(gyroX) > 5 || Math.abs(gyroY) > 5 || Math.abs(gyroZ) > 5)) {
                showToast("摇一摇", Toast.LENGTH_SHORT);
                webView.loadUrl("javascript:awGetDoorKey()");
            }

        }
    }

    /**
     * js接口
     */
    class InJavaScript {
        /**
         * 地方版及商城支付
         */
        @JavascriptInterface
        public void awPay(final String sysid, final String timestamp, final String v, final String req, final String sign) {
            // Logs every argument, then hands the order to doExternalPay on the UI thread, the
            // same path an intercepted orderInfo URL takes.
            Logger.warn(TAG, "支付调用：sysid=[" + sysid + "] timestamp=[" + timestamp + "] v=[" + v + "] req=[" + req + "] sign=[" + sign + "]");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doExternalPay(sysid, timestamp, v, req, sign);
                }
            });
        }

        @JavascriptInterface
        public void awShare(final String title, final String msg, final String url, final String icon_url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareHelper.setContentWithImage(title, msg, url, icon_url);
                    shareHelper.showShareBoardWithSms();
                    shareHelper.setShareListener(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            Toast.makeText(activity, share_media + " 分享开始", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            String response = "javascript:awShareForResult('ok', '分享成功')";
                            Logger.info(TAG, "分享回调js--->" + response);
                            webView.loadUrl(response);
                            Logger.debug("plat", "platform" + share_media);
                            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                                Toast.makeText(activity, share_media + " 收藏成功啦", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            Toast.makeText(activity, share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
                            String response = "javascript:awShareForResult('error', '分享失败')";
                            Logger.info(TAG, "分享回调js--->" + response);
                            webView.loadUrl(response);
                            if (throwable != null) {
                                Logger.debug("throw", "throw:" + throwable.getMessage());
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            String response = "javascript:awShareForResult('error', '分享取消')";
                            Logger.info(TAG, "分享回调js--->" + response);
                            webView.loadUrl(response);
                            Toast.makeText(activity, share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }

        @JavascriptInterface
        public void awJYHPay(String ywlx, String uname, String phone, String sex, String age) {
            JsonObject jo = new JsonObject();
            jo.put("name", uname);
            jo.put("phoneNo", phone);
            jo.put("gender", sex);
            jo.put("age", age);
            createOrder(ywlx, jo.toString());
        }

        /**
         * js调用，跳转微信
         */
        @JavascriptInterface
        public void awJumpWX(String publicNo) {
            Logger.info(TAG, "公众号为--->" + publicNo);
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("publicNo", publicNo);
            clipboardManager.setPrimaryClip(clipData);
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        }

        /**
         * js调用，获取经纬度
         */
        @JavascriptInterface
        public String awLatAndLng() {
            if (ObjectUtils.isEmpty(app.location)) {
                return "";
            } else {
                JsonObject jo = new JsonObject();
                jo.putNumber("lng", app.location.getLongitude());
                jo.putNumber("lat", app.location.getLatitude());
                return jo.toString();
            }
        }

        /**
         * js调用，获取地址详情
         */
        @JavascriptInterface
        public String awAddressDetail() {
            if (ObjectUtils.isEmpty(app.location)) {
                return "";
            } else {
                return app.location.getAddrStr();
            }
        }

        @JavascriptInterface
        public String awGetGyro() {
            JsonObject jo = new JsonObject();
            jo.put("type", "Android");
            jo.putNumber("x", gyroX);
            jo.putNumber("y", gyroY);
            jo.putNumber("z", gyroZ);
            return jo.toString();
        }

        @JavascriptInterface
        public void awScanQR(String sysid) {
            if (ObjectUtils.isEmpty(sysid)) {
                showShortToast("机构号不能为空");
            } else {
                sysId = sysid;
                IMEMQrcodeCaptureActivity.start(MerchantWebActivity.this, REQUEST_SCAN_QR);
            }
        }

        /**
         * JS调用，退出h5页面
         */
        @JavascriptInterface
        public void awQuit() {
            finish();
        }

        /**
         * JS调用，隐藏当前H5页面原生返回栏
         */
        @JavascriptInterface
        public void awHideTitlebar() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTitlebarView().setVisibility(View.GONE);
                }
            });
        }

        /**
         * JS调用，显示当前H5页面原生返回栏
         */
        @JavascriptInterface
        public void awShowTitlebar() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTitlebarView().setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * JS调用，确认银行卡是否已绑定
         */
        @JavascriptInterface
        public void awHasBackCard(final String cardNumber) {
            if (!ObjectUtils.isEmpty(cardNumber)) {
                Logger.info(TAG, "awHasBackCard cardNo--->" + cardNumber);
                cardNo = cardNumber;
                // 确认是否该卡为登录的人的卡
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryBankCard();
                    }
                });
            }
        }

        /**
         * JS调用：打开网关页面
         */
        @JavascriptInterface
        public void awOpenNGW(final String sysid) {
            // The passed sysid is only checked for emptiness and logged; the page opened always
            // uses the fixed NGW sysid and address, with the login loading type.
            if (!ObjectUtils.isEmpty(sysid)) {
                Logger.info(TAG, "awOpenNGW SYSID--->" + sysid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openLoginPage(activity, AppConstants.NGW_SYSID, AppConstants.NGW_URL, "");
                    }
                });
            }

        }

        /**
         * JS调用：按功能码跳转界面
         */
        @JavascriptInterface
        public void awOpenFunction(final String functionCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The current activity opens the screen mapped to the function code; the
                    // sub-function variant below looks up the mapping for the pair.
                    new FunctionJumper((BaseActivity) activity).openFunctionCode(functionCode);
                }
            });
        }

        /**
         * JS调用，携带二级功能码跳转界面
         */
        @JavascriptInterface
        public void awOpenSubFunction(final String functionCode, final String subFunctionCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new FunctionJumper((BaseActivity) activity).queryFunctionMapping(functionCode, subFunctionCode);
                }
            });
        }


        /**
         * JS:设备型号
         */
        @JavascriptInterface
        public String awDeviceModel() {
            return android.os.Build.MODEL;
        }

        /**
         * JS:系统类型
         */
        @JavascriptInterface
        public String awDeviceSystemType() {
            return "Android";
        }

        /**
         * JS:APP版本号
         */
        @JavascriptInterface
        public String awAppVersion() {
            return DeviceInfo.getVersionName(activity);
        }

        /**
         * 通讯录内容查询
         */
        @JavascriptInterface
        public void awGetAddressBook() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The contacts task answers through phoneBookInfo. The data is escaped because
                    // it is placed inside a single-quoted JavaScript string.
                    new ContactsLoadTask(MerchantWebActivity.this, new ContactsLoadTask.PhoneBookCallback() {
                        @Override
                        public void phoneBookInfo(String data) {
                            webView.loadUrl("javascript:awAddressBookInfo('" + escapeJs(data) + "')");
                        }
                    }).start();
                }
            });

        }

        @JavascriptInterface
        public void awOpenTheDoor(final String keysJson){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    // keysJson must be a JSON array of strings, such as ["k1","k2"], which Gson
                    // turns into the key array given to the door SDK.
                    String[] keys = gson.fromJson(keysJson, String[].class);
                    LLingOpenDoorConfig llingOpenDoorConfig = new LLingOpenDoorConfig(2, keys);
                    LLingDoorManager.getInstance(activity).openDoor(llingOpenDoorConfig, new LLingOpenDoorStateListener(){

                        @Override
                        public void onRunning() {
                            super.onRunning();
                        }

                        @Override
                        public void onOpenSuccess(String mac, String baseMac, int desCode) {
                            super.onOpenSuccess(mac, baseMac, desCode);
                            showResult("开门成功");
                        }

                        @Override
                        public void onOpenFaild(int failState, int errorCode, String mac, String baseMac, String desCode) {
                            // States 2 to 5 show a toast; any other failure state is silent.
                            switch (failState) {
                            case 2:
                                showResult("开门失败");
                                break;
                            case 4:
                                showResult("设备连接失败");
                                break;
                            case 5:
                                showResult("设备未找到");
                                break;
                            case 3:
                                showResult("开门异常");
                                break;

                            default:
                                break;
                            }
                        }

                        @Override
                        public void onFoundDevice(String mac, String baseMac, int desCode) {
                            super.onFoundDevice(mac, baseMac, desCode);
                            showResult("发现设备");
                        }

                        // The SDK reports from its own threads (the scan timer's, Bluetooth's): the toast shows on the UI thread.
                        private void showResult(final String text) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(text, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });

                }
            });

        }

    }

    @Override protected void onResume() {
        // Loads the page only on the first resume after setUpViews. The sensor listener is
        // registered on every resume, at the UI rate.
        super.onResume();
        if (needsInitialLoad) {
            needsInitialLoad = false;
            loadPageByType(getIntent().getIntExtra(MerchantWebActivity.EXTRA_LOADING_TYPE, 0));
        }
        if(sensorManager!=null){
        	sensorManager.registerListener(MerchantWebActivity.this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override protected void onPause() {
        // Unregisters the listener so that no shake reaches the page while the activity is paused.
        super.onPause();
        if(sensorManager!=null){
        	sensorManager.unregisterListener(MerchantWebActivity.this,accelerometer);
        }
    }

    /**
     * Builds the right menu. A transparent background together with outside-touchable lets a tap
     * outside close it. Home, share and my-orders are made visible and wired only for their own
     * page types; close is wired for every page.
     */
    private void setupRightMenu() {
        ColorDrawable dw = new ColorDrawable(0x00000000);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView = inflater.inflate(R.layout.web_right_menu_popu, null);
        rightMenuPopup = new PopupWindow(customView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightMenuPopup.setOutsideTouchable(true);
        rightMenuPopup.setBackgroundDrawable(dw);
        rightMenuPopup.setFocusable(true);
        rightMenuPopup.update();
        if (TYPE_CREDIT_CARD_APPLY == getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0)) {
            customView.findViewById(R.id.btn_go_home).setVisibility(View.VISIBLE);
            customView.findViewById(R.id.btn_go_home).setOnClickListener(this);
        }
        if (TYPE_SHARE_PAGE == getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0)) {
            customView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            customView.findViewById(R.id.btn_share).setOnClickListener(this);
        }
        if (AppConstants.ORDER_MENU_SYSID_1.equals(sysId) || AppConstants.ORDER_MENU_SYSID_2.equals(sysId) || AppConstants.ORDER_MENU_SYSID_3.equals(sysId) || AppConstants.ORDER_MENU_SYSID_4.equals(sysId) || AppConstants.ORDER_MENU_SYSID_5.equals(sysId) || AppConstants.ORDER_MENU_SYSID_6.equals(sysId)
                || AppConstants.ORDER_MENU_SYSID_7.equals(sysId)) {
            customView.findViewById(R.id.btn_my_orders).setVisibility(View.VISIBLE);
            customView.findViewById(R.id.btn_my_orders).setOnClickListener(this);
        }
        customView.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    private LinearLayout photoPopupContent;
    private PopupWindow photoPopup;

    // 显示选择图片弹窗
    protected void showPhotoPopup() {
        photoPopupContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        View parent = getLayoutInflater().inflate(R.layout.activity_merchant_web, null);
        photoPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the image-source popup once. Tapping the backdrop or cancel answers the pending file
     * input with nothing, so the page can ask again. Camera and gallery start their activities and
     * leave the input pending until onActivityResult answers it.
     */
    private void initPhotoPopup() {
        photoPopup = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        photoPopupContent = view.findViewById(R.id.ll_popup);
        photoPopup.setWidth(LayoutParams.MATCH_PARENT);
        photoPopup.setHeight(LayoutParams.WRAP_CONTENT);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);
        photoPopup.setContentView(view);
        RelativeLayout parent = view.findViewById(R.id.parent);
        Button btnCamera = view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                photoPopup.dismiss();
                photoPopupContent.clearAnimation();
                answerFileChooserWithNothing();
            }
        });
        btnCamera.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                openCamera();
                photoPopup.dismiss();
                photoPopupContent.clearAnimation();
            }
        });
        btnPhoto.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                openGallery();
                photoPopup.dismiss();
                photoPopupContent.clearAnimation();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                photoPopup.dismiss();
                photoPopupContent.clearAnimation();
                answerFileChooserWithNothing();
            }
        });
    }

    private void openCamera() {
        TakePhotosActivity.hintsHidden = true;
        Intent intent = new Intent(this, TakePhotosActivity.class);
        // The result arrives under REQUEST_CAMERA, and the picture itself is read from
        // TakePhotosActivity.faceBitmap rather than from the intent.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent getAlbum = new Intent();
        getAlbum.setType("image/*");
        getAlbum.setAction(Intent.ACTION_GET_CONTENT);
        // The result arrives under REQUEST_GALLERY with the picked image's Uri as the intent data.
        startActivityForResult(Intent.createChooser(getAlbum, ""), REQUEST_GALLERY);
    }

    private Uri tempImageUri;

    /**
     * Writes the bitmap as "image" plus the current milliseconds plus ".png" under the DCIM folder
     * of external storage. As a side effect it sets tempImageUri to that file, which the
     * single-Uri paths then pass to the page. The path is returned even if writing failed; PNG is
     * lossless, so the quality 90 has no effect.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
        tempImageUri = Uri.fromFile(imageFile);
        Logger.error(TAG, "保存图片到指定的目录" + imageFile.getAbsolutePath());
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);// 创建文件输出流引用
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);// 存图片到输出流
            fos.flush();// 刷新输出流
            fos.close();// 关闭输出流
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Decodes a reduced image. First it reads only the bounds, then doubles the scale while both
     * halved sides stay at or above 280. Example: for 4000x3000 the scale goes 1, 2, 4, 8 and
     * stops because 4000/8/2 is 250, so the image decodes at 500x375. Any failure returns null.
     */
    private Bitmap decodeSampledBitmap(String mImagePath) {
        Bitmap mBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImagePath, options);
            int scale = 1;
            while ((options.outWidth / scale / 2 >= 280) && (options.outHeight / scale / 2 >= 280)) {
                scale *= 2;
            }
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = scale;
            mBitmap = BitmapFactory.decodeFile(mImagePath, mOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Reads the DATA column of the first row for the Uri. A null cursor returns null, and the
     * caller then falls back to FileUtils2.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (null != cursor) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        return res;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** The page at the same path on this machine when the setting tl.h5.url names a host for the pages. */
    public static String localPage(String url) {
        String host = System.getProperty("tl.h5.url");
        return host == null || url == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * 通过url跳转
     *
     * @param context 环境
     * @param url     网页url
     */
    public static void openWithUrl(Context context, String url) {
        if (!ObjectUtils.isEmpty(url)) {
            Intent intent = new Intent(context, MerchantWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("serverUrl", url);
            bundle.putInt(EXTRA_LOADING_TYPE, TYPE_SCAN_JUMP);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转签名界面
     *
     * @param context   环境
     * @param sysid     机构号
     * @param serverUrl 网页url
     */
    public static void openSignedPage(Context context, String sysid, String serverUrl, String service, String method, String extJson) {
        Intent intent = new Intent(context, MerchantWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sysid", sysid);
        bundle.putString("serverUrl", serverUrl);
        bundle.putString("service", service);
        bundle.putString("method", method);
        bundle.putString("extJson", extJson);
        bundle.putInt(EXTRA_LOADING_TYPE, TYPE_LOGIN_SIGN);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转登录签名界面
     *
     * @param context   环境
     * @param sysid     机构号
     * @param serverUrl 网页url
     */
    public static void openLoginPage(Activity context, String sysid, String serverUrl, String extJson) {
        Intent intent = new Intent(context, MerchantWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sysid", sysid);
        bundle.putString("serverUrl", serverUrl);
        bundle.putString("extJson", extJson);
        bundle.putInt(EXTRA_LOADING_TYPE, TYPE_LOGIN_SIGN);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
