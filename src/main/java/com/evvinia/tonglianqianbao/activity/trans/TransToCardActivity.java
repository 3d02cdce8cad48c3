/*
 * Runs a two-step transfer from the user's wallet to a bank card. When the screen is set up it
 * chains three lookups: trade rule and paying accounts, then risk limits, then the fee standard.
 * Each lookup is started from onSuccess when the one before it returns. In step one the user
 * enters a card number, payee name, amount and remark. Pressing next validates these, works out
 * the fee, picks a paying account and looks up the card, and a successful lookup switches to step
 * two. Confirming there creates an order, and PayController then pays it. The amount, fee,
 * selected account and card data are held in fields and shared across these callbacks.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.CheckAllLimitsActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.constant.AccountLimits;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.BankCardInfo;
import com.evvinia.tonglianqianbao.constant.FeeInfo;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.pay.FeeCalculator;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向银行卡转账
 * 
 */
public class TransToCardActivity extends BaseActivity implements OnClickListener, ApiCallback {

    /**
     * Set in onClick from the amount field. Elsewhere amount + fee is the total charged, and the
     * order itself is created for amount alone.
     */
    private Long amount = 0L;// 转账金额，单位：分
    /**
     * Computed in onClick from counterFreeInfo before an account is chosen, because account
     * selection needs the full total. A value of zero or less hides the fee row in step two.
     */
    private Long fee = 0L;// 手续费，单位：分
    private String remark = "";// 备注
    /**
     * Filled from the getTradeRule response and keyed by each account's id. Insertion order is
     * kept, so the cash entry comes first and the bank cards follow in response order. The
     * fallback loop in selectAvailableAccount depends on that order. An entry whose id matches an
     * earlier one replaces it in the map but keeps the earlier position.
     */
    private Map<Long, AccountsInfoVo> accountMap = new LinkedHashMap<Long, AccountsInfoVo>();
    /**
     * Taken from DDBH in the createOrder response. It is reused when payment restarts after the
     * user picks another account.
     */
    private String orderNo = "";// 转账的订单号
    /**
     * Read from the cache in setUpViews and written after a successful payment. It lets
     * selectAvailableAccount prefer the account the user paid with last time.
     */
    private Long lastAccountId = 0L;// 最后使用的账户id
    /**
     * Chosen in onClick or replaced in onActivityResult. startPay reads it, and so does the
     * payment success listener.
     */
    private AccountsInfoVo selectedAccount = null;// 当前选中的账户
    // 第一步
    private LinearLayout cardStepOneLayout;// 第一输入框布局
    private EditText accountNoEdit;
    private EditText amountEdit;
    private EditText remarkEdit;
    private EditText payeeNameEdit;
    private Button nextButton;
    private LinearLayout remainNumInfoLayout;// 剩余笔数布局
    private TextView remainLimitView;// 剩余额度
    private TextView remainNumView;// 剩余笔数
    // 第二步
    private boolean isSecondStep = false;
    private LinearLayout resultLayout;
    private ImageView bankIconView;
    private TextView payeeNameView;
    private TextView payeeBankInfoView;
    private TextView payeeAmountView;
    private RelativeLayout feeLayout;
    private TextView feeView;
    private TextView payModeView;
    private TextView agreementView;
    private CheckBox agreeCheckBox;
    private Button confirmButton;

