/*
 * Runs the purchase confirmation screen for a fixed-term product, which can only be paid from the
 * user's LCB account balance. setUpViews reads the product and merchant data from the intent,
 * fills the labels, builds the agreement popup and starts a chain of requests. Every response
 * comes back through onSuccess, which branches on the method-name string given to each
 * ActionResponseHandler. The product-list response picks the LCB product, then the asset query
 * fills hasLcbAccount, lcbBalance and accountStatus. The confirm click checks the amount in cents
 * against those fields, then opens an account, recharges, or creates an order. A paid order opens
 * DJSPurchaseResultActivity and finishes this screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.quick.ScanningResultActivity;
import com.evvinia.tonglianqianbao.adapter.ProtocolAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.DJSCardItem;
import com.evvinia.tonglianqianbao.adapter.bean.DJSProductDetailVo;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.ProtocolVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.LcbPurchaseFlow;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements four callbacks. TextWatcher watches the amount field, OnClickListener serves every
 * clickable view and the popup shadow, ApiCallback receives the WalletApi responses, and
 * OrderListener receives results from the recharge dialog.
 */
public class DJSProductConfirmActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ApiCallback, LcbPurchaseFlow.OrderListener {
    private final static String TAG21 = DJSProductConfirmActivity.class.getSimpleName();
    /**
     * onActivityResult checks this code before it reads the chosen DJSCardItem from the "item"
     * extra.
     */
    private final static int REQUEST_CARD_SELECT = 1; // 请求选择银行卡

    private TextView tvConfirmName;
    private TextView tvRemainShare;
    private EditText etInvestAmount;
    private TextView tvEstimateInterest;
    private TextView tvBankName;
    private TextView tvBankLimit;
    private TextView tvServiceAgreement;
    private ImageView ivBankIcon;
    private RelativeLayout rlChangeBank;
    private RelativeLayout rlCbAgreement;
    private CheckBox cbAgreement;
    private Button btnConfirmPurchase;
    private Button btnOpenLcb;
    private LinearLayout llUpperLimit;
    private TextView tvUpperLimit;
    private PopupWindow popupWindow;
    private View popupView;
    private DJSProductDetailVo product;

    /**
     * cardNumber and tlxy are only written in onActivityResult, from the selected card.
     */
    private String cardNumber = "";
    private String tlxy = "";
    /**
     * Filled from DDBH in both order-creation responses, then sent as TLDD by applyPayment and
     * payWithSmsCode.
     */
    private String orderNo = "";
    /**
     * Holds the product's agreements plus one trailing cancel row, so the last index always means
     * cancel.
     */
    private List<ProtocolVo> protocolList = new ArrayList<>();
    private ProtocolAdapter protocolAdapter;
    /**
     * Passed to PayController and to the result screen. onActivityResult replaces it with a bank
     * and card label.
     */
    private String payChannelName = "理财宝";
    private String unusedText;
    /**
     * Set to -1 when unticked and 1 when ticked. onClick flips it and copies it onto the CheckBox.
     */
    private int agreementChecked = -1;
    /**
     * Purchase amount in cents, parsed on each confirm click. Order requests and the result screen
     * send it as a string.
     */
    private long amount;
    /**
     * Increment text shown in the hint and in the step error message. onClick declares a local
     * long with the same name, so that message uses this.minIncrement.
     */
    private String minIncrement;

    /**
     * Balance in cents from QRFE. A purchase needs it to be at least amount.
     */
    private long lcbBalance;
    /**
     * Becomes true only in onOrderSuccess. It then sends the next confirm down the no-password
     * order path.
     */
    private boolean passwordVerified = false;
    private String payPassword;
    private String payToken;
    private String accountStatus;
    private boolean hasLcbAccount;
    /**
     * Static, so every instance shares it and it outlives this activity. The confirm click resets
     * it to false when it uses it.
     */
    public static boolean rechargePending = false;
    private AipApplication app;
    private LCBUserAssetVo lcbAsset;
    /**
     * First taken from the "lcb_finance" extra, then replaced by the matching entry in the
     * doFinanceProduct response.
     */
    private FinanceProductVo lcbProduct;
    private String shbh;
    private String jgid;

