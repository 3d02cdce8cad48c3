/*
 * Shows a payment code for one chosen account as both a barcode and a QR code, keeps the code
 * fresh, and answers server pushes about payments made with it. On setup the screen asks for the
 * user's authentication status and then for the trade rule and usable accounts. It picks an
 * account and requests a first code; after that, a timer asks for a new code every refreshInterval
 * milliseconds. Server replies come back through onSuccess and onFailure, keyed by the tag string
 * given to each ActionResponseHandler, so those strings tie every request to its handler branch.
 * While the screen is in use it subscribes to an MQTT topic whose RS1, RS2 and RS3 messages ask
 * for an SMS code or pay password, start a card payment, or close the flow, and a JPush broadcast
 * with nt 2 opens the result screen. Screen brightness is raised while resumed and restored on
 * pause and destroy.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.coupons.CoupHuiDetailActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantCategoryActivity;
import com.evvinia.tonglianqianbao.adapter.AccountsAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.adapter.bean.CardBin;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupPromotionVo;
import com.evvinia.tonglianqianbao.common.QrCodeGenerator;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCallback;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.PayParams;
import com.evvinia.tonglianqianbao.pay.PayReverseSweepStateActivity;
import com.evvinia.tonglianqianbao.pay.QrStateActivity;
import com.evvinia.tonglianqianbao.push.JPushMessageReceiver;
import com.evvinia.tonglianqianbao.service.MqttManager;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 类描述：付款码
 */
public class PaycodeActivity extends BaseActivity implements View.OnClickListener, QrCodeGenerator.GenerateListener, ApiCallback {
    private static final int TYPE_SMS_VERIFY_TEMP = 0;
    private static final int TYPE_PAY_PASSWORD_TEMP = 1;
    private static final int TYPE_CARD_TEMP = 2;
    private static final String TAG = PaycodeActivity.class.getSimpleName();
    /**
     * TYPE_BARCODE (1) and TYPE_QRCODE (2) are also the SCFS values handed to requestQrcode: 1
     * picks the generateQrcode tag for a first code, 2 the gainqrcode tag for a refresh.
     */
    public static final int TYPE_BARCODE = 1;
    public static final int TYPE_QRCODE = 2;
    public static final int TYPE_CARD_PAY = 3;
    /**
     * 是否需要从新生成付款码
     */
    public static boolean isNeedRefresh = false;
    private AipApplication app;
    private ImageView payQrcodeIv = null;
    private ImageView payBarcodeIv = null;
    private ImageView payCodeIv001 = null;
    private ImageView payCodeIv002 = null;
    private String qrcodeUrl = null;
    private LinearLayout payCodeLl001 = null;
    private LinearLayout payCodeLl002 = null;
    private LinearLayout payCodeLl003 = null;
    private Bitmap barcodeBitmap = null;
    private Bitmap qrcodeBitmap = null;
    private TextView payQrcodeTv = null;
    private TextView payCodeLabel003 = null;
    private TextView payCodeLabel002 = null;
    private LinearLayout payCodeLl004 = null;
    /**
     * At most one timer is kept: startRefreshTimer cancels the previous one before scheduling, and
     * onDestroy cancels the last one.
     */
    private Timer refreshTimer = null;
    /**
     * Every account built from the trade-rule reply, in the order it was added; it backs the
     * account picker and is cleared on each trade-rule reply.
     */
    private List<AccountsInfoVo> accountList = new ArrayList<AccountsInfoVo>();
    /**
     * Set from the authenticationQuery reply. The picker only blocks the wallet balance account
     * when this is non-null with a queue limit below 3, while the automatic choice needs it
     * non-null with a limit of at least 3.
     */
    private AccountStatus authInfo = null;
    /**
     * Built once in initRightMenu and shown below the title bar's right button.
     */
    private PopupWindow rightMenuPopup;
    /**
     * Timer period in milliseconds: 300000 ms is five minutes between refreshed codes.
     */
    private Long refreshInterval = 300000L;
    /**
     * Brightness read in setUpViews before onResume forces it to 255; onPause and onDestroy put
     * this value back.
     */
    private int screenBrightness = 0;
    // 当前选中的账户对象
    private AccountsInfoVo selectedAccount = null;
    /**
     * 支付结果通知接收器
     */
    private PayResultReceiver payResultReceiver = null;
    /**
     * promotionId, storeName, accountType and accountNo come from the launch extras; an empty
     * promotionId leaves XYID out of the code request and keeps the coupon bar logic off.
     */
    private String promotionId = "";
    private String storeName = "";
    /**
     * Replaces the aType of the bank card whose number equals accountNo, and a value of 0 leaves
     * the coupon bar greyed out in showCouponInfo.
     */
    private int accountType = 0;
    private String accountNo = "";
    private LinearLayout couponLayout;
    /**
     * Filled from the promotion detail reply and read by showCouponInfo.
     */
    private CoupPromotionVo couponPromotion;
    private List<AccountsInfoVo> availableAccounts = new ArrayList<AccountsInfoVo>();//可用账户列表
    /**
     * cardBinList, bankId and bankCardType hold the promotion's card rules; isCouponUsable reads
     * whichever set cardBinType selects.
     */
    private List<CardBin> cardBinList = new ArrayList<CardBin>();
    private String bankId = "";
    private String bankCardType = "";
    private int cardBinType = 0;//优惠券使用条件类型：0全部， 1银行+银行卡类型，2银行卡区间列表
    /**
     * The last push passed to handlePushMessage; after a reverse_sweep_check reply with a
     * non-empty JYJG it is fed back into handlePushMessage.
     */
    private JsonObject pendingMessage;