    /**
     * Raw text of the card field, so it may contain spaces. Spaces are stripped only where the
     * number is sent.
     */
    private String cardNumber;
    private String payeeName;
    /**
     * Stays null until getPayRiskinfo succeeds. The daily-count check in onClick is skipped while
     * it is null.
     */
    private AccountLimits riskInfo;// 风控信息
    /**
     * Stays null until queryCounterFree succeeds, and is reset to null when that request fails.
     * The next button refuses to continue while it is null.
     */
    private FeeInfo counterFreeInfo;// 费率
    /**
     * Set when the card lookup succeeds and cleared when it fails. createOrder and the result
     * screen read the bank code and name from it.
     */
    private BankCardInfo cardBinInfo;// 银行卡信息
    private AipApplication app;

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_trans_tocard, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.trans_card_title);
        // Must be assigned before requestTradeRule below, because every request reads ids from
        // app.constants.
        app = (AipApplication) getApplication();
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        cardStepOneLayout= findViewById(R.id.ll_trans_card_one);
        accountNoEdit = findViewById(R.id.et_account_no);
        // Because of this watcher the card text can contain spaces, so queryCardBin and
        // createOrder remove them before sending.
        BankCardTextWatcher mBankCardTextWatcher = new BankCardTextWatcher(accountNoEdit);
        accountNoEdit.addTextChangedListener(mBankCardTextWatcher);
        amountEdit = findViewById(R.id.et_account_amount);
        // Limits the amount field to two decimal places, so the yuan value converts to whole fen.
        amountEdit.setFilters(new InputFilter[]{MoneyFormat.decimalDigitsFilter(2)});
        remarkEdit = findViewById(R.id.et_remart);
        payeeNameEdit = findViewById(R.id.tv_check_name);
        nextButton = findViewById(R.id.btn_next_tep);
        nextButton.setOnClickListener(this);
        accountNoEdit.addTextChangedListener(mAccountNoWatcher);
        remainLimitView= findViewById(R.id.tv_remain_limit_value);
        remainNumView= findViewById(R.id.tv_remain_num_value);
        remainNumInfoLayout= findViewById(R.id.ll_remain_num_info);
        // 查询信息
        lastAccountId = CacheUtils.getLong("historyTransToBankcard");
        // Starts the getTradeRule → getPayRiskinfo → queryCounterFree chain. Until
        // queryCounterFree succeeds, the next button is refused.
        requestTradeRule();
        
        resultLayout= findViewById(R.id.ll_trans_card_two);
        bankIconView= findViewById(R.id.iv_bank_icon);
        payeeNameView= findViewById(R.id.tv_payee_name);
        payeeBankInfoView= findViewById(R.id.tv_payee_bank_info);
        payeeAmountView= findViewById(R.id.tv_payee_amount);
        feeLayout = findViewById(R.id.rl_payee_fee);
        feeView = findViewById(R.id.tv_payee_fee);
        payModeView= findViewById(R.id.tv_payee_mode);
        agreementView= findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);
        agreeCheckBox= findViewById(R.id.cb_agree);
        confirmButton= findViewById(R.id.btn_true);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 查询交易规则及可用账户
     */
    private void requestTradeRule() {
        JsonObject jsObjectRequest = new JsonObject();
        jsObjectRequest.put("YHBH",  app.constants.userId);
        jsObjectRequest.put("YWLX", "31");
        jsObjectRequest.put("DDLX", "3");// 订单类型
        jsObjectRequest.put("SHBH",  app.constants.merchantId);
        WalletApi.invokeR1006_0004_05(activity, jsObjectRequest,
                new ActionResponseHandler(this, "getTradeRule"));
    }

    /**
     * 查询风控参数
     */
    private void queryPayRiskInfo() {
        // Its success fills riskInfo and the remaining-limit views, then moves on to
        // queryCounterFree.
        JsonObject jsObjectRequest = new JsonObject();
        jsObjectRequest.put("YHBH",  app.constants.userId);
        jsObjectRequest.put("YWLX", "31");
        jsObjectRequest.put("YWZL", "");// 传空值
        jsObjectRequest.put("ZFFS","2000101");// 支付方式
        jsObjectRequest.put("DDLX", "3");// 订单类型
        WalletApi.invokeR1006_0005_01(activity, jsObjectRequest,
                new ActionResponseHandler(this, "getPayRiskinfo"));
    }

    /**
     * Sends the card number with its spaces removed. Success fills cardBinInfo and shows step two,
     * and failure leaves cardBinInfo null.
     */
    private void queryCardBin(String cardNo) {
        JsonObject jsObjectRequest = new JsonObject();
        jsObjectRequest.put("YHBH", app.constants.userId);
        jsObjectRequest.put("YHKH", cardNo.replace(" ", ""));
        jsObjectRequest.put("SHBH", app.constants.merchantId);
        WalletApi.invokeR1000_0000_15(activity, jsObjectRequest,
                new ActionResponseHandler(this, "getCardbin"));
    }

    /**
     * 查询免费额度
     * 
     */
    private void queryCounterFree() {
        JsonObject jsObjectRequest = new JsonObject();
        jsObjectRequest.put("YHBH", app.constants.userId);
        jsObjectRequest.put("YWLX", "31");
        jsObjectRequest.put("YWZL", "");// 填空
        // The fee standard is requested with a fixed JYJE rather than the entered amount. The
        // actual fee is computed locally in onClick from the returned FeeInfo.
        jsObjectRequest.putLong("JYJE", 1000);
        jsObjectRequest.put("DDLX", "3");// 订单类型
        jsObjectRequest.put("SHBH", app.constants.merchantId);
        WalletApi.invokeR1006_0004_11(activity, jsObjectRequest,
                new ActionResponseHandler(this, "queryCounterFree"));
    }

    /**
     * Only reachable from the step-two confirm button. By then cardBinInfo, cardNumber, payeeName,
     * amount and remark have all been set in step one.
     */
    private void createOrder() {
        JsonObject jsObjectRequest = new JsonObject();
        jsObjectRequest.put("YHBH",  app.constants.userId);
        jsObjectRequest.put("YWLX", "31");
        jsObjectRequest.put("DDLX", "3");// 订单类型
        jsObjectRequest.put("DDJE", amount);// 金额
        jsObjectRequest.put("YHKH", cardNumber.replace(" ", ""));// 银行卡号
        jsObjectRequest.put("YHDM", cardBinInfo.getBankName());// 银行代码
        jsObjectRequest.put("KHMC", payeeName);// 开户名称
        jsObjectRequest.put("YHMC", cardBinInfo.getProductName());// 银行名称
        jsObjectRequest.put("JYBZ", remark);// 交易备注
        WalletApi.invokeR1006_0004_02(activity, jsObjectRequest,
                new ActionResponseHandler(this, "createOrder"));
    }

    /**
     * 发起支付
     */
    private void startPay() {
        // Builds the payment data from the selected account. Type 1 is treated as cash and gets
        // YEJE, and every other type gets bank card fields with YHJE. For example, an amount of
        // 10000 fen with a fee of 200 charges 10200.
        JsonObject payData = new JsonObject();
        String payMethodName = "";// 支付方式
        if (selectedAccount.getaType() == 1) {// 现金账户
            payData.putLong("YEJE",
                    amount + fee);// 支付金额
            payMethodName = selectedAccount.getLable();
        } else {// 银行卡
            payData.put("YHKH", selectedAccount.getAccountNo());
            payData.put("TLXY", selectedAccount.getContractNo());
            payData.putLong("YHJE", amount + fee);
            // The bank label is followed by the account number with its spaces removed, in
            // parentheses.
            payMethodName = selectedAccount.getLable() + " ("
                    + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo()) + ")";
        }
        // A new controller is made on every call. It reports through payListener, and
        // selectAccountListener lets the user switch accounts, which leads back here through
        // onActivityResult.
        PayController payController = new PayController(this);
        payController.setResultListener(payListener);
        payController.setReplaceListener(selectAccountListener);
        payController.startPayment(orderNo, amount + fee, fee,
                FeeCalculator.describeFee(counterFreeInfo), payData, payMethodName);
    }
    
    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String methodTag) {
        // Responses are dispatched by the tag given to each ActionResponseHandler. Some branches
        // continue the request chain, others update the screen.
        if ("getCardbin".equals(methodTag)) {
            cardBinInfo = new BankCardInfo(response);
            // The logo is looked up by bank code, and the icon is left unchanged when the map has
            // no entry.
            Integer bankIcon = AppConstants.bankLogoResMap.get(cardBinInfo.getBankName());
            if (bankIcon != null) {
                bankIconView.setImageResource(bankIcon.intValue());
            }
            payeeNameView.setText(payeeName);
            payeeBankInfoView.setText(cardBinInfo.getProductName() + " "
                    + cardNumber);
            payeeAmountView.setText(MoneyFormat.fenToYuan(amount+"")+"元");
            payModeView.setText("即时到账");

            if (fee <= 0) {
                feeLayout.setVisibility(View.GONE);
            } else {
                feeLayout.setVisibility(View.VISIBLE);
                feeView.setText(MoneyFormat.fenToYuan(""+fee)+"元");
            }
            // Switches to the confirmation view. The back button or left title button reverses
            // this in onBackPressed.
            isSecondStep = true;
            getTitlebarView().setTitle(R.string.trans_card_title_second);
            cardStepOneLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        } else if ("createOrder".equals(methodTag)) {
            orderNo = response.optString("DDBH");
            // Payment starts only after the order number is known, because startPay passes orderNo
            // to the controller.
            startPay();
        } else if ("getTradeRule".equals(methodTag)) {
            JsonObject zhxx = response.optJsonObject("ZHXX");
            // When ZHXX is empty no accounts are added, so accountMap stays empty and onClick
            // refuses to continue.
            if (!ObjectUtils.isEmpty(zhxx)) {
                // 现金
                JsonObject jsonObject = zhxx.optJsonObject("CASH");
                // The cash entry is created whenever ZHXX is present and is always inserted before
                // any bank card.
                AccountsInfoVo account = new AccountsInfoVo(0, getResources().getString(
                        R.string.aip_cash_hint));
                account.setCash(jsonObject);
                accountMap.put(account.getId(), account);
                // 银行卡
                JsonArray array = zhxx.optJsonArray("BANKCARD");
                if (array != null && array.length() > 0) {
                    JsonObject object = null;
                    AccountsInfoVo accountsInfoVo = null;
                    for (int i = 0; i < array.length(); i++) {
                        object = array.optJsonObject(i);
                        accountsInfoVo = new AccountsInfoVo(0, object.optString("YHMC"));
                        accountsInfoVo.setBankcard(object);
                        accountMap.put(accountsInfoVo.getId(), accountsInfoVo);
                    }
                }
            }
            // Runs whether or not any accounts were found, continuing the chain.
            queryPayRiskInfo();
        }else if("getPayRiskinfo".equals(methodTag)){
            riskInfo = new AccountLimits(response);
            String hintText = getResources().getString(R.string.trans_card_amount_noband_hint);
            // The amount hint shows the pledge limit, converted from fen to yuan.
            amountEdit.setHint(String.format(hintText,MoneyFormat.fenToYuan(riskInfo.getPledgeLimit() + "")));
            // A count of -1 hides the remaining-count row and shows only the remaining amount. Any
            // other value shows both.
            if(riskInfo.getAvailableCount() == -1L){
                remainNumInfoLayout.setVisibility(View.GONE);
                remainLimitView.setText(MoneyFormat.fenToYuan(riskInfo.getAvailableAmount() + ""));
            }else {
                remainNumInfoLayout.setVisibility(View.VISIBLE);
                remainLimitView.setText(MoneyFormat.fenToYuan(riskInfo.getAvailableAmount() + ""));
                remainNumView.setText(riskInfo.getAvailableCount() + "");
            }
            // Last link of the setup chain. Its success sets counterFreeInfo, which the next
            // button requires.
            queryCounterFree();
        }else if("queryCounterFree".equals(methodTag)){
            counterFreeInfo = new FeeInfo(response);
        }else if ("checkMyAuthenLimits".equals(methodTag)) {// 查看认证提额信息
            Bundle bundle=new Bundle();
            bundle.putString("allLevelInfo", response.toString());
            startActivity4(CheckAllLimitsActivity.class, bundle, false);
        }
    }
    
    /**
     * 去认证提额提示框
     */
    private void showAuthenDialog() {
        String authenTitle = getResources().getString(R.string.transfer_authen_toast_title);
        new CustomDialog(activity).showDoubleButtonWithTitles("", "", authenTitle, "取消",
                "去认证", new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onRightBtnListener() {
                        startActivity2(MyAuthenticationRevisionActivity.class);
                        finish();
                    }

                    @Override
                    public void onLeftBtnListener() {
                        finish();
                    }
                });
    }

    @Override
    public void onFailure(JsonObject response, String methodTag) {
        // Every failure shows the server message. A failed card or fee lookup clears its field so
        // the flow cannot proceed on stale data. A failed trade-rule lookup closes the screen,
        // because without it there are no accounts to pay from.
        CustomDialog.showMessage(activity, response.optString("message"));
        if ("getCardbin".equals(methodTag)) {
            cardBinInfo = null;
        } else if ("queryCounterFree".equals(methodTag)) {
            counterFreeInfo = null;
        } else if("getTradeRule".equals(methodTag)){
        	finish();
        }
    }

    @Override
    public void onResponse(String methodTag) {
        // Applies the same per-tag reset as onFailure, but shows no message.
        if ("getCardbin".equals(methodTag)) {
            cardBinInfo = null;
        } else if ("queryCounterFree".equals(methodTag)) {
            counterFreeInfo = null;
        } else if("getTradeRule".equals(methodTag)){
        	finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            onBackPressed();
            break;
        case R.id.btn_next_tep:
            // A daily count of exactly zero stops the flow before any input is read.
            if (riskInfo != null && riskInfo.getDailyInCount().equals(0L)) {// 笔数超限制
                showShortToast(R.string.risk_limit_num);
                break;
            } else if (accountMap.isEmpty() || counterFreeInfo == null) {// 未取到收费标准或付款账户
                showShortToast("未获取到数据，请返回重试");
            } else {
                cardNumber = accountNoEdit.getText().toString();
                if (ObjectUtils.isEmpty(cardNumber)) {// 卡号为空
                    showShortToast(R.string.trans_card_please_input_no);
                } else if (cardNumber.length() < 16) {// 银行卡号位数
                    showShortToast(R.string.trans_card_no_lenght_less);
                } else {
                    payeeName = payeeNameEdit.getText().toString();
                    if (ObjectUtils.isEmpty(payeeName)) {// 姓名为空
                        showShortToast(R.string.trans_card_please_input_name);
                    } else {// 金额
                       // The field is normalized first and the normalized text is converted to
                       // fen. The user sees the same value that gets charged.
                       amountEdit.setText(MoneyFormat.normalizeYuan(amountEdit.getText().toString()));
                        amount = Long.parseLong(MoneyFormat.yuanToFen(amountEdit.getText().toString()));
                        // Zero or a negative amount is refused before the fee or an account is
                        // computed.
                        if (amount<=0){
                            showShortToast(R.string.trans_please_input_amount);
                        } else {
                            remark = remarkEdit.getText().toString();
                            // 根据费率计算手续费
                            fee = FeeCalculator.calcFeeByConfig(amount, counterFreeInfo);
                            // A null here means no account passes the availability and balance
                            // rules for amount + fee.
                            selectedAccount = selectAvailableAccount();
                            if (selectedAccount == null) {// 无可用余额
                                showShortToast(R.string.trans_please_not_enable_account);
                            } else {
                                // The card field is read again at this point and the lookup is
                                // sent. The switch to step two happens only in the getCardbin
                                // success branch.
                                queryCardBin(accountNoEdit.getText().toString());
                            }
                        }
                    }
                }
            }
            break;
        case R.id.tv_agreement:
            AgreementH5Activity.startAgreement(activity, 10002);
            break;
        case R.id.btn_true:
            // The order is created only after the agreement box is ticked.
            if (!agreeCheckBox.isChecked()) {
                showShortToast(R.string.trans_please_checked);
            } else {
                createOrder();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // In step two, back restores step one and keeps everything entered. In step one it closes
        // the screen.
        if (isSecondStep) {
            getTitlebarView().setTitle(R.string.trans_card_title);
            isSecondStep = false;
            cardStepOneLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /*************************************** 接口回调 ***************************************/
    private PayController.PayResultListener payListener = new PayController.PayResultListener() {
        @Override
        public void onSuccess(String code, String msg) {
            // Marks shared data as needing a refresh elsewhere in the app after a transfer
            // succeeds.
            app.constants.needsRefresh = true;
            // Stores the paying account's id so that the next transfer prefers it in
            // selectAvailableAccount.
            CacheUtils.put("historyTransToBankcard", selectedAccount.getId());
            selectedAccount.setSelectAmount(amount + fee);
            // 转账结果：付款金额 手续费 收款人姓名 收款银行名称 收款卡号 到账方式
            TransAccountResultActivity.start(activity, 2, amount, fee, payeeNameEdit.getText().toString(), cardBinInfo.getProductName(),accountNoEdit.getText().toString(), "即时到账");
            TransToCardActivity.this.finish();
        }

        @Override
        public void onFailure(String code, String msg) {
            // 转账失败
            new CustomDialog(activity).showSingleButton("", null, msg, "返回",
                    null);
        }
    };

    private PayController.ReplaceListener selectAccountListener = new PayController.ReplaceListener() {
        @Override
        public void onReplace() {
            // Opens account selection with the current account's id. The chosen account comes back
            // through onActivityResult.
            SelectPayAccountActivity.launch(activity, "31", "", selectedAccount.getId());// 31为转账标识
        }
    };

    /**
     * 选择可用的账户，优先为上次使用账户，其次是第一个可用的现金或银行卡
     * 
     * @return 可用账户，没有时为null
     */
    private AccountsInfoVo selectAvailableAccount() {
        // Tries the last-used account first, then walks accountMap in insertion order. An account
        // qualifies if it is available and either has type 1 with a balance of at least amount +
        // fee, or has type 4. Example: a cash balance of 5000 fen with an amount of 4800 and a fee
        // of 300 needs 5100, so cash is skipped and the first available type 4 card is returned.
        // Accounts of other types are never chosen.
        AccountsInfoVo info = accountMap.get(lastAccountId);
        // 最后使用的账户可用，选择此账户，现金账户需要验证余额，银行卡不验证
        if (info != null && info.isAvailableState()
                && ((info.getaType() == 1 && info.getAmount() >= amount + fee) || info.getaType() == 4)) {
            return info;
        } else {
            for (Map.Entry<Long, AccountsInfoVo> entry : accountMap.entrySet()) {
                info = entry.getValue();
                if (info.isAvailableState()
                        && ((info.getaType() == 1 && info.getAmount() >= amount + fee) || info.getaType() == 4)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 重新选择支付账户返回信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result that carries data replaces the selected account and restarts payment for
        // the same orderNo. The request code is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            selectedAccount = (AccountsInfoVo) data
                    .getSerializableExtra("accountInfo");
            startPay();
        }
    }

    private TextWatcher mAccountNoWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() == 11) {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    
    /**
     * 查询提额信息
     */
    private void checkAuthenLimits() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberId",  app.constants.memberId);
        ServiceGateway.queryRiskParam(activity, params,
                new SoaResponseHandler(this, "checkMyAuthenLimits"));
    }

    
}