    /**
     * Re-reads the balance and account state each time the screen returns to the front. It is
     * skipped while lcbProduct is null, which avoids the not-found message from queryLcbAsset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ObjectUtils.isEmpty(lcbProduct)) {
            queryLcbAsset();
        }
    }

    @Override
    public void initContentView() {
        // Sets the layout that the findViewById calls in setUpViews resolve against.
        setContentViewWithTitlebar(R.layout.activity_djs_product_confirm, 3);
    }

    /**
     * Every view lookup, listener and request happens only when the intent carries extras. start()
     * always supplies them.
     */
    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("定期理财");
        app = (AipApplication) getApplication();
        if (getIntent().getExtras() != null) {
            shbh = getIntent().getStringExtra("SHBH");
            jgid = getIntent().getStringExtra("JGID");
            // Absent when launched through start(). In that case doFinanceProduct must fill it in
            // before any LCB action works.
            lcbProduct = (FinanceProductVo) getIntent().getSerializableExtra("lcb_finance");
            //产品基本信息
            product = (DJSProductDetailVo) getIntent().getSerializableExtra("PRODUCT");

            tvConfirmName = findViewById(R.id.tv_confirm_name);
            tvRemainShare = findViewById(R.id.tv_remain_share);
            etInvestAmount = findViewById(R.id.etv_invest_amount);
            tvEstimateInterest = findViewById(R.id.tv_estimate_interest);
            tvBankName = findViewById(R.id.tv_confirm_bank_name);
            tvBankLimit = findViewById(R.id.tv_confirm_bank_limit);
            tvServiceAgreement = findViewById(R.id.tv_service_agreement);
            ivBankIcon = findViewById(R.id.iv_bank_icon);
            cbAgreement = findViewById(R.id.cb_agreement);
            cbAgreement.setOnClickListener(this);
            btnConfirmPurchase = findViewById(R.id.btn_confrim_purchase);
            btnOpenLcb = findViewById(R.id.btn_open_lcb);
            btnOpenLcb.setOnClickListener(this);
            rlChangeBank = findViewById(R.id.rl_change_bank);
            rlCbAgreement = findViewById(R.id.rl_cb_agreement);
            rlCbAgreement.setOnClickListener(this);
            tvServiceAgreement.setOnClickListener(this);
            btnConfirmPurchase.setOnClickListener(this);
            rlChangeBank.setOnClickListener(this);

            etInvestAmount.addTextChangedListener(this);
            tvUpperLimit = findViewById(R.id.tv_upper_limit);
            llUpperLimit = findViewById(R.id.ll_upper_limit);

            tvConfirmName.setText(product.getCPMC());
            // SYFE is in cents and is shown here converted by fenToYuan.
            tvRemainShare.setText("剩余可投：" + MoneyFormat.fenToYuan(product.getSYFE()) + "元");
            //投资递增金额
            minIncrement = MoneyFormat.centsToTrimmedAmount(product.getDZJE(), false);
            // Falls back to "1" when formatting DZJE gives nothing.
            if (ObjectUtils.isEmpty(minIncrement)) {
                minIncrement = "1";
            }
            // With no DZJE, the step shown is the start amount QSJE. onClick uses the same
            // fallback when it validates.
            if (ObjectUtils.isEmpty(product.getDZJE())) {
                minIncrement = MoneyFormat.centsToTrimmedAmount(product.getQSJE(), false);
            }
            etInvestAmount.setHint(MoneyFormat.centsToTrimmedAmount(product.getQSJE(), false) + "元起购，" + minIncrement + "元递增");

            //个人额度大于等于0才显示个人限额
            if (product.getGRED() >= 0) {
                llUpperLimit.setVisibility(View.VISIBLE);
                tvUpperLimit.setText(MoneyFormat.fenToYuan("" + product.getGRED()));
            } else {
                llUpperLimit.setVisibility(View.GONE);
            }
            // Must run after product is read, because the popup list is built from
            // product.getXyList().
            initProtocolPopup();
            // Starts the request chain: the product list, then the LCB asset query, then the
            // account row update.
            queryFinanceProduct();
        }
    }

    /**
     * Builds the agreement popup once. The list is filled only when the product has agreements;
     * otherwise protocolList stays empty and the agreement link shows nothing.
     */
    private void initProtocolPopup() {
        // ARGB value with partial alpha on black, which gives a translucent background.
        ColorDrawable dw = new ColorDrawable(0x66000000);
        popupView = LayoutInflater.from(activity).inflate(R.layout.djs_multiple_protocol, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true); //设置可以点击PopupWindow外部
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.update();
        ListView lv = popupView.findViewById(R.id.lv_multiple_protocol);
        // A tap on the shadow area reaches onClick's rl_parent_shadow case, which dismisses the
        // popup.
        popupView.findViewById(R.id.rl_parent_shadow).setOnClickListener(this);
        if (!ObjectUtils.isEmpty(product.getXyList())) {
            protocolList.clear();
            protocolList.addAll(product.getXyList());
            //增加一个"取消"item
            ProtocolVo vo = new ProtocolVo(new JsonObject());
            vo.setXMMC("取消");
            protocolList.add(vo);
            protocolAdapter = new ProtocolAdapter(activity, protocolList);
            protocolAdapter.setListener(new ProtocolAdapter.ProtocolItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == protocolList.size() - 1) {
                        popupWindow.dismiss();
                    } else {
                        // XMXY holds either a link or raw text. It is trimmed before the suffix
                        // and prefix checks.
                        String protocolUrl = protocolList.get(position).getXMXY().trim();
                        // PDF links go to an external ACTION_VIEW viewer and other http links to
                        // the in-app H5 page. Anything else is shown as text in
                        // ScanningResultActivity.
                        if (protocolUrl.endsWith(".pdf")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(protocolUrl));
                            startActivity(intent);
                        } else if (protocolUrl.startsWith("http")) {
                            AgreementH5Activity.startAgreementWithUrl(activity, 10010, protocolUrl);
                        } else {
                            ScanningResultActivity.isProjectDesc = true;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", "     " + protocolUrl);
                            startActivity4(ScanningResultActivity.class, bundle, false);
                        }
                        // The popup closes after any agreement is opened.
                        popupWindow.dismiss();
                    }
                }
            });
            lv.setAdapter(protocolAdapter);
            // Focus is turned back off once the list exists. update() then applies the changed
            // flag to the window that is already built.
            popupWindow.setFocusable(false);
            popupWindow.update();
        }
    }

    /**
     * Needs lcbProduct for its LCJG. The reply is handled in onSuccess under "doQueryLCBMyAsset".
     */
    private void queryLcbAsset() {
        if (lcbProduct == null) {
            CustomDialog.showMessage(activity, "查询不到理财宝信息");
        } else {
            JsonObject object = new JsonObject();
            object.put("YHBH", app.constants.userId);
            object.put("JGBH", lcbProduct.getLCJG());
            WalletApi.invokeR1007_0001_29(activity, object, new ActionResponseHandler(this, "doQueryLCBMyAsset"));
        }
    }

    /**
     * 交易流水号/订单号生成（有密支付）
     */
    private void createPurchaseOrder() {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);// 用户编号
        object.put("DDLX", "2");//订单类型
        object.put("YWLX", "08");//业务类型
        object.put("YWZL", "0812");//业务种类
        object.put("SHBH", shbh);//商户编号
        // A fresh serial on every call, so each confirm click submits its own merchant order.
        object.put("SHDD", WalletApi.generateSerialValue());//商户订单号
        String date = DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_TIME_PATTERN);
        object.put("TJSJ", date);//提交时间
        object.put("CPMS", product.getCPMC());//产品名称
        object.put("CPBH", product.getCPDM());//产品代码

        object.put("DDJE", amount + "");//订单金额
        // Uses the cached city code, or the literal default when nothing is cached.
        object.put("DIMA", CacheUtils.getString("localCoupCityId", "310100"));//城市编码

        WalletApi.invokeR1006_0004_02(activity, object, new ActionResponseHandler(this, "doCreateDJSPurchaseOrder"));
    }

    /**
     * 交易流水号/订单号生成（无密支付）
     */
    private void createPurchaseOrderNoPwd() {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);// 用户编号
        object.put("DDLX", "2");//订单类型
        object.put("YWLX", "08");//业务类型
        object.put("YWZL", "0812");//业务种类
        object.put("SHBH", shbh);//商户编号
        object.put("SHDD", WalletApi.generateSerialValue());//商户订单号
        String date = DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_TIME_PATTERN);
        object.put("TJSJ", date);//提交时间
        object.put("CPMS", "买入-" + product.getCPMC());//产品名称
        object.put("CPBH", product.getCPDM());//产品代码

        object.put("DDJE", amount + "");//订单金额
        object.put("DIMA", CacheUtils.getString("localCoupCityId", "310100"));//城市编码

        WalletApi.invokeR1006_0004_02(activity, object, new ActionResponseHandler(this, "doCreateDJSPurchaseOrderNoPwd"));
    }

    /**
     * 支付申请
     */
    private void applyPayment(JsonObject otherInfo) {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId); // String 用户编号
        object.put("TLDD", orderNo); // String 订单号
        object.put("ZFXXLB", otherInfo); // 其他支付工具、支付枚举类型另外填充
        object.put("SHBH", shbh); // String 商户编号
        WalletApi.invokeR1006_0005_03(activity, object, new ActionResponseHandler(this, "payApply"));
    }

    /**
     * Always called with an empty SMS code. It reuses the password and token stored by
     * onOrderSuccess, and the keyed call is signed with that payToken.
     */
    private void payWithSmsCode(String smsCode, String payOrderId) {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);//String 用户编号
        object.put("TLDD", orderNo);//String 订单号
        object.put("DXYZ", smsCode);//String 短信验证码
        object.put("ZFDD", payOrderId);//String 支付订单号
        object.put("ZQFS", 3);//int 支取方式
        object.put("ZFMM", payPassword);//String 支付密码
        WalletApi.invokeKeyedR1006_0005_04(activity, payToken, object, new ActionResponseHandler(this, "pay"));
    }

    /**
     * Reads lcbProduct without a null check, so callers need the LCB product loaded. The reply
     * leads to either adding a card or binding one.
     */
    private void queryLatestBindCard() {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId); // String 用户编号
        object.put("SHBH", lcbProduct.getLCSH()); // String 商户编号
        object.put("BDKZ", "01"); // String 绑定卡种(01储蓄卡)
        WalletApi.invokeR1007_0001_15(activity, object, new ActionResponseHandler(this, "doQueryLatestBindBankCard"));
    }

    /**
     * Queries the product list for today's date. The reply is handled under "doFinanceProduct".
     */
    private void queryFinanceProduct() {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);// 用户编号
        object.put("CXRQ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));//查询日期为当前日
        WalletApi.invokeR1007_0000_00(activity, object, new ActionResponseHandler(this, "doFinanceProduct"));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    /**
     * Branches on the method-name string that each request gave its ActionResponseHandler. A name
     * with no branch is ignored.
     */
    @Override
    public void onSuccess(JsonObject object, String methodName) {
        if ("doFinanceProduct".equals(methodName)) {
            JsonArray array = object.getJsonArray("LCCP");
            // An empty list returns before the asset query, so the account row stays unfilled
            // until onResume runs.
            if (ObjectUtils.isEmpty(array) || array.size() <= 0) {
                return;
            }
            // Each match overwrites the last, so the final matching entry wins. With no match,
            // lcbProduct keeps its intent value.
            for (int i = 0; i < array.size(); i++) {
                FinanceProductVo vo = new FinanceProductVo(2, array.getJsonObject(i));
                //在产品列表中找到对应的理财宝产品
                if ("F".equalsIgnoreCase(vo.getLCBK()) && AppConstants.LCB_PRODUCT_CODE.equals(vo.getCPDM())) {
                    lcbProduct = vo;
                }
            }
            queryLcbAsset();
        } else if ("doQueryLCBMyAsset".equals(methodName)) {
            tvBankName.setText("理财宝");
            // Only "1" counts as an opened account.
            hasLcbAccount = object.getString("SFKH").equals("1");
            // Defaults to 0 when QRFE is missing, which then makes any purchase fail the balance
            // check.
            lcbBalance = object.getLong("QRFE", 0L);
            accountStatus = object.getString("ZHZT");
            // The button text also serves as state. onClick compares it with the "not opened"
            // label to choose between opening and recharging.
            btnOpenLcb.setVisibility(View.VISIBLE);
            if (hasLcbAccount) {
                btnOpenLcb.setText("立即充值");
                tvBankLimit.setText("理财宝可用" + MoneyFormat.fenToYuan("" + lcbBalance) + "元");
            } else {
                tvBankLimit.setText("暂未开通");
                btnOpenLcb.setText("立即开通");
            }
        } else if ("doCreateDJSPurchaseOrder".equals(methodName)) {
            orderNo = object.getString("DDBH");
            //构建其他支付工具/方式对象  json格式
            JsonObject otherJson = new JsonObject();
            // LCBJE carries the whole amount, so the order is paid entirely from the LCB balance.
            otherJson.put("LCBJE", amount + "");
            PayController controller = new PayController(this);
            controller.setResultListener(payCallback);
            //不显示支付方式替换按钮
            controller.setReplaceVisible(false);
            controller.startPaymentWithBranch(shbh, orderNo, amount, 0L, "", otherJson, payChannelName);

        } else if ("doCreateDJSPurchaseOrderNoPwd".equals(methodName)) {
            orderNo = object.getString("DDBH");
            //构建其他支付工具/方式对象  json格式
            JsonObject otherJson = new JsonObject();
            otherJson.put("LCBJE", amount + "");
            applyPayment(otherJson);

        } else if ("payApply".equals(methodName)) {
            // ZFDD from the apply reply becomes the payment order ID for the final pay request.
            payWithSmsCode("", object.getString("ZFDD"));

        } else if ("pay".equals(methodName)) {
            // Sets the shared refresh flag before this screen leaves.
            app.constants.needsRefresh = true;
            // The expected interest is read from the label, so it is whatever afterTextChanged
            // last computed.
            DJSPurchaseResultActivity.start(activity,
                    amount + "", // 购买金额(分)
                    tvEstimateInterest.getText().toString(),      // 预期收益
                    product.getDQRQ(),                                             // 到期日
                    payChannelName,                                      // 支付渠道名称
                    orderNo,                             // 交易订单
                    shbh, jgid,               // 商户编号、机构ID
                    product);
            // Removes the confirm screen from the back stack once the purchase result is shown.
            finish();
        } else if ("doQueryLatestBindBankCard".equals(methodName)) {
            LastBindBankCardInfoVo vo = new LastBindBankCardInfoVo(object);
            //未绑卡则跳转添加银行卡界面
            if (ObjectUtils.isEmpty(vo.getYHKH())) {
                Bundle bundle = new Bundle();
                bundle.putString("account", app.constants.phoneNumber);
                bundle.putString("CJF_SHBH", lcbProduct.getLCSH());
                bundle.putString("merberCode", "LCB");
                bundle.putSerializable("lcb_finance", lcbProduct);
                bundle.putString("toBackActivity", DJSProductConfirmActivity.class.getSimpleName());
                startActivity4(AddCardActivity.class, bundle, false);
            } else {
                //已绑定了银行卡，跳转理财宝绑卡页面
                LCBTransferInOutResultActivity.returnToFinance = true;
                LCBBindCardActivity.start(activity, vo, lcbProduct.getLCJG(), lcbProduct.getLCSH(), lcbProduct.getCPDM());
            }
        }
    }

    /**
     * On success, follows the same path as the "pay" reply. On failure, it only shows the message,
     * so the screen stays and the user can try again.
     */
    PayController.PayResultListener payCallback = new PayController.PayResultListener() {
        @Override
        public void onSuccess(String paySequence, String message) {
            app.constants.needsRefresh = true;
            DJSPurchaseResultActivity.start(activity,
                    amount + "", // 购买金额(分)
                    tvEstimateInterest.getText().toString(), // 预期收益
                    product.getDQRQ(),  // 到期日
                    payChannelName,  // 支付渠道名称
                    orderNo, // 交易订单
                    shbh, jgid, // 商户编号、机构ID
                    product);
            finish();
        }

        @Override
        public void onFailure(String paySequence, String message) {
            CustomDialog.showMessage(activity, message);
        }
    };

    @Override
    public void onFailure(JsonObject object, String methodName) {
        // One handler serves every request and shows the server's "message" field whatever the
        // method name.
        CustomDialog.showMessage(activity, object.getString("message"));
    }

    @Override
    public void onResponse(String methodName) {
        showShortToast(R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_lcb: {
                // The label set in the asset reply decides whether this opens an account or goes
                // to recharge.
                if ("立即开通".equals(btnOpenLcb.getText().toString())) {
                    queryLatestBindCard();
                } else {
                    LCBTransferInOutResultActivity.returnToFinance = true;
                    LCBTransferInOutActivity.start(activity, true, lcbProduct.getLCJG(), lcbProduct.getLCSH(), lcbProduct.getCPDM(), true);
                }
                break;
            }
            case R.id.rl_cb_agreement:
            case R.id.cb_agreement: {
                // agreementChecked is the source of truth. setChecked overwrites whatever the box
                // toggled itself to, so tapping the row or the box gives the same result.
                if (agreementChecked == -1) {
                    agreementChecked = 1;
                    cbAgreement.setChecked(true);
                } else {
                    agreementChecked = -1;
                    cbAgreement.setChecked(false);
                }
                updateConfirmButton();
                break;
            }
            case R.id.tv_service_agreement:{
                // Without agreements the popup has no list, so it is not shown.
                if(protocolList.size() > 0){
                    popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                }
                break;
            }
            case R.id.btn_confrim_purchase:
                if (ObjectUtils.isEmpty(etInvestAmount.getText())) {
                    CustomDialog.showMessage(activity, "信息不能为空");
                    break;
                }
                if(ObjectUtils.isEmpty(product.getQSJE()) || ObjectUtils.isEmpty(product.getSYFE())){
                    CustomDialog.showMessage(activity, "产品信息不全");
                    break;
                }
                // Everything from here on is in cents. Example: with QSJE 100000, DZJE 10000 and
                // SYFE 5000000, an amount of 120000 passes, since (120000-100000)%10000 is 0. An
                // amount of 125000 leaves 5000 and is rejected.
                String tempAmount = MoneyFormat.yuanToFen(etInvestAmount.getText().toString());
                amount = Long.parseLong(tempAmount);
                long minAmount = Long.parseLong(product.getQSJE());
                long remainAmount = Long.parseLong(product.getSYFE());
                // The step defaults to the start amount when DZJE is empty, the same fallback
                // setUpViews uses for the hint.
                long minIncrement = minAmount;
                if(!ObjectUtils.isEmpty(product.getDZJE())){
                    minIncrement = Long.parseLong(product.getDZJE());
                }
                if(amount < minAmount ){
                    CustomDialog.showMessage(activity, "投资金额过小，" + MoneyFormat.fenToYuan(product.getQSJE()) + "元起购");
                    break;
                }
                if(amount > remainAmount ){
                    CustomDialog.showMessage(activity, "剩余可投金额不足");
                    break;
                }
                if((amount - minAmount) % minIncrement != 0){
                    CustomDialog.showMessage(activity, "投资金额不正确，投资" + this.minIncrement + "元递增");
                    break;
                }
                CustomDialog dialog = new CustomDialog(activity);
                // The checks run in order: account opened, then balance covers amount, then
                // account status, before any order is created.
                if (!hasLcbAccount) {// 未开通理财宝
                    dialog.showSingleButtonSimple("本产品仅支持理财宝余额支付，请先开通理财宝并充值", "去开通", new CustomDialog.SingleButtonListener() {
                        @Override
                        public void onOkListener() {
                            queryLatestBindCard();
                        }
                    });
                } else if (hasLcbAccount) {// 已经开通理财宝了
                    if (lcbBalance < amount) {// 理财宝余额不足
                        // Without a pending recharge the user is offered one. Otherwise the flag
                        // is used up and the balance is checked again later.
                        if (!rechargePending) {
                            dialog.showDoubleButton("本产品仅支持理财宝余额支付，请先为理财宝充值足够金额", "取消", "立即充值", new CustomDialog.DoubleButtonListener() {
                                @Override
                                public void onLeftBtnListener() {

                                }

                                @Override
                                public void onRightBtnListener() {
                                    etInvestAmount.clearFocus();
                                    // Passes this activity as the OrderListener, so every outcome
                                    // of the recharge dialog re-queries the balance.
                                    KeyboardPopupHelper.showRechargeDialog((BaseActivity) activity, etInvestAmount.getText().toString(), lcbProduct, DJSProductConfirmActivity.this);
                                }
                            });
                        } else {
                            rechargePending = false;
                            showLongToast("充值结果在路上，请耐心等待");
                            // Timer(true) runs a daemon thread. The task cancels its own timer so
                            // it fires once, 3000 ms later, and re-reads the balance.
                            final Timer timer = new Timer(true);
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    queryLcbAsset();
                                }
                            }, 3000L);
                        }
                    } else {
                        // Status "1" proceeds to an order, "2" shows the frozen-account message,
                        // and any other value shows a busy message.
                        if (accountStatus.equals("1")) { //如果账号正常则开始付款请求，否则弹出警告
                            // After a recharge supplied a password and token, the order skips the
                            // PayController password step.
                            if (passwordVerified) {
                                createPurchaseOrderNoPwd();
                            } else {
                                createPurchaseOrder();
                            }
                        } else if (accountStatus.equals("2")) {
                            CustomDialog.showMessage(activity, "您的账户已冻结，请联系客服（400-000-0000）解冻后重新操作");
                        } else {
                            CustomDialog.showMessage(activity, "系统繁忙，请稍后重试");
                        }
                    }
                }
                break;
            case R.id.rl_parent_shadow:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with data and the card-select request code is handled. Anything
        // else is ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CARD_SELECT) {
                DJSCardItem view = (DJSCardItem) data.getSerializableExtra("item");
                cardNumber = view.getYHKH();
                tlxy = view.getTLXY();
                String cardType;
                // QKLX "01" is labelled a savings card and every other value a credit card.
                if ("01".equals(view.getQKLX())) {
                    cardType = "储蓄卡";
                } else {
                    cardType = "信用卡";
                }
                String DBXE = "" + view.getDBXE();
                String MRXE = "" + view.getMRXE();
                String YHID = view.getYHID();
                String bankName = view.getSYMC();
                if (!ObjectUtils.isEmpty(cardNumber)) {
                    // The label ends with the last four digits; a card ending 5678 shows "(5678)"
                    // after the bank name.
                    payChannelName = bankName + "(" + cardNumber.substring(cardNumber.length() - 4) + ")" + cardType;
                    tvBankName.setText(payChannelName);
                    tvBankLimit.setText("单笔" + MoneyFormat.formatLimitAmount(DBXE) + "  单日" + MoneyFormat.formatLimitAmount(MRXE));

                    // The bank icon is only replaced when the logo map has an entry for YHID.
                    if (!ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(YHID))) {
                        ivBankIcon.setImageResource(AppConstants.bankLogoResMap.get(YHID));
                    }
                }
            }
        }
    }

    /**
     * Enables purchase only when the agreement is ticked and the amount field is not empty.
     */
    private void updateConfirmButton() {
        if (cbAgreement.isChecked() && !ObjectUtils.isEmpty(etInvestAmount.getText())) {
            btnConfirmPurchase.setEnabled(true);
        } else {
            btnConfirmPurchase.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button state is refreshed on every edit, before the interest is recomputed.
        updateConfirmButton();
        // Shows "0" when the rate, the amount or the term is missing.
        if (ObjectUtils.isEmpty(product.getCPLL()) || ObjectUtils.isEmpty(etInvestAmount.getText().toString()) || ObjectUtils.isEmpty(product.getZCQX())) {
            tvEstimateInterest.setText("0");
        } else {
            try {
                // Treats CPLL as an annual percent and ZCQX as a day count, as the /100 and /365
                // imply. The amount stays in the units typed. Example: rate 5, amount 10000, term
                // 365 gives 5*10000*365/100/365 = 500.00.
                double times = (Float.parseFloat(product.getCPLL()) * Float.parseFloat(etInvestAmount.getText().toString()) * Float.parseFloat(product.getZCQX()) / 100) / 365;
                tvEstimateInterest.setText(DecimalFormatUtils.formatDecimal(times, "0.00", 2, RoundingMode.HALF_UP));
            } catch (NumberFormatException e) {
                tvEstimateInterest.setText("0");
            }
        }

    }

    /**
     * Saves the password and token from the recharge flow and marks them verified, so the next
     * confirm uses the no-password order. The balance is re-queried to show the recharged amount.
     */
    @Override
    public void onOrderSuccess(String payPwd, String payToken) {
        queryLcbAsset();
        this.payPassword = payPwd;
        this.payToken = payToken;
        this.passwordVerified = true;
    }

    /**
     * A failed recharge still refreshes the balance shown.
     */
    @Override
    public void onFailure() {
        queryLcbAsset();
    }

    /**
     * A pending recharge also refreshes the balance. It may not show the new amount yet.
     */
    @Override
    public void onOrderPending() {
        queryLcbAsset();
    }

    /**
     * The extra keys must match those read in setUpViews: "SHBH", "JGID" and "PRODUCT".
     */
    public static void start(Activity activity, String shbh, String jgid, DJSProductDetailVo bean) {
        // No "lcb_finance" extra is added here, so the opened screen finds its LCB product through
        // doFinanceProduct.
        Intent intent = new Intent(activity, DJSProductConfirmActivity.class);
        intent.putExtra("SHBH", shbh);
        intent.putExtra("JGID", jgid);
        intent.putExtra("PRODUCT", bean);
        activity.startActivity(intent);
    }
}