    /**
     * 处理Mqtt推送消息
     */
    private Handler messageHandler = new Handler() {
        // Runs on the main thread, where this Handler was created with the activity, so the
        // dialogs and controllers started here never run on the MQTT callback thread. The to
        // value, the order number, is carried into every reply.
        public void handleMessage(Message message) {
            final String to = message.getData().getString("to");
            switch (message.what) {
                // What 1 comes from an RS1 push with ct 1: ask for the SMS code, then send it with
                // the send sequence seq through sendSmsReverseSweep.
                case 1: {
                    String mb = message.getData().getString("mb");
                    if (ObjectUtils.isEmpty(mb)) {
                        mb = "130****0000";
                    }
                    final String seq = message.getData().getString("seq");
                    PayController.showSharedSmsVerifyDialog(PaycodeActivity.this, mb, new PayController.InputListener() {
                        @Override
                        public void onInput(String text) {
                            sendSmsReverseSweep(1, to, text, seq);
                        }
                    }, new PayController.ActionListener() {
                        @Override
                        public void onAction() {
                        }
                    });
                    break;
                }
                // What 2 comes from RS1 with ct 2: ask for the pay password for the pushed amount
                // and send it as operation type 2, which reverseSweepCheck encrypts.
                case 2: {
                    PayController payController = new PayController(PaycodeActivity.this);
                    String money = message.getData().getString("money");
                    payController.showPayPasswordDialogForAmount(ObjectUtils.isEmpty(money) ? "120000" : money, new PayController.InputListener() {
                        @Override
                        public void onInput(String text) {
                            reverseSweepCheck(2, to, text);
                        }
                    });
                    break;
                }
                // What 3 comes from RS2: start a payment through PayCodeController and, on
                // success, report operation type 4 with the value S.
                case 3: {
                    PayCodeController payCodeController = new PayCodeController(PaycodeActivity.this, new PayCallback() {
                        @Override
                        public void onPaySuccess() {
                            reverseSweepCheck(4, to, "S");
                        }

                        @Override
                        public void onPayFailure() {

                        }
                    });

                    String rs2ct = message.getData().getString("rs2ct");
                    String rs2nt = message.getData().getString("rs2nt");
                    String rs2vn = message.getData().getString("rs2vn");
                    String rs2fn = message.getData().getString("rs2fn");
                    // vn and fn must hold decimal digits; Long.parseLong throws
                    // NumberFormatException otherwise, an empty string included.
                    PayParams params = new PayParams(rs2ct, rs2nt, Long.parseLong(rs2vn), Long.parseLong(rs2fn));
                    payCodeController.startPay(params);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 强制刷新付款码handler
     */
    final Handler refreshHandler = new Handler() {

        // Receives what 1 from the timer task, which runs on the Timer's own thread, and calls
        // refreshPaycode here on the main thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    refreshPaycode();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reused on every barcode tap; setRotate replaces whatever the matrix held with a 90 degree
     * rotation.
     */
    private Matrix rotateMatrix = new Matrix();

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_pay_code, 3);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish() {
    }

    @Override
    public void setUpViews() {
        // With launch extras, as startWithPromotion sets them, the promotion detail is queried and
        // the store name becomes the title.
        if (getIntent().getExtras() != null) {
            promotionId = getIntent().getExtras().getString("promotion_id");
            accountType = getIntent().getExtras().getInt("aType", 0);
            storeName = getIntent().getExtras().getString("store_name");
            accountNo = getIntent().getExtras().getString("accountNo");
            queryPromotionDetail();
            getTitlebarView().setTitle(storeName);
        } else {
            getTitlebarView().setTitle(R.string.paycode_title);
        }

        // FLAG_SECURE keeps the window, and so the payment code, out of screenshots and non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        app = (AipApplication) getApplication();
        Button btnRight = getTitlebarView().getRightBtn();
        btnRight.setBackgroundResource(R.drawable.btn_web_right);
        android.widget.RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) btnRight
                .getLayoutParams();
        // Makes the right button a square of 45 scaled units with a right margin of 10.
        param.width = param.height = CommonUtils.scaleDimension(activity, 45.0F);
        param.setMargins(0, 0, CommonUtils.scaleDimension(activity, 10.0F), 0);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        initRightMenu();

        screenBrightness = CommonUtils.getScreenBrightness(this);

        payBarcodeIv = findViewById(R.id.pay_barcode_iv);
        payQrcodeIv = findViewById(R.id.pay_qrcode_iv);
        payCodeIv001 = findViewById(R.id.pay_code_iv_001);
        payCodeIv002 = findViewById(R.id.pay_code_iv_002);
        payCodeLl001 = findViewById(R.id.pay_code_ll_001);
        payCodeLl002 = findViewById(R.id.pay_code_ll_002);
        payCodeLl003 = findViewById(R.id.pay_code_ll_003);
        payCodeLl004 = findViewById(R.id.pay_code_ll_004);
        couponLayout = findViewById(R.id.ll_bottom_coup);
        couponLayout.setOnClickListener(this);
        payBarcodeIv.setOnClickListener(this);
        payQrcodeIv.setOnClickListener(this);
        payCodeIv001.setOnClickListener(this);
        payCodeIv002.setOnClickListener(this);
        payQrcodeTv = findViewById(R.id.pay_qrcode_tv);
        payQrcodeTv.setOnClickListener(this);
        payCodeLabel003 = findViewById(R.id.pay_code_label_003);
        payCodeLabel003.setOnClickListener(this);
        payCodeLabel002 = findViewById(R.id.pay_code_label_002);
        // The loading dialog stays up through the authentication, trade-rule and first-code
        // requests. It is dismissed when no account can be chosen, when generateQrcode succeeds,
        // or on any failure.
        showLoadingDialog();
        // Starts the chain: the authenticationQuery reply calls queryTradeRule, whose reply
        // chooses the account and calls requestQrcode(TYPE_BARCODE). isNeedRefresh is cleared
        // right after this so that the onResume following setup does not call requestQrcode, which
        // dereferences selectedAccount, before an account exists.
        queryAuthentication();
        // 刷新标志位复位
        isNeedRefresh = false;
        // 注册广播
        payResultReceiver = new PayResultReceiver();
        // The receiver listens for the JPush pay-code action and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(JPushMessageReceiver.PAY_CODE_ACTION);
        registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * 对推送消息的回复接口
     */
    private void reverseSweepCheck(int type, String to, String val) {
        // TLDD carries the order number and CZLX the operation type, and the switch picks the
        // field for val. Type 1 puts it under DXMA, type 2 under ZFMM after encryption, type 4
        // under YZJG, and type 3 sends no value field at all.
        JsonObject jo = new JsonObject();
        jo.putString("TLDD", to);/*订单号*/
        jo.putInt("CZLX", type);/*操作类型*/
        String fieldName = null;
        String pinkey = null;
        switch (type) {
            case 1:
                fieldName = "DXMA";
                break;
            case 2:
                fieldName = "ZFMM";
                try {
                    // The first element of the encryption result goes out separately as the pin
                    // key argument, and the second replaces val.
                    String[] data = PinCrypto.encryptPin(val, "0000000000000000");
                    pinkey = data[0];
                    val = data[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The encrypted value is wrapped in fixed markers before it is placed under ZFMM.
                val = "_CKB2_" + val + "_0000000000000000";
                break;
            case 3:
                break;
            case 4:
                fieldName = "YZJG";
                break;

            default:
                break;
        }
        if (!ObjectUtils.isEmpty(fieldName)) {
            jo.putString(fieldName, val);
        }
        // pinkey stays null for every type except 2; the reply reaches onSuccess or onFailure
        // under reverse_sweep_check.
        WalletApi.checkReverseSweep(activity, pinkey, jo,
                new ActionResponseHandler(this, "reverse_sweep_check"));
    }

    /**
     * 对推送消息的回复接口
     */
    private void sendSmsReverseSweep(int type, String to, String smsCode, String seq) {
        // Sends the SMS code together with its send sequence FSLS; unlike reverseSweepCheck, no
        // pin key is passed.
        JsonObject jo = new JsonObject();
        jo.putString("TLDD", to);/*订单号*/
        jo.putInt("CZLX", type);/*操作类型*/
        jo.putString("DXMA", smsCode);
        jo.putString("FSLS", seq);/*发送流水*/
        WalletApi.checkReverseSweep(activity, null, jo,
                new ActionResponseHandler(this, "reverse_sweep_check"));
    }

    /**
     * 查询优惠活动详情
     */
    private void queryPromotionDetail() {
        // The reply arrives under the same tag string as given here; a non-empty reply shows the
        // coupon bar and then triggers queryPromotionCardBins.
        JsonObject jo = new JsonObject();
        jo.putString("promotion_id", promotionId);
        WalletApi.getPromotionDetail(activity, jo, new ActionResponseHandler(this, "查询优惠活动详情"));
    }

    /**
     * 查询优惠活动支持的cardBin列表
     */
    private void queryPromotionCardBins() {
        // The reply sets cardBinType and the bank or card-range rules that isCouponUsable checks
        // after each refresh.
        JsonObject jo = new JsonObject();
        jo.putString("promotion_id", promotionId);
        WalletApi.getPromotionCardBins(activity, jo, new ActionResponseHandler(this, "查询优惠活动支持的cardBin列表"));
    }

    /**
     * 查询交易规则及可用账户
     */
    private void queryTradeRule() {
        // Asks for the trade rule and the account list; the merchant number comes from the app
        // constants in the test environment and is a fixed value otherwise.
        JsonObject jo = new JsonObject();
        jo.putString("YHBH", app.constants.userId);
        jo.putString("YWLX", "05");
        jo.putString("YWZL", "0527");
        jo.putString("SHBH", AppConstants.Environment2.IS_TEST ? app.constants.merchantId : "008310141310007");
        jo.putString("DDLX", "2");
        WalletApi.getTradeRule(activity, jo, new ActionResponseHandler(this, "getTradeRule"));
    }

    /**
     * 调用账户鉴权接口
     */
    private void queryAuthentication() {
        // The reply builds authInfo and then calls queryTradeRule, so the trade rule is requested
        // only after authentication succeeds.
        JsonObject jo = new JsonObject();
        jo.putString("YHBH", app.constants.userId);
        WalletApi.authenticationQuery(activity, jo, new ActionResponseHandler(this, "authenticationQuery"));
    }

    /**
     * 获取付款码接口
     *
     * @param saveCode SCFS字段值：1首次生成，2定时刷新
     */
    private void requestQrcode(int saveCode) {
        // Needs selectedAccount to be set, since its number and type fill ZFKH and ZFFS. The tag
        // follows saveCode: 1 maps to generateQrcode and any other value to gainqrcode.
        JsonObject jo = new JsonObject();
        jo.putString("YHBH", app.constants.userId);
        jo.putInt("SCFS", saveCode);
        jo.putString("DDLX", "2");
        jo.putString("YWLX", "05");
        jo.putString("YWZL", "0527");
        jo.putString("ZFKH", selectedAccount.getAccountNo());
        jo.putInt("SMFS", 2);
        if (!ObjectUtils.isEmpty(promotionId)) {
            jo.putString("XYID", promotionId);
        }
        jo = putPayTypeParams(jo, selectedAccount.getaType());
        WalletApi.getPayCode(activity, jo, new ActionResponseHandler(this, saveCode == 1 ? "generateQrcode" : "gainqrcode"));
        // Remembers the account as type followed by number; for example, type 4 with number 1234
        // gives 41234. The trade-rule reply compares this key to prefer the last used account.
        CacheUtils.putString("paycodeHistoryAccount", selectedAccount.getaType() + selectedAccount.getAccountNo());
    }

    /**
     * 为不同支付渠道添加ZFKH和ZFFS的参数
     *
     * @param jo    json对象
     * @param aType 账户类型
     * @return json对象
     */
    private JsonObject putPayTypeParams(JsonObject jo, int aType) {
        // Maps account type to the ZFFS payment method; for example, type 12 gives 94, and an
        // unlisted type falls back to 17 like type 1. For types 3, 4, 5, 7 and 8, ZFKH is written
        // again from the selectedAccount field, not from a parameter.
        switch (aType) {
            case 1:/*账户类型 1.钱包余额*/
                jo.putInt("ZFFS", 17);
                break;
            case 2:
                jo.putInt("ZFFS", 18);
                break;
            case 12:
                jo.putInt("ZFFS", 94);
                break;
            case 3:
                jo.putInt("ZFFS", 96);
                jo.putString("ZFKH", selectedAccount.getAccountNo());
                break;
            case 4:
                jo.putInt("ZFFS", 12);
                jo.putString("ZFKH", selectedAccount.getAccountNo());
                break;
            case 5:
                jo.putInt("ZFFS", 99);
                jo.putString("ZFKH", selectedAccount.getAccountNo());
                break;
            case 7:
                jo.putInt("ZFFS", 97);
                jo.putString("ZFKH", selectedAccount.getAccountNo());
                break;
            case 8:
                jo.putInt("ZFFS", 98);
                jo.putString("ZFKH", selectedAccount.getAccountNo());
                break;
            default:
                jo.putInt("ZFFS", 17);
                break;
        }
        return jo;
    }

    /**
     * 执行强制刷新
     */
    private void refreshPaycode() {
        // With no account chosen yet a tick does nothing; otherwise a refresh code is requested
        // and answered under gainqrcode.
        if (selectedAccount == null) {

        } else {
            try {
                requestQrcode(TYPE_QRCODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @desc 生成一维与二维码
     */
    private void showPaycodeImages(String qrcode) {
        // Recycles the previous barcode and QR bitmaps before asking for new ones, which arrive in
        // onBitmapsGenerated or onGenerateFailure.
        if (barcodeBitmap != null) {
            if (!barcodeBitmap.isRecycled()) {
                barcodeBitmap.recycle();// 回收图片所占的内存
                Logger.d(TAG, "free bitmap001");
            }
        }
        if (qrcodeBitmap != null) {
            if (!qrcodeBitmap.isRecycled()) {
                qrcodeBitmap.recycle();// 回收图片所占的内存
                Logger.d(TAG, "free bitmap002");
            }
        }
        barcodeBitmap = null;
        qrcodeBitmap = null;
        System.gc();
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator(PaycodeActivity.this);
        qrCodeGenerator.setGenerateListener(PaycodeActivity.this);
        qrCodeGenerator.generate(qrcode, PaycodeActivity.this);
    }

    /**
     * @desc 启动强制刷新预备任务
     */
    private void startRefreshTimer(Long refreshInterval) {
        // The argument is only the first delay; the period is always the refreshInterval field. So
        // startRefreshTimer(10L) refreshes after 10 ms and then every 300000 ms.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // A daemon timer thread does not keep the process alive; its task posts to refreshHandler
        // because it runs off the main thread.
        refreshTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                refreshHandler.sendMessage(message);
            }
        };
        refreshTimer.schedule(task, refreshInterval, this.refreshInterval);
    }

    @Override
    public void onClick(View v) {
        // Barcode tap: hide the normal panels and show a 90 degree rotated copy of barcodeBitmap
        // in payCodeIv001 on payCodeLl002; barcodeBitmap must already exist.
        if (v.getId() == R.id.pay_barcode_iv) {
            payCodeLl001.setVisibility(View.GONE);
            payCodeLl003.setVisibility(View.GONE);
            payCodeLl004.setVisibility(View.GONE);
            rotateMatrix.setRotate(90f);
            Bitmap rotateBitmap = Bitmap.createBitmap(barcodeBitmap, 0, 0,
                    barcodeBitmap.getWidth(), barcodeBitmap.getHeight(),
                    rotateMatrix, true);
            payCodeIv001.setImageBitmap(rotateBitmap);
            payCodeLl002.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.pay_qrcode_iv) {
            payCodeLl001.setVisibility(View.GONE);
            payCodeLl002.setVisibility(View.GONE);
            payCodeIv002.setImageBitmap(qrcodeBitmap);
            payCodeLl004.setVisibility(View.GONE);
            payCodeLl003.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.pay_code_iv_001 || v.getId() == R.id.pay_code_iv_002) {
            payCodeLl002.setVisibility(View.GONE);
            payCodeLl003.setVisibility(View.GONE);
            payCodeLl004.setVisibility(View.VISIBLE);
            payCodeLl001.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.pay_qrcode_tv) {
            // Manual refresh: a new code about 10 ms later, after which the five-minute schedule
            // continues.
            startRefreshTimer(10L);
        } else if (v.getId() == R.id.pay_code_label_003) {
            // Account picker over accountList; createRightMenuPopup dims the window until the
            // popup is dismissed.
            final AccountsAdapter listAdapter = new AccountsAdapter(this, accountList);
            LinearLayout selectllView = (LinearLayout) LayoutInflater.from(activity).inflate(
                    R.layout.activity_pay_code_select, null);
            ListView listView = (ListView) selectllView
                    .findViewById(R.id.default_select_listview);
            listView.setAdapter(listAdapter);
            final PopupWindow popupWindow = createRightMenuPopup(selectllView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    AccountsInfoVo account = accountList.get(position);
                    // Tapping the account that is already selected does nothing and leaves the
                    // popup open.
                    if (account.isSelected()) {
                        return;
                    }
                    // The wallet balance account must exist and, when authInfo is known, have a
                    // queue limit of at least 3; otherwise a message or a prompt to the
                    // authentication screen is shown.
                    if (1 == account.getaType()) {/*钱包余额账户*/
                        if (!account.isExits()) {
                            CustomDialog.showMessage(activity, "钱包余额 尚未开通");
                            return;
                        } else if (authInfo != null && authInfo.getQueueLimit() < 3) {
                            CustomDialog checkDialog = new CustomDialog(activity);
                            checkDialog.showDoubleButtonWithTitles("", "", "账户未达到实名认证要求，请完成高级认证后使用钱包余额", "取消",
                                    "去认证", new CustomDialog.DoubleButtonListener() {
                                @Override
                                public void onRightBtnListener() {
                                    startActivity3(MyAuthenticationRevisionActivity.class,
                                            true);
                                }

                                @Override
                                public void onLeftBtnListener() {
                                }
                            });
                            return;
                        }
                    } else if (!account.isAvailableState() || (4 == account.getaType() && account.isSmsPayVerify())) { /*无效状态的账户*/
                        return;
                    }
                    // Clears every flag first so that exactly one account ends up marked selected.
                    int length = accountList.size();
                    for (int iiii = 0; iiii < length; iiii++) {
                        AccountsInfoVo acct = accountList.get(iiii);
                        acct.setSelected(false);
                    }
                    accountList.get(position).setSelected(true);
                    selectedAccount = accountList.get(position);
                    listAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                    String accountLable = "";
                    // Types 1, 2 and 5 show only their label; others add the number without
                    // spaces, so label X with number 1234 5678 gives X (12345678).
                    if (selectedAccount.getaType() != 1) {
                        if (selectedAccount.getaType() != 2
                                && selectedAccount.getaType() != 5) {
                            accountLable = selectedAccount.getLable() + " ("
                                    + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo())
                                    + ")";
                        } else {
                            accountLable = selectedAccount.getLable();
                        }
                    } else {
                        accountLable = selectedAccount.getLable();
                    }
                    payCodeLabel002.setText(accountLable);
                    // Requests a code for the newly chosen account about 10 ms later.
                    startRefreshTimer(10L);
                }
            });
            popupWindow.showAtLocation(this.getTitlebarView(), Gravity.BOTTOM,
                    0, 0);
        } else if (v.getId() == R.id.btn_right) {
            // Offsets of -41 and -1 scaled units place the menu just under the button.
            rightMenuPopup.showAsDropDown(v, CommonUtils.scaleDimension(activity, -41.0F), CommonUtils.scaleDimension(activity, -1.0F));
        } else if (v.getId() == R.id.btn_setting) {
            rightMenuPopup.dismiss();
            startActivity2(PayCodeSettingActivity.class);
        } else if (v.getId() == R.id.btn_use_book) {
            rightMenuPopup.dismiss();
            AgreementH5Activity.startAgreement(activity, AgreementH5Activity.PAYCODE_USEBOOK);
        } else if (v.getId() == R.id.btn_merchant_info) {
            rightMenuPopup.dismiss();
            // The cached isCityLocated flag decides between going straight to the category screen,
            // with needReload set, or to the merchant screen first.
            if (CacheUtils.getBoolean("isCityLocated")) {
                //如果定位过则直接进入商圈分类界面
                PayCodeMerchantCategoryActivity.needReload = true;
                startActivity2(PayCodeMerchantCategoryActivity.class);
            } else {
                startActivity2(PayCodeMerchantActivity.class);
            }
        } else if (v.getId() == R.id.ll_bottom_coup) {
            // The detail screen gets a store object built from an empty JSON object with only the
            // store name set.
            CoupMerchantStoreVo coupStore = new CoupMerchantStoreVo(new JsonObject());
            coupStore.setStore_name(storeName);
            CoupHuiDetailActivity.launch(activity, promotionId, coupStore);
        }
    }

    @Override
    public void onBitmapsGenerated(Bitmap[] bitmaps) {
        // bitmaps[0] is the barcode and bitmaps[1] the QR code; both must be non-null to be shown,
        // otherwise a retry toast appears.
        if (bitmaps == null || bitmaps.length <= 0) {
            Toast.makeText(activity, "付款码生成异常，请刷新重试", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        barcodeBitmap = bitmaps[0];
        qrcodeBitmap = bitmaps[1];
        if (barcodeBitmap != null && qrcodeBitmap != null) {
            payBarcodeIv.setImageBitmap(barcodeBitmap);
            payQrcodeIv.setImageBitmap(qrcodeBitmap);
            // The array slots are cleared once the fields and image views hold the new bitmaps.
            bitmaps[0] = null;
            bitmaps[1] = null;
            return;
        }

        Toast.makeText(activity, "付款码生成异常，请刷新重试", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onGenerateFailure() {
        CustomDialog.showMessage(activity, "二维码生成失败");
    }


    @Override
    protected void onDestroy() {
        // Undoes setup: the receiver, the refresh timer, the brightness and the bitmaps, then the
        // MQTT subscription on the topic connected in onResume.
        unregisterReceiver(payResultReceiver);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        CommonUtils.setScreenBrightness(screenBrightness, activity);
        CommonUtils.setWindowBrightness(screenBrightness, activity);
        if (barcodeBitmap != null) {
            if (!barcodeBitmap.isRecycled()) {
                barcodeBitmap.recycle();// 回收图片所占的内存
                Logger.d(TAG, "free bitmap001");
            }
        }
        if (qrcodeBitmap != null) {
            if (!qrcodeBitmap.isRecycled()) {
                qrcodeBitmap.recycle();// 回收图片所占的内存
                Logger.d(TAG, "free bitmap002");
            }
        }
        barcodeBitmap = null;
        qrcodeBitmap = null;
        MqttManager.getInstance(this).unsubscribeAndDisconnect(app.constants.mqttTopic);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the brightness saved in setUpViews; onResume raises it again.
        CommonUtils.setScreenBrightness(screenBrightness, activity);
        CommonUtils.setWindowBrightness(screenBrightness, activity);
        Logger.log("mqtt", "paycode onpause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("mqtt", "paycode onstop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 255 is the top of the 0 to 255 brightness range, held while the code is on screen.
        CommonUtils.setScreenBrightness(255, activity);
        CommonUtils.setWindowBrightness(255, activity);
        // isNeedRefresh is public and static, so another class can ask for a new first code on
        // return; it is cleared before the request, which is answered under generateQrcode.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            requestQrcode(TYPE_BARCODE);
        }

        // 订阅MQTT
        Logger.log("mqtt", "paycode onresume");
        MqttManager mqttManager = MqttManager.getInstance(this);
        try {
            // Connects on every resume, while in the shown code only onDestroy unsubscribes, so
            // pushes keep arriving while paused or stopped.
            mqttManager.connect(app, app.constants.mqttTopic,
                    new MqttCallback() {

                        @Override
                        public void connectionLost(Throwable cause) {
                        }

                        @Override
                        public void messageArrived(String topic, MqttMessage mqttMessage) {
                            try {
                                // The payload bytes are decoded with the platform default charset
                                // and parsed as JSON; parse errors are printed and the message is
                                // dropped.
                                JsonObject jsonData = new JsonObject(new String(mqttMessage.getPayload()));
                                handlePushMessage(jsonData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                        }
                    });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理推送消息
     *
     * @param jsonData
     */

    private void handlePushMessage(JsonObject jsonData) {
        // 记录收到的消息体，校验成功后继续原先的操作
        pendingMessage = jsonData;
        // nt selects the kind: RS1 with ct 1 or 2 maps to what 1 or 2, RS2 to what 3, and RS3
        // refreshes the code and opens the state screen without posting anything. A missing or
        // other nt, or RS1 with another ct, still posts a message with what 0, which
        // messageHandler ignores.
        String nt = jsonData.optString("nt");
        Message message = new Message();
        if (!ObjectUtils.isEmpty(nt)) {
            if (nt.equals("RS1")) {//RS1:反扫验证信息推送，根据拿到的参数展示不同的界面
                String ct = jsonData.optString("ct");
                String to = jsonData.optString("to");
                if (!ObjectUtils.isEmpty(ct)) {
                    if (ct.equals("1")) {//1，短信验证
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        String mb = jsonData.optString("mb");
                        String seq = jsonData.optString("seq");
                        bundle.putString("to", to);
                        bundle.putString("mb", mb);
                        bundle.putString("seq", seq);
                        message.setData(bundle);
                    } else if (ct.equals("2")) {//2，支付密码验证
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        String amt = jsonData.optString("amt");
                        bundle.putString("to", to);
                        bundle.putString("money", amt);
                        message.setData(bundle);
                    }
                }
            } else if (nt.equals("RS2")) {
                message.what = 3;
                String ct = jsonData.optString("ct");
                String rl = jsonData.optString("rl");
                String vn = jsonData.optString("vn");
                String fn = jsonData.optString("fn");
                Bundle bundle = new Bundle();
                bundle.putString("rs2ct", ct);
                bundle.putString("rs2nt", rl);
                bundle.putString("rs2vn", vn);
                bundle.putString("rs2fn", fn);
                bundle.putString("to", jsonData.optString("to"));
                message.setData(bundle);
            } else if (nt.equals("RS3")) {
                message = null;
                refreshPaycode();
                PayReverseSweepStateActivity.start(activity, jsonData.toString());
            }
        }
        if (message != null) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * 类描述：接收支付结果推送广播
     */
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (JPushMessageReceiver.PAY_CODE_ACTION.equals(intent.getAction())) {
                // 接收到的极光的extra数据
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Only the JPush extra JSON is read; parse errors are swallowed and the screen
                // stays as it is.
                if (!ObjectUtils.isEmpty(extra)) {
                    try {
                        JsonObject jo = new JsonObject(extra);
                        // Only nt 2 is handled. The discount is om minus pm, so 1000 and 800 give
                        // 200 and mark a promotion, while equal amounts give 0 and none. The
                        // result screen then opens and this screen finishes.
                        if (!ObjectUtils.isEmptyJson(jo) && jo.optInt("nt") == 2) {
                            String mn = jo.optString("mn");
                            Long om = jo.optLong("om");// 订单金额
                            Long pm = jo.optLong("pm");// 实际支付金额
                            Long sm = jo.optLong("sm");
                            String pa = jo.optString("pa");
                            String t = jo.optString("t");

                            // 如果订单金额和实际支付金额是相等的情况下，那么优惠金额为0
                            long disAmount = 0;
                            boolean isPromotion = true;
                            disAmount = om - pm;
                            isPromotion = disAmount == 0 ? false : true;

                            String msg = jo.optString("msg");

                            QrStateActivity.start(activity, "10007", "1", mn,
                                    disAmount, pm, isPromotion, msg, t, pa, sm);
                            finish();
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    private PopupWindow createRightMenuPopup(View menuView) {
        ColorDrawable dw = new ColorDrawable(0);
        PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置按钮关闭同时，为popuWindow设置背景图片，■■■这样才能促使popuWindow触屏消失
        popupWindow.setBackgroundDrawable(dw);
        // 设置点击popuWindow外屏幕其它地方同样有效关闭
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // make the pop menu has focus
        popupWindow.setFocusable(true);
        popupWindow.update();
        // The window is dimmed as soon as the popup is built, before it is shown, and the dismiss
        // listener restores full opacity.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        return popupWindow;
    }

    @Override
    public void onSuccess(JsonObject response, String url) {
        // The chain runs authenticationQuery, getTradeRule, generateQrcode, then gainqrcode on
        // every refresh, with the two promotion queries running alongside.
        if ("authenticationQuery".equals(url)) {
            authInfo = new AccountStatus(response);
            queryTradeRule();
        } else if ("getTradeRule".equals(url)) {
            // Both lists are rebuilt from ZHXX; an empty ZHXX asks the user to add an account.
            accountList.clear();
            availableAccounts.clear();
            JsonObject accountCategory = response.optJsonObject("ZHXX");
            if (ObjectUtils.isEmptyJson(accountCategory)) {
                CustomDialog dialog = new CustomDialog(activity);
                dialog.showSingleButton("", "", "无可用账户或银行卡，请添加", "确定", new CustomDialog.SingleButtonListener() {
                    @Override
                    public void onOkListener() {
                        startActivity3(AddAccountActivity.class, true);
                    }
                });
            } else {
                // Each category sets selectedAccount to its first available account if none is
                // chosen yet. A match with the remembered history key, or for bank cards with the
                // launch accountNo, replaces it. Because later assignments win, a history match in
                // a later category replaces an earlier choice.
                String paycodeHistoryAccount = CacheUtils.getString("paycodeHistoryAccount", "");

                JsonArray bankArray = accountCategory.optJsonArray("BANKCARD");
                AccountsInfoVo account = null;
                if (bankArray != null && bankArray.length() > 0) {
                    for (int i = 0; i < bankArray.length(); i++) {
                        JsonObject item = bankArray.getObject(i);
                        account = new AccountsInfoVo(0, item.optString("YHMC"));
                        account.setBankcard(item);
                        accountList.add(account);
                        // Only bank cards without SMS pay verification go into availableAccounts
                        // or may become the default.
                        if (!account.isSmsPayVerify()) {
                            availableAccounts.add(account);
                        }
                        //优先选中有效账户
                        if (selectedAccount == null && account.isAvailableState()) {
                            if (!account.isSmsPayVerify()) {
                                selectedAccount = account;
                            }
                        }
                        //指定的账户，其次上次使用的账户
                        if (!ObjectUtils.isEmpty(accountNo) && accountNo.equals(account.getAccountNo())) {
                            selectedAccount = account;
                            selectedAccount.setaType(accountType);
                        } else if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                            if (account.isAvailableState()) {
                                if (!account.isSmsPayVerify()) {

                                    selectedAccount = account;
                                }

                            }
                        }
                    }
                }

                JsonObject pinga = accountCategory.optJsonObject("PINGANGAMES");
                if (!ObjectUtils.isEmptyJson(pinga)) {
                    account = new AccountsInfoVo(0, "平安欢乐值");
                    account.setPinganT(pinga);
                    accountList.add(account);
                    if (selectedAccount == null && account.isAvailableState()) {
                        selectedAccount = account;
                    }
                    if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                        if (account.isAvailableState()) {
                            selectedAccount = account;
                        }
                    }
                }

                JsonArray ykArray = accountCategory.optJsonArray("ALLINPAYCARD");
                if (ykArray != null && ykArray.length() > 0) {
                    for (int j = 0; j < ykArray.length(); j++) {
                        JsonObject item = ykArray.getObject(j);
                        account = new AccountsInfoVo(0, "会员卡");
                        account.setAllinpaycard(item);
                        accountList.add(account);
                        if (selectedAccount == null && account.isAvailableState()) {
                            selectedAccount = account;
                        }
                        if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                            if (account.isAvailableState()) {
                                selectedAccount = account;
                            }
                        }
                    }
                }
                JsonArray stArray = accountCategory.optJsonArray("STCARD");
                if (stArray != null && stArray.length() > 0) {
                    for (int i = 0; i < stArray.length(); i++) {
                        JsonObject item = stArray.getObject(i);
                        account = new AccountsInfoVo(0, "事通卡");
                        account.setShitongcard(item);
                        accountList.add(account);
                        if (selectedAccount == null && account.isAvailableState()) {
                            selectedAccount = account;
                        }
                        if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                            if (account.isAvailableState()) {
                                selectedAccount = account;
                            }
                        }
                    }
                }
                JsonObject heart = accountCategory.optJsonObject("HEALTHYCARD");
                if (!ObjectUtils.isEmptyJson(heart)) {
                    account = new AccountsInfoVo(0, "健康卡");
                    account.setHealthcard(heart);
                    accountList.add(account);
                    if (selectedAccount == null && account.isAvailableState()) {
                        selectedAccount = account;
                    }
                    if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                        if (account.isAvailableState()) {
                            selectedAccount = account;
                        }
                    }
                }

                JsonObject xianjin = accountCategory.optJsonObject("CASH");
                if (!ObjectUtils.isEmptyJson(xianjin)) {
                    account = new AccountsInfoVo(0, "钱包余额");
                    account.setCash(xianjin);
                    accountList.add(account);
                    if (selectedAccount == null && account.isAvailableState()) {
                        // The wallet balance becomes default only if it exists and authInfo
                        // reports a queue limit of at least 3, the same rule the picker applies.
                        if (account.isExits() && authInfo != null && authInfo.getQueueLimit() >= 3) {
                            selectedAccount = account;
                        }
                    }
                    if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                        if (account.isAvailableState() && account.isExits() && authInfo != null && authInfo.getQueueLimit() >= 3) {
                            selectedAccount = account;
                        }
                    }
                }
                JsonObject jifen = accountCategory.optJsonObject("BONUS");
                if (!ObjectUtils.isEmptyJson(jifen)) {
                    account = new AccountsInfoVo(0, "会员积分");
                    account.setBonus(jifen);
                    accountList.add(account);
                    if (selectedAccount == null && account.isAvailableState()) {
                        selectedAccount = account;
                    }
                    if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                        if (account.isAvailableState()) {
                            selectedAccount = account;
                        }
                    }
                }
                JsonObject fulijifen = accountCategory.optJsonObject("FLT");
                if (!ObjectUtils.isEmptyJson(fulijifen)) {
                    account = new AccountsInfoVo(0, "福利积分");
                    account.setFLTBonus(fulijifen);
                    accountList.add(account);
                    if (selectedAccount == null && account.isAvailableState()) {
                        selectedAccount = account;
                    }
                    if (paycodeHistoryAccount.equals(account.getaType() + account.getAccountNo())) {
                        if (account.isAvailableState()) {
                            selectedAccount = account;
                        }
                    }
                }

                // No account qualified, so no code can be requested; the dialog offers
                // authentication or leaves the screen.
                if (selectedAccount == null) {//无可用账户，无法生成付款码
                    dismissLoadingDialog();
                    CustomDialog checkDialog = new CustomDialog(activity);
                    checkDialog.showDoubleButtonWithTitles("", "", "账户未达到实名认证要求，请完成高级认证后使用", "返回",
                            "去认证", new CustomDialog.DoubleButtonListener() {
                        @Override
                        public void onRightBtnListener() {
                            startActivity3(MyAuthenticationRevisionActivity.class,
                                    true);
                        }

                        @Override
                        public void onLeftBtnListener() {
                            finish();
                        }
                    });
                } else {
                    // TYPE_BARCODE (1) asks for a first code, answered under generateQrcode.
                    requestQrcode(TYPE_BARCODE);
                }
            }
        } else if ("generateQrcode".equals(url)) {
            // First code: set the account label, start the five-minute refresh schedule and draw
            // the code from EWMA.
            dismissLoadingDialog();
            String accountLable = "";
            if (selectedAccount.getaType() != 1) {
                if (selectedAccount.getaType() != 2
                        && selectedAccount.getaType() != 5) {
                    accountLable = selectedAccount.getLable() + " ("
                            + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo())
                            + ")";
                } else {
                    accountLable = selectedAccount.getLable();
                }
            } else {
                accountLable = selectedAccount.getLable();
            }
            selectedAccount.setSelected(true);
            payCodeLabel002.setText(accountLable);

            // The first timed refresh comes a full 300000 ms after this code.
            startRefreshTimer(refreshInterval);
            qrcodeUrl = response.optString("EWMA");
            showPaycodeImages(qrcodeUrl);
            payCodeLl001.setVisibility(View.VISIBLE);
            payCodeLl002.setVisibility(View.GONE);
            payCodeLl003.setVisibility(View.GONE);
            payCodeLl004.setVisibility(View.VISIBLE);
        } else if ("gainqrcode".equals(url)) {
            // After each refresh the coupon bar is enabled only if the selected account meets the
            // card rules; on the first code it keeps the state showCouponInfo gave it from
            // accountType.
            if (!ObjectUtils.isEmpty(promotionId)) {
                if (isCouponUsable()) {
                    couponLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    couponLayout.setClickable(true);
                } else {
                    couponLayout.setBackgroundColor(Color.parseColor("#20000000"));
                    couponLayout.setClickable(false);
                }
            }
            qrcodeUrl = response.optString("EWMA");
            showPaycodeImages(qrcodeUrl);
            payCodeLl001.setVisibility(View.VISIBLE);
            payCodeLl002.setVisibility(View.GONE);
            payCodeLl003.setVisibility(View.GONE);
            payCodeLl004.setVisibility(View.VISIBLE);
        } else if ("查询优惠活动详情".equals(url)) {
            // An empty detail reply shows a toast and stops the promotion chain there.
            if (ObjectUtils.isEmptyJson(response)) {
                showShortToast("查询活动库存为空");
            } else {
                couponPromotion = new CoupPromotionVo(response);
                showCouponInfo();
                queryPromotionCardBins();
            }
        } else if ("查询优惠活动支持的cardBin列表".equals(url)) {
            // card_bin_type 1 stores a bank and card type, 2 a list of card ranges, and 0 means no
            // restriction. Other values, or type 2 without CardBinList, leave cardBinType as it
            // was.
            if (!ObjectUtils.isEmptyJson(response))
                switch (response.optInt("card_bin_type")) {
                    case 1:
                        bankId = response.optString("BankID");
                        bankCardType = response.optString("BankCardType");
                        cardBinType = 1;
                        break;
                    case 2:
                        JsonArray rangeArray = response.optJsonArray("CardBinList");
                        if (rangeArray != null) {
                            cardBinList.clear();
                            for (int i = 0; i < rangeArray.length(); i++) {
                                cardBinList.add(new CardBin(rangeArray.getObject(i)));
                            }
                            cardBinType = 2;
                        }
                        break;
                    case 0:
                        cardBinType = 0;//优惠券使用条件类型：0全部， 1银行+银行卡类型，2银行卡区间列表
                        break;

                    default:
                        break;
                }
        } else if ("reverse_sweep_check".equals(url)) {
            // A non-empty JYJG shows JYMS when present and passes pendingMessage to
            // handlePushMessage again, which dispatches the same step once more.
            if (!ObjectUtils.isEmpty(response.optString("JYJG"))) {
                String msg = response.optString("JYMS");
                if (!ObjectUtils.isEmpty(msg)) {
                    showToast(msg, 0);
                }
                handlePushMessage(pendingMessage);
            }
        }
    }

    /**
     * 优惠券条件验证
     */
    private boolean isCouponUsable() {
        // Case 1 needs a bank card (type 4) of bankId whose card type equals bankCardType, or any
        // card type when bankCardType is empty or *. Case 2 checks each range in turn, and any
        // other cardBinType returns false.
        boolean isUsable = false;
        switch (cardBinType) {
            case 0:
                isUsable = true;
                break;
            case 1:
                if (selectedAccount.getaType() == 4
                        && selectedAccount.getBankCode().equals(bankId)
                        && (selectedAccount.getCardType().equals(bankCardType) || "".equals(bankCardType) || "*".equals(bankCardType))) {
                    isUsable = true;
                } else {
                    isUsable = false;
                }
                break;
            case 2:
                if (selectedAccount.getaType() == 4) {
                    for (int i = 0; i < cardBinList.size(); i++) {
                        // The first six digits are compared as numbers, both bounds inclusive: a
                        // range from 400000 to 400999 accepts a card starting 400512. Each bound
                        // and the account number need at least six leading digits.
                        String begin = cardBinList.get(i).getCard_bin_begin().substring(0, 6);
                        String end = cardBinList.get(i).getCard_bin_end().substring(0, 6);
                        String card = selectedAccount.getAccountNo().substring(0, 6);
                        long beginNum = Long.parseLong(begin);
                        long endNum = Long.parseLong(end);
                        long cardNum = Long.parseLong(card);
                        if (cardNum >= beginNum && cardNum <= endNum) {
                            isUsable = true;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isUsable;
    }

    /**
     * 优惠详情界面
     */
    private void showCouponInfo() {
        couponLayout.setVisibility(View.VISIBLE);
        TextView huiName = findViewById(R.id.tv_hui_name);
        TextView huiStoreName = findViewById(R.id.tv_hui_store_name);
        TextView huiStock = findViewById(R.id.tv_hui_amount);
        huiName.setText(couponPromotion.getPromotion_name());
        huiStock.setText("还剩" + couponPromotion.getInventory() + "份");
        huiStoreName.setText(storeName);
        // accountType 0, the default when the aType extra is missing, greys the bar and disables
        // taps; any other value enables it.
        if (accountType == 0) {
            couponLayout.setBackgroundColor(Color.parseColor("#20000000"));
            couponLayout.setClickable(false);
        } else {
            couponLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            couponLayout.setClickable(true);
        }

    }

    @Override
    public void onFailure(JsonObject response, String url) {
        // Authentication or trade-rule failures close the screen once the dialog is confirmed,
        // reverse_sweep_check failures are ignored, and any other failure shows the server
        // message.
        dismissLoadingDialog();
        if ("authenticationQuery".equals(url) || "getTradeRule".equals(url)) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.showSingleButton("", "", response.optString("message"), "确认", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    finish();
                }
            });
        } else if ("reverse_sweep_check".equals(url)) {

        } else {
            CustomDialog.showMessage(activity, response.optString("message"));
        }
    }

    @Override
    public void onResponse(String url) {
        if ("generateQrcode".equals(url)) {
            finish();
        }
    }

    /**
     * 设置Activity的透明度
     *
     * @param f
     */
    public void setWindowAlpha(float f) {
        // Alpha 0.5 dims the whole activity window behind a popup; 1.0 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    /**
     * The menu's three buttons share onClick with the rest of the screen, and each of those
     * branches dismisses this popup first.
     */
    private void initRightMenu() {
        ColorDrawable dw = new ColorDrawable(0);
        View menuView = LayoutInflater.from(activity).inflate(R.layout.popup_paycode_right_menu, null);
        rightMenuPopup = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightMenuPopup.setOutsideTouchable(true);
        rightMenuPopup.setBackgroundDrawable(dw);
        rightMenuPopup.setFocusable(true);
        rightMenuPopup.update();
        menuView.findViewById(R.id.btn_setting).setOnClickListener(this);
        menuView.findViewById(R.id.btn_use_book).setOnClickListener(this);
        menuView.findViewById(R.id.btn_merchant_info).setOnClickListener(this);
    }

    /**
     * activity 启动入口
     *
     * @param context
     * @param promotionId
     * @param storeName
     * @param accountType
     * @param accountNo
     */
    public static final void startWithPromotion(Activity context, String promotionId, String storeName, int accountType, String accountNo) {
        // The keys match those read in setUpViews, where aType becomes accountType.
        Intent intent = new Intent(context, PaycodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("promotion_id", promotionId);
        bundle.putString("store_name", storeName);
        bundle.putInt("aType", accountType);
        bundle.putString("accountNo", accountNo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        // No extras, so setUpViews uses the default title and skips the promotion queries.
        context.startActivity(new Intent(context, PaycodeActivity.class));
    }
}
