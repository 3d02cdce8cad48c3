/*
 * Runs the screen for moving an amount into or out of a product, with the direction taken from the
 * launching Intent. Each onResume queries product detail. For transfer-in, the response chains
 * into a finance-product lookup and then a balance query, and all of these answers come back
 * through onSuccess, keyed by the request-id string given to ActionResponseHandler. The confirm
 * button opens the account if needed, runs validateAmount, then either submits with a stored
 * password and token or asks for a password first. After payment succeeds, the screen waits, polls
 * the order status and opens the result screen. Most fields are shared state filled by those
 * responses and read by later steps.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCallback;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.PayParams;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.LcbPurchaseFlow;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 转入转出界面
 */
public class BYBTransferInOutActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ApiCallback,
        LcbPurchaseFlow.OrderListener {

    private EditText amountEdit;
    private TextView paymentNameView, remainAmountView, paymentTagView, transferMoneyTagView, expectedTimeView,
            totalOutView, receiveTimeView;
    private LinearLayout upperLimitLayout;
    private TextView upperLimitView;
    private TextView redeemableAmountView, lockedAmountView;
    private Button submitButton, rechargeButton;
    private LinearLayout checkboxLayout, redeemHintLayout;
    private CheckBox agreementCheckBox;
    private TextView agreementView01, agreementView02, agreementView03;

    // 标记什么样的入口进来以什么样的方式显示，true:转入，false：转出
    private boolean isTransferIn = true;
    /**
     * Built from the product-detail response and null until that first answer arrives; onClick
     * ignores every tap while it is empty.
     */
    private LCBUserAssetVo assetVo = null;
    /**
     * Chosen from the finance-product list in the doFinanceProduct branch and only queried on the
     * transfer-in path, so it stays null for transfer-out.
     */
    private FinanceProductVo financeProduct = null;
    // 是否已开户
    private boolean isAccountOpened = false;
    // 是否充值结果返回
    public static boolean rechargeReturned = false;
    /**
     * Read from the QRFE field of the balance query (0 when absent) and compared against
     * amountValue before a transfer-in is allowed.
     */
    private long availableBalance;

    private String productCode;
    private String orgCode;
    private String merchantCode;
    /**
     * This field and the next three are filled from the submit response and handed unchanged to
     * the result screen once the order status is known.
     */
    String orderId = "";
    String amountText = "";
    String settleTime = "";
    String settleNote = "";
    String accountAddress = "";
    private AipApplication app;
    // 账户状态
    private String accountStatus;

    /**
     * One controller per submit path, so that onRepay resends the same kind of request that
     * produced the payment.
     */
    private PayCodeController transferPayHelper = null;
    private PayCodeController transferNoPwdPayHelper = null;

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_byb_transfer_inout, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        amountEdit = findViewById(R.id.etv_transfer_money_amount);
        // Every edit ends in afterTextChanged, which re-runs refreshSubmitState to enable or
        // disable the confirm button.
        amountEdit.addTextChangedListener(this);
        paymentNameView = findViewById(R.id.tv_payment_name);
        remainAmountView = findViewById(R.id.tv_payment_remain_amount);
        paymentTagView = findViewById(R.id.tv_payment_tag);
        transferMoneyTagView = findViewById(R.id.tv_transfer_money_tag);
        receiveTimeView = findViewById(R.id.tv_receiv_time);
        totalOutView = findViewById(R.id.tv_total_out);
        totalOutView.setOnClickListener(this);
        redeemableAmountView = findViewById(R.id.tv_kzc_amount);
        lockedAmountView = findViewById(R.id.tv_sd_amount);
        submitButton = findViewById(R.id.btn_transfer_inout);
        submitButton.setOnClickListener(this);
        rechargeButton = findViewById(R.id.btn_payment_recharge);
        rechargeButton.setOnClickListener(this);
        expectedTimeView = findViewById(R.id.tv_byb_time_tag);

        transferMoneyTagView = findViewById(R.id.tv_transfer_money_tag);

        checkboxLayout = findViewById(R.id.ll_checkbox);
        redeemHintLayout = findViewById(R.id.ll_redeem_hint);
        agreementCheckBox = findViewById(R.id.cb_byb_agreement);
        agreementCheckBox.setOnClickListener(this);
        agreementView01 = findViewById(R.id.tv_service_agreement_01);
        agreementView01.setOnClickListener(this);
        agreementView02 = findViewById(R.id.tv_service_agreement_02);
        agreementView02.setOnClickListener(this);
        agreementView03 = findViewById(R.id.tv_service_agreement_03);
        agreementView03.setOnClickListener(this);
        upperLimitLayout = findViewById(R.id.ll_upper_limit);
        upperLimitView = findViewById(R.id.tv_upper_limit);

        // Only the absence of the whole extras bundle is rejected; a missing individual key falls
        // back to its default, so isTransferIn becomes true and the codes become null.
        if (getIntent().getExtras() == null) {
            showShortToast("请传入正确数据");
            finish();
        } else {
            // The pay controllers must exist before any submit response arrives, because the
            // submit branches of onSuccess call startPay on them.
            initPayHelpers();
            isTransferIn = getIntent().getBooleanExtra("isTransferIn", true);
            refreshLabels();
            orgCode = getIntent().getStringExtra("JGBH");
            merchantCode = getIntent().getStringExtra("SHBH");
            productCode = getIntent().getStringExtra("CPDM");
            // At this point no response has arrived, so financeProduct or assetVo is still empty
            // and the button starts disabled in both directions.
            refreshSubmitState();
        }
    }

    /**
     * 返回回来后刷新产品信息
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoadingDialog();
        // Querying on every resume refreshes product and balance data after returning from the
        // recharge, bind-card or agreement screens; the rest of the chain continues in onSuccess.
        queryProductDetail();
    }

    /**
     * 刷新页面标签信息
     */
    private void refreshLabels() {
        // Sets the direction-specific texts; the transfer-out branch also shows the fill-all link
        // and hides the recharge button.
        if (isTransferIn) {
            // 转入
            getTitlebarView().setTitle("转入");
            paymentTagView.setText("支付方式");
            paymentNameView.setText("理财宝");
            transferMoneyTagView.setText("转入金额");
            submitButton.setText("确认转入");
            expectedTimeView.setText("预计收益到账时间");
            rechargeButton.setVisibility(View.VISIBLE);
        } else {
            // 转出
            getTitlebarView().setTitle("转出");
            paymentTagView.setText("转出到");
            paymentNameView.setText("理财宝");
            remainAmountView.setText("赎回资金继续享受理财收益");
            transferMoneyTagView.setText("转出金额");
            totalOutView.setVisibility(View.VISIBLE);
            submitButton.setText("确认转出");
            expectedTimeView.setText("预计到账时间");
            rechargeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch below reads assetVo, so taps are dropped until the product-detail response
        // has been stored.
        if (ObjectUtils.isEmpty(assetVo)) {
            return;
        }
        switch (v.getId()) {
        // 充值
        case R.id.btn_payment_recharge:
            // 点击充值
            if (financeProduct != null) {
                // 立即开通按钮
                if ("立即开通".equals(rechargeButton.getText().toString())) {
                    queryLatestBindCard();
                } else {
                    // The static flag is set on the other result screen before the finance
                    // product's own transfer screen opens in recharge mode.
                    LCBTransferInOutResultActivity.returnToFinance = true;
                    LCBTransferInOutActivity.start(activity, true, financeProduct.getLCJG(), financeProduct.getLCSH(),
                            financeProduct.getCPDM(), true);
                }
            }
            break;
        // 锁定金额
        case R.id.tv_sd_amount:
            // 点击锁定
            BYBLockRecordActivity.start(activity, false, orgCode, productCode);
            break;
        // 全部转出
        case R.id.tv_total_out:
            // 全部
            amountEdit.setText(MoneyFormat.centsToTrimmedAmount(assetVo.getKZCJE() + "", false));
            break;
        case R.id.cb_byb_agreement:
            // 勾选协议
            refreshSubmitState();
            break;
        case R.id.tv_service_agreement_01:
            // 协议1
            AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getFXTS());
            break;
        case R.id.tv_service_agreement_02:
            // 协议2
            AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getRGXY());
            break;
        case R.id.tv_service_agreement_03:
            // 协议3
            AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getTZCN());
            break;
        // 确认转入/转出
        case R.id.btn_transfer_inout:
            // 点击确认
            if (!assetVo.isSFKH()) {
                // The open-account request comes first; its success branch in onSuccess repeats
                // validateAmount and then asks for the password, so the same checks still apply
                // after opening.
                openAccount();
            } else {
                // 已开户
                if (validateAmount()) {
                    // 转入转出无须校验密码
                    if (hasPayPassword) {
                        // 无须校验密码
                        submitTransferNoPwd();
                    } else {
                        // 弹出密码校验框
                        showPayPasswordDialog();
                    }
                }
            }
            break;
        case R.id.btn_right:
            // 规则说明
            AgreementH5Activity.startAgreementWithUrl(activity, 10010, assetVo.getSYGZ());
            break;
        default:
            break;
        }
    }

    /**
     * 校验金额
     */
    private boolean validateAmount() {

        // Returns true only when every check for the current direction passes. Each failing check
        // shows its own dialog and leaves valid false. As a side effect, it sets amountValue,
        // which the password dialog and the submit responses read later.
        boolean valid = false;
        String amountInput = amountEdit.getText().toString().trim();
        if (ObjectUtils.isEmpty(amountInput)) {
            CustomDialog.showMessage(activity, "请输入金额");
            return false;
        } else {
            // The input is converted by MoneyFormat.yuanToFen and parsed as a whole number in the
            // same unit as the asset amounts it is compared with.
            amountValue = Long.parseLong(MoneyFormat.yuanToFen(amountInput));
            if (amountValue == 0) {
                // 输入的金额为0时给与提示
                CustomDialog.showMessage(activity, "请输入正确的金额");
            } else {
                if (isTransferIn) {
                    // 转入点击确认，校验金额及弹框提示
                    if (ObjectUtils.isEmpty(assetVo) || ObjectUtils.isEmpty(financeProduct)) {
                        CustomDialog.showMessage(activity, "获取半月宝/理财宝信息有误，请稍后再试");
                    } else {
                        // Below getQSJE() is rejected. With getQSJE() at 100000, an input worth
                        // 99000 shows the minimum-amount message.
                        if (amountValue < assetVo.getQSJE()) {
                            // 起购金额
                            CustomDialog.showMessage(activity,
                                    "起购金额" + MoneyFormat.centsToTrimmedAmount(assetVo.getQSJE() + "", false) + "元");
                        } else {
                            // 递增金额
                            long incrementMoney = amountValue - assetVo.getQSJE();

                            // The amount above the minimum must be a whole multiple of getDZJE(),
                            // and a zero getDZJE() skips this rule. Example: with a minimum of
                            // 100000 and a step of 10000, 125000 leaves 25000 % 10000 = 5000 and
                            // is rejected, while 130000 leaves 0 and passes.
                            if (assetVo.getDZJE() != 0 && incrementMoney % assetVo.getDZJE() != 0) {
                                CustomDialog.showMessage(
                                        activity,
                                        "起购金额"
                                                + MoneyFormat.centsToTrimmedAmount(assetVo.getQSJE() + "", false)
                                                + "元,"
                                                + MoneyFormat.centsToTrimmedAmount(assetVo.getDZJE() + "", false)
                                                + "元递增");
                            } else {

                                // 增加额度弹框提示，QRFE：确认份额，可用余额目前是驻留在在确认份额中
                                CustomDialog dialog = new CustomDialog(activity);
                                // isAccountOpened comes from the balance response, so it stays
                                // false until that query has answered.
                                if (!isAccountOpened) {
                                    // 未开户，提示开户
                                    dialog.showSingleButtonSimple("本产品仅支持理财宝余额支付，请先开通理财宝并充值", "去开通",
                                            new CustomDialog.SingleButtonListener() {

                                                @Override
                                                public void onOkListener() {
                                                    // 查询已经绑定的银行卡，已绑定过银行卡，直接跳转到绑定界面，未绑定走绑卡流程
                                                    queryLatestBindCard();
                                                }
                                            });
                                } else {
                                    if (isAccountOpened && availableBalance < amountValue) {
                                        // 已开户，没有充足的余额，提示充值
                                        if (!rechargeReturned) {
                                            dialog.showDoubleButton("本产品仅支持理财宝余额支付，请先为理财宝充值足够金额", "取消", "立即充值",
                                                    new CustomDialog.DoubleButtonListener() {

                                                        @Override
                                                        public void onRightBtnListener() {
                                                            amountEdit.clearFocus();
                                                            // 跳转到充值界面
                                                            KeyboardPopupHelper.showRechargeDialog(
                                                                    (BaseActivity) activity,
                                                                    amountEdit.getText().toString(), financeProduct,
                                                                    BYBTransferInOutActivity.this);
                                                        }

                                                        @Override
                                                        public void onLeftBtnListener() {
                                                        }
                                                    });
                                        } else {
                                            // 充值结果返回的情况，可用余额可能还未到账，3秒后重新查询余额
                                            rechargeReturned = false;
                                            showShortToast("充值结果在路上，请耐心等待");
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    queryMyAsset();
                                                }
                                            }, 3000);
                                        }
                                    } else if (!accountStatus.equals("1")) {
                                        if (accountStatus.equals("2")) {
                                            CustomDialog.showMessage(activity,
                                                    "您的账户已冻结，请联系客服（00000）解冻后重新操作");
                                        } else {
                                            CustomDialog.showMessage(activity, "系统繁忙，请稍后重试");
                                        }
                                    } else {
                                        valid = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 转出点击确认，校验金额即可
                    if (ObjectUtils.isEmpty(assetVo)) {
                        CustomDialog.showMessage(activity, "获取半月宝信息有误，请稍后再试");
                    } else {
                        // Transfer-out only checks the upper bound getKZCJE(); no minimum or step
                        // rule applies in this direction.
                        if (amountValue > assetVo.getKZCJE()) {
                            CustomDialog.showMessage(activity, "请输入正确的金额");
                        } else {
                            valid = true;
                        }
                    }

                }
            }
        }
        return valid;
    }

    private void initPayHelpers() {

        // Password path: onRepay resubmits with the password and token kept from the dialog.
        transferPayHelper = new PayCodeController(this, new PayCallback() {
            @Override
            public void onRepay() {
                submitTransfer();
            }

            @Override
            public void onPaySuccess() {
                // 转入时延时查询订单状态后再显示结果
                XLBMyFinanceActivity.needRefresh = true;
                // Transfer-in waits 4 seconds and polls the order status before showing the
                // result. Transfer-out opens the result screen at once with the status "S".
                if (isTransferIn) {
                    showLoadingDialog();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the single run stops the Timer's background thread
                            // after its one task.
                            timer.cancel();
                            queryOrderStatus(orderId);
                        }
                    }, 4000);
                } else {
                    BYBTransferInOutResultActivity.start(activity, isTransferIn, assetVo.getCPMC(), orderId, amountText,
                            settleTime, settleNote, accountAddress, "S");
                    finish();
                }
            }
        });
        // The no-password path always polls the order status after 4 seconds, whichever direction
        // the screen shows.
        transferNoPwdPayHelper = new PayCodeController(this, new PayCallback() {
            @Override
            public void onRepay() {
                submitTransferNoPwd();
            }

            @Override
            public void onPaySuccess() {
                // 延时查询订单状态后再显示结果
                showLoadingDialog();
                XLBMyFinanceActivity.needRefresh = true;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        queryOrderStatus(orderId);
                    }
                }, 4000);
            }
        });
    }

    /**
     * 查询半月宝产品详情
     */
    private void queryProductDetail() {
        // Sent on every resume; the answer returns under the tag "doLCBQueryProductDetail".
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);
        object.put("SHBH", merchantCode);
        object.put("JGBH", orgCode);
        object.put("CPDM", productCode);
        WalletApi.invokeR1007_0001_27(activity, object, new ActionResponseHandler(this, "doLCBQueryProductDetail"));
    }

    /**
     * 开通半月宝
     */
    private void openAccount() {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);
        object.put("SHBH", merchantCode);
        object.put("JGBH", orgCode);
        object.put("CPDM", productCode);
        // The success and failure of this call are both handled by the "doBYBOpenAccount" tag.
        WalletApi.invokeR1007_0001_30(activity, object, new ActionResponseHandler(this, "doBYBOpenAccount"));
    }

    /**
     * 查询余额等
     */
    private void queryMyAsset() {
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);
        // Dereferences financeProduct, so it may only run after the finance-product lookup has set
        // it.
        object.put("JGBH", financeProduct.getLCJG());
        WalletApi.invokeR1007_0001_29(activity, object, new ActionResponseHandler(this, "doQueryLCBMyAsset"));
    }

    // 转入转出无须校验密码
    private void submitTransferNoPwd() {
        // Uses the password and token stored by onOrderSuccess. KHCZ is fixed to "CH" here, while
        // submitTransfer chooses it by direction. Each call generates a fresh SHDD serial, so a
        // resend from onRepay carries a new one.
        JsonObject picParam = new JsonObject();
        picParam.put("YHBH", app.constants.userId);
        picParam.put("JGBH", orgCode);
        picParam.put("SHDD", WalletApi.generateSerialValue());
        picParam.put("CPMS", assetVo.getCPMC());
        picParam.put("CPBH", assetVo.getCPDM());
        picParam.put("DDJE", MoneyFormat.yuanToFen(amountEdit.getText().toString()));
        picParam.put("DDLX", "2");
        picParam.put("YWLX", "08");
        picParam.put("YWZL", "0814");
        picParam.put("ZFMM", payPassword);
        picParam.put("KHCZ", "CH");
        showLoadingDialog();
        WalletApi.invokeKeyedR1007_0001_31(activity, payToken, picParam, new ActionResponseHandler(this,
                "doBYBTransferInOutNoPwd"));
    }

    /**
     * 查询理财宝产品
     */
    private void queryFinanceProducts() {
        JsonObject data = new JsonObject();
        data.put("YHBH", app.constants.userId);
        // The query date is today's date in the compact date pattern.
        data.put("CXRQ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));

        WalletApi.invokeR1007_0000_00(activity, data, new ActionResponseHandler(this, "doFinanceProduct"));
    }

    /**
     * 查询已经绑定的银行卡，已绑定过银行卡，直接跳转到绑定界面，未绑定走绑卡流程
     */
    private void queryLatestBindCard() {
        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        // Needs financeProduct; both callers reach this point only after financeProduct has been
        // checked or required by validateAmount.
        params.put("SHBH", financeProduct.getLCSH());
        // 充值：01
        params.put("BDKZ", "01");
        showLoadingDialog();
        WalletApi.invokeR1007_0001_15(activity, params, new ActionResponseHandler(this, "doQueryLatestBindBankCard"));
    }

    /**
     * Stays false until a recharge order succeeds through onOrderSuccess.
     */
    private boolean hasPayPassword = false;
    private String payPassword;
    private String payToken;
    /**
     * Written by validateAmount and read later by the password dialog and the submit-response
     * branches.
     */
    private long amountValue;

    /**
     * 弹出密码校验框
     */
    private void showPayPasswordDialog() {
        PayController payController = new PayController(this);
        // The amount shown in the dialog is the value that validateAmount just computed.
        payController.showPayPasswordDialogWithCallback(amountValue, "请输入支付密码", 0L, "",
                new PayController.PasswordCallback() {
                    @Override
                    public void onVerified(String password, String token) {
                        // The password and token are kept in fields so that an onRepay from
                        // transferPayHelper can resend without asking again.
                        payPassword = password;
                        payToken = token;
                        submitTransfer();
                    }
                });
    }

    // 转入转出需要密码校验
    private void submitTransfer() {
        JsonObject picParam = new JsonObject();
        picParam.put("YHBH", app.constants.userId);
        picParam.put("JGBH", orgCode);
        picParam.put("SHDD", WalletApi.generateSerialValue());
        picParam.put("CPMS", assetVo.getCPMC());
        picParam.put("CPBH", assetVo.getCPDM());
        picParam.put("DDJE", MoneyFormat.yuanToFen(amountEdit.getText().toString()));
        picParam.put("DDLX", "2");
        picParam.put("YWLX", "08");
        picParam.put("YWZL", "0814");
        picParam.put("ZFMM", payPassword);
        // KHCZ is the only field that differs by direction in this request: "CH" for transfer-in
        // and "WH" for transfer-out.
        if (isTransferIn) {
            picParam.put("KHCZ", "CH");
        } else {
            picParam.put("KHCZ", "WH");
        }
        showLoadingDialog();
        WalletApi.invokeKeyedR1007_0001_31(activity, payToken, picParam, new ActionResponseHandler(this,
                "doBYBTransferInOut"));
    }

    private void queryOrderStatus(String orderId) {
        JsonObject params = new JsonObject();
        params.put("TLDD", orderId);
        // The order id is the TLDD value saved from the submit response; the answer returns under
        // "doBYBOrderStatus".
        WalletApi.invokeR1007_0001_36(activity, params, new ActionResponseHandler(this, "doBYBOrderStatus"));
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onSuccess(JsonObject serviceResponse, String requestId) {
        // Each branch matches the tag given to ActionResponseHandler by the request that produced
        // this response.
        if ("doBYBOpenAccount".equals(requestId)) {
            // 开户
            dismissLoadingDialog();
            // After the account is opened, the same amount checks run again before the password is
            // requested.
            if (validateAmount()) {
                // 校验金额通过，输入支付密码
                showPayPasswordDialog();
            }
        } else if ("doLCBQueryProductDetail".equals(requestId)) {
            // 半月宝详情
            dismissLoadingDialog();
            assetVo = new LCBUserAssetVo(serviceResponse);
            if (assetVo == null) {
                CustomDialog.showMessage(activity, "查询该产品信息为空");
            } else {
                // 设置页面信息
                if (isTransferIn) {
                    // 转入
                    amountEdit.setHint("起购金额"
                            + MoneyFormat.centsToTrimmedAmount(assetVo.getQSJE() + "", false)
                            + "元,"
                            + MoneyFormat.centsToTrimmedAmount(assetVo.getDZJE() + "", false)
                            + "元递增");
                    receiveTimeView.setText(assetVo.getSYDZ());
                    redeemHintLayout.setVisibility(View.GONE);
                    // A non-negative getGRED() shows the upper-limit row with the raw value; a
                    // negative value hides the row.
                    if (assetVo.getGRED() >= 0) {
                        upperLimitLayout.setVisibility(View.VISIBLE);
                        upperLimitView.setText(assetVo.getGRED() + "");
                    } else {
                        upperLimitLayout.setVisibility(View.GONE);
                    }
                    // 查询理财宝产品
                    showLoadingDialog();
                    // The transfer-in chain continues: finance product, then balance, then the
                    // button state.
                    queryFinanceProducts();
                } else {
                    // 转出
                    remainAmountView.setText("赎回资金继续享受理财宝收益");
                    amountEdit.setHint("最多可转出" + MoneyFormat.centsToTrimmedAmount(assetVo.getKZCJE() + "", false)
                            + "元");
                    redeemHintLayout.setVisibility(View.VISIBLE);
                    // 可转出
                    redeemableAmountView.setText(Html.fromHtml("可转出金额："
                            + "<font color='#ff7000'>"
                            + MoneyFormat.centsToTrimmedAmount(assetVo.getKZCJE() + "", false)
                            + "</font>元"));
                    // The locked-amount text becomes clickable and turns blue only when getSDJE()
                    // is positive; a zero amount keeps the orange style and no listener.
                    if (assetVo.getSDJE() > 0) {
                        // 锁定金额>0时，显示可点击并点击弹出锁定详情页面
                        lockedAmountView.setText(Html.fromHtml("锁定金额："
                                + "<font color='#0380d8'>"
                                + MoneyFormat.centsToTrimmedAmount(assetVo.getSDJE() + "", false)
                                + "</font>元"));
                        lockedAmountView.setOnClickListener(this);
                    } else {
                        lockedAmountView.setText(Html.fromHtml("锁定金额："
                                + "<font color='#ff7000'>"
                                + MoneyFormat.centsToTrimmedAmount(assetVo.getSDJE() + "", false)
                                + "</font>元"));
                    }
                    receiveTimeView.setText(assetVo.getZJDZ());
                }
                // The agreement checkbox appears only for transfer-in on an account that is not
                // yet opened, which matches the extra check in refreshSubmitState.
                if (!assetVo.isSFKH() && isTransferIn) {
                    // 未开户的时候显示协议复选框
                    checkboxLayout.setVisibility(View.VISIBLE);
                } else {
                    checkboxLayout.setVisibility(View.GONE);
                }
            }
        } else if ("doQueryLatestBindBankCard".equals(requestId)) {
            dismissLoadingDialog();
            LastBindBankCardInfoVo vo = new LastBindBankCardInfoVo(serviceResponse);

            // An empty card number sends the user to add a card, and the bundle names this class
            // as the screen to return to. Otherwise the bind screen opens with the card that was
            // found.
            if (ObjectUtils.isEmpty(vo.getYHKH())) {
                // 未绑卡,跳转到绑卡界面
                Bundle bundle = new Bundle();
                bundle.putString("account", app.constants.phoneNumber);
                bundle.putString("CJF_SHBH", financeProduct.getLCSH());
                bundle.putString("merberCode", "LCB");
                bundle.putSerializable("lcb_finance", financeProduct);
                bundle.putString("toBackActivity", BYBTransferInOutActivity.class.getSimpleName());
                openActivity(AddCardActivity.class, bundle, false);
            } else {
                // 已绑卡
                LCBTransferInOutResultActivity.returnToFinance = true;
                LCBBindCardActivity.start(activity, vo, financeProduct.getLCJG(), financeProduct.getLCSH(),
                        financeProduct.getCPDM());
            }
        } else if ("doFinanceProduct".equals(requestId)) {
            // 理财宝信息
            dismissLoadingDialog();

            JsonArray array = serviceResponse.getJsonArray("LCCP");
            // If the list is missing or empty, nothing is shown and financeProduct stays null, so
            // the confirm button remains disabled.
            if (!ObjectUtils.isEmpty(array) && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    FinanceProductVo vo = new FinanceProductVo(2, array.getJsonObject(i));
                    // Every entry is checked, so when several entries match, the last one wins.
                    if ("F".equalsIgnoreCase(vo.getLCBK()) && AppConstants.LCB_PRODUCT_CODE.equals(vo.getCPDM())) {
                        financeProduct = vo;
                    }
                }
                if (financeProduct == null) {
                    CustomDialog.showMessage(activity, "查询理财宝信息为空");
                } else {
                    // 查询余额
                    queryMyAsset();
                }
            }
        } else if ("doQueryLCBMyAsset".equals(requestId)) {
            // 查询余额结果
            isAccountOpened = serviceResponse.getString("SFKH").equals("1");
            availableBalance = serviceResponse.getLong("QRFE", 0L);
            accountStatus = serviceResponse.getString("ZHZT");
            // The button's text reflects the account state, and onClick decides between opening
            // and recharging by comparing against that text.
            rechargeButton.setVisibility(View.VISIBLE);
            if (isAccountOpened) {
                rechargeButton.setText("立即充值");
                remainAmountView.setText("可用余额" + MoneyFormat.centsToTrimmedAmount(availableBalance + "", false) + "元");
            } else {
                remainAmountView.setText("暂未开通");
                rechargeButton.setText("立即开通");
            }
            // financeProduct is now set, so the transfer-in button can become enabled if amount
            // text is present.
            refreshSubmitState();
        } else if ("doBYBTransferInOut".equals(requestId)) {
            dismissLoadingDialog();
            // The result-screen fields come from the response; the note and address keys differ by
            // direction.
            orderId = serviceResponse.getString("TLDD");
            amountText = amountValue + "";
            settleTime = serviceResponse.getString("SLSJ");
            if (isTransferIn) {
                // 转入
                settleNote = serviceResponse.getString("JSSY");
                accountAddress = serviceResponse.getString("SYDZ");
            } else {
                // 转出
                settleNote = serviceResponse.getString("ZCQR");
                accountAddress = serviceResponse.getString("ZJDZ");
            }
            // The payment runs through transferPayHelper, whose onPaySuccess decides whether to
            // poll the order status.
            transferPayHelper.startPay(new PayParams(serviceResponse));
        } else if ("doBYBOrderStatus".equals(requestId)) {
            String orderStatus = serviceResponse.getString("DDZT");
            // The status string from the response is passed to the result screen unchanged, and
            // this screen closes.
            BYBTransferInOutResultActivity.start(activity, isTransferIn, assetVo.getCPMC(), orderId, amountText,
                    settleTime, settleNote, accountAddress, orderStatus);
            finish();
        } else if ("doBYBTransferInOutNoPwd".equals(requestId)) {
            // 转入转出无须校验密码
            dismissLoadingDialog();
            // The no-password branch always reads the transfer-in keys JSSY and SYDZ.
            orderId = serviceResponse.getString("TLDD");
            amountText = amountValue + "";
            settleTime = serviceResponse.getString("SLSJ");
            settleNote = serviceResponse.getString("JSSY");
            accountAddress = serviceResponse.getString("SYDZ");
            transferNoPwdPayHelper.startPay(new PayParams(serviceResponse));
        }

    }

    @Override
    public void onFailure(JsonObject serviceResponse, String requestId) {
        dismissLoadingDialog();
        if ("doBYBOpenAccount".equals(requestId)) {
            // A failed account opening gets a fixed message; every other failed request shows the
            // server's "message" field.
            CustomDialog.showMessage(activity, "您的账户存在异常，请联系客服00000");
        } else {
            CustomDialog.showMessage(activity, serviceResponse.getString("message"));
        }
    }

    @Override
    public void onResponse(String requestId) {
        // Only shows the cancel string resource, whatever the request id.
        showShortToast(R.string.cancel);
    }

    /**
     * Transfer-in needs amount text and financeProduct, plus the checked agreement when the
     * account is not opened. Transfer-out needs amount text, assetVo and a non-zero getCYZC().
     */
    private void refreshSubmitState() {
        if (isTransferIn) {
            if (ObjectUtils.isEmpty(amountEdit.getText()) || ObjectUtils.isEmpty(financeProduct)) {
                submitButton.setEnabled(false);
            } else {
                // 未开户的时候需勾选服务协议
                if (!assetVo.isSFKH() && !agreementCheckBox.isChecked()) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        } else {
            if (ObjectUtils.isEmpty(amountEdit.getText()) || ObjectUtils.isEmpty(assetVo) || assetVo.getCYZC() == 0) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * 启动Activity
     * 
     * @param activity
     * @param isTransferIn
     *            true:转入,false:转出
     * @param orgCode
     *            机构代码
     * @param merchantCode
     *            商户代码
     * @param productCode
     *            产品代码
     * @param isRecharge
     */
    public static void start(Activity activity, boolean isTransferIn, String orgCode, String merchantCode,
            String productCode, boolean isRecharge) {
        // The extra keys match those that setUpViews reads back.
        Intent starter = new Intent(activity, BYBTransferInOutActivity.class);
        starter.putExtra("isTransferIn", isTransferIn);
        starter.putExtra("JGBH", orgCode);
        starter.putExtra("SHBH", merchantCode);
        starter.putExtra("CPDM", productCode);
        starter.putExtra("isRecharged", isRecharge);
        activity.startActivity(starter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshSubmitState();
    }

    @Override
    public void onOrderSuccess(String payPassword, String payToken) {
        // The password and token are stored and hasPayPassword is set, so the next confirm takes
        // the no-password submit. The balance is then re-queried to pick up the recharge.
        this.payPassword = payPassword;
        this.payToken = payToken;
        hasPayPassword = true;
        queryMyAsset();
    }

    @Override
    public void onFailure() {
        // A failed recharge order still refreshes the balance and the button state.
        queryMyAsset();
    }

    @Override
    public void onOrderPending() {
        // A pending recharge also re-queries the balance; the amount may not have arrived yet,
        // which is the case the rechargeReturned branch of validateAmount handles.
        queryMyAsset();
    }
}
