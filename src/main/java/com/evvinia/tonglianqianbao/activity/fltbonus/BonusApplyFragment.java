/*
 * Lets the user redeem bonus points against one credit card. initData binds the views and requests
 * the point balance and rates, and the query response fills bonusInfo and the hint texts. As the
 * user types, the text watcher recomputes the cash amount and fee into shared fields. The apply
 * button then sends those fields with the typed points to create an order. The order response
 * hands the order number to PayController, and a successful payment replaces this screen with the
 * success fragment. Both requests come back through the ApiCallback methods, told apart by their
 * action string.
 */
package com.evvinia.tonglianqianbao.activity.fltbonus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.FeeCalculator;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class BonusApplyFragment extends BaseFragment implements
        View.OnClickListener, ApiCallback {

    private static final String TAG = BonusApplyFragment.class.getSimpleName();
    private ImageView bankIcon;
    private TextView bankName, tailCardNo, applyMoney, balanceBonus,
            applyHint, timeHint, bonusRates;
    private EditText bonusInput;
    private Button applyButton;

    /**
     * Set only by the one-argument constructor; initData reads its bank code, name and number, so
     * it must be non-null by the time the view is built.
     */
    private CreditCard card = null;
    /**
     * Null until the balance query succeeds; filled in onSuccess and read by the watcher, the
     * apply check and the payment-success handler.
     */
    private BonusInfo bonusInfo = null;

    /**
     * Written by the watcher on each input of at least 10000 points and read by createOrder and
     * the payment step; text below the minimum leaves the previous values in place.
     */
    private long bonusPoints = 0, cashAmount = 0, serviceFee = 0;
    /**
     * Merchant number sent as SHBH when creating the order and again to PayController when
     * starting payment.
     */
    private String merchantNo = "MERCHANT_NO_PLACEHOLDER";

    public BonusApplyFragment() {

    }

    /**
     * Used by the card list to open this screen for the tapped card; the no-argument constructor
     * leaves card null.
     */
    @SuppressLint("ValidFragment")
    public BonusApplyFragment(CreditCard card) {
        this.card = card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return obtainContentView2(R.layout.frag_flt_ccp_apply, null, 3);
    }

    @Override
    public void initData() {
        getTitlebarView().setTitle("信用卡还款");
        Button rightBtn = getTitlebarView().getRightBtn();
        RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) rightBtn
                .getLayoutParams();
        // The right title button is resized to 40 by 40 scaled units with a scaled right margin of
        // 10 before its background and listener are set.
        btnParam.width = CommonUtils.scaleDimension(getActivity(), 40);
        btnParam.height = CommonUtils.scaleDimension(getActivity(), 40);
        btnParam.setMargins(0, 0,
                CommonUtils.scaleDimension(getActivity(), 10), 0);
        rightBtn.setBackgroundResource(R.drawable.btn_web_right);
        rightBtn.setLayoutParams(btnParam);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        bankIcon = (ImageView) findView(R.id.iv_bank_icon);
        bankName = (TextView) findView(R.id.tv_bank_name);
        tailCardNo = (TextView) findView(R.id.tv_tail_cardno);
        applyMoney = (TextView) findView(R.id.tv_apply_money);

        balanceBonus = (TextView) findView(R.id.tv_balance_bouns);
        applyHint = (TextView) findView(R.id.tv_apply_hint);
        timeHint = (TextView) findView(R.id.tv_time_hint);
        bonusRates = (TextView) findView(R.id.tv_bonus_rates);
        bonusInput = (EditText) findView(R.id.et_apply_flt_bonus);
        applyButton = (Button) findView(R.id.btn_apply);

        applyButton.setOnClickListener(this);
        // Attaching the watcher here makes the amount and fee fields follow every edit of the
        // points box.
        bonusInput.addTextChangedListener(watcher);

        // The bank logo comes from the bank-code map; codes without an entry fall back to a
        // generic drawable.
        if (AppConstants.bankLogoResMap.get(card.getBankCode()) != null) {
            bankIcon.setImageResource(AppConstants.bankLogoResMap.get(card
                    .getBankCode()));
        } else {
            bankIcon.setImageResource(R.drawable.qcertification_icon_cmblogo_unidentification);
        }
        bankName.setText(card.getBankName());
        tailCardNo.setText("尾号 " + CardNumberFormatter.removeSpaces(card.getCardNo()));

        // The query is sent last, after all views are bound, because its success handler writes
        // into them.
        queryBonusInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                ((FLTCCPActivity) getActivity()).showPopuWindow(v);
                break;
            case R.id.btn_apply:
                // The typed points must be non-empty, at least 10000 and no more than the loaded
                // balance, checked in that order; 9999 gives the minimum toast, and 25000 against
                // a balance of 20000 gives the balance toast.
                String bonusQuota = bonusInput.getText().toString();
                if (ObjectUtils.isEmpty(bonusQuota)) {
                    showShortToast("请输入积分数");
                } else {
                    try {
                        long quota = Long.parseLong(bonusQuota);
                        if (quota < 10000) {
                            showShortToast("最低还款积分数大于等于10000点");
                        } else if (quota > bonusInfo.getBalance()) {
                            showShortToast("还款积分应小于等于积分余额");
                        } else {
                            // The cash amount and fee are the field values the watcher computed
                            // from this same text.
                            createOrder(quota, serviceFee, cashAmount);
                        }
                    } catch (Exception e) {
                        // Non-numeric or overflowing input throws from parseLong and is only
                        // logged, with no toast.
                        Logger.error(TAG, e.toString());
                    }
                }
                break;
        }
    }

    /**
     * 查询积分信息
     */
    private void queryBonusInfo() {
        JsonObject json = new JsonObject();
        // The request carries only the user number from the application constants.
        json.put("YHBH", ((FLTCCPActivity) getActivity())
                .getApp().constants.userId);
        WalletApi.queryFLTBonusInfo(getActivity(),
                json, new ActionResponseHandler(this, "queryFLTBonusInfo"));
    }

    /**
     * 创建订单
     */
    private void createOrder(Long bonusPoints, long serviceFee,
                             long cashAmout) {
        // Parameter bonusPoints shadows the field of the same name, so HKJF is the typed quota;
        // HKJE is the cash amount less the fee, e.g. 2000 minus 20 gives 1980.
        JsonObject json = new JsonObject();
        json.put("YHBH", ((FLTCCPActivity) getActivity())
                .getApp().constants.userId);
        json.put("SHBH", merchantNo);
        json.putLong("DDJE", cashAmout);
        json.put("DDLX", "2");
        json.put("YWLX", "03");
        json.put("YWZL", "0312");
        // 还款积分
        json.put("HKJF", bonusPoints);
        // 手续费
        json.putLong("FWFY", serviceFee);
        // 还款金额
        json.putLong("HKJE", cashAmout - serviceFee);
        // 银行卡号
        json.put("YHKH", card.getCardNo());
        // 通联协议号
        json.put("TLXY", card.getAgreementNo());
        // The response returns to onSuccess or onFailure with the action tag doCreateOrder.
        WalletApi.doCreateOrder(getActivity(), json,
                new ActionResponseHandler(this, "doCreateOrder"));
    }

    @Override
    public void onRequestFinish() {
        // Paired with onRequestStart, so the loading indicator shown for either request is
        // dismissed however it ends.
        dismissLoading();
    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onFailure(JsonObject json, String action) {
        // For both requests a failure shows the server's message field in a dialog and changes no
        // state.
        CustomDialog.showMessage(getActivity(), json.getString("message"));
    }

    @Override
    public void onSuccess(JsonObject json, String action) {
        // The action strings match the tags given to ActionResponseHandler in queryBonusInfo and
        // createOrder.
        if ("queryFLTBonusInfo".equals(action)) {
            bonusInfo = new BonusInfo(json);
            timeHint.setText("到账时间：" + bonusInfo.getArrivalTime());
            balanceBonus.setText(String.format(
                    getString(R.string.flt_ye_bonus_hint), "" + bonusInfo.getBalance()));
            // The exchange-rate hint is formatted with the rate and a fixed 1 as its two
            // arguments.
            bonusRates.setText(String.format(
                    getString(R.string.flt_bonus_rates_hint), "" + bonusInfo.getExchangeRate(),
                    "1"));
            applyHint.setText(String.format(
                    getString(R.string.flt_bonus_service_hint), bonusInfo.getServiceRate() + "%"));
        } else if ("doCreateOrder".equals(action)) {

            // DDBH from the order response is the order number passed to the payment step.
            String orderNo = json.getString("DDBH");
            PayController payController = new PayController(((FLTCCPActivity) getActivity()));
            payController.setReplaceVisible(false);
            payController.setResultListener(new PayController.PayResultListener() {
                @Override
                public void onFailure(String payToken, String orderInfo) {
                    CustomDialog.showMessage(getActivity(), orderInfo);
                }

                @Override
                public void onSuccess(String payToken, String orderInfo) {
                    // On payment success the top back-stack entry is popped before the success
                    // fragment is pushed, which receives the cash amount, bank name, card number
                    // and arrival time.
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((FLTCCPActivity) getActivity()).replaceFragment(
                            new BonusPaySuccessFragment("" + cashAmount, card.getBankName(),
                                    card.getCardNo(), bonusInfo.getArrivalTime()), true);
                }

            });
            JsonObject contractInfo = new JsonObject();
            // FLTJE carries the points from the watcher field, not the createOrder parameter; the
            // fee also appears in the payment description after fenToYuan formatting.
            contractInfo.putLong("FLTJE", bonusPoints);
            payController.startPaymentWithBranch(merchantNo, orderNo, cashAmount, serviceFee,
                    "收取福利积分" + MoneyFormat.fenToYuan(serviceFee + "") + "元的手续费", contractInfo, "");
        }
    }

    @Override
    public void onRequestStart() {
        showLoading();
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                try {
                    // A parse failure or overflow jumps to the catch and then on to the reset
                    // below.
                    bonusPoints = Long.parseLong(s.toString());
                    // Only inputs of at least 10000 are priced; calcFee gets 100 divided by the
                    // exchange rate, e.g. 0.2 for a rate of 500, and the service rate is read as a
                    // percentage, so 1.5 becomes 0.015 for calcRoundedFee.
                    if (bonusPoints >= 10000) {
                        // 还款金额
                        cashAmount = FeeCalculator.calcFee(bonusPoints, 100f / bonusInfo.getExchangeRate());
                        // 计算手续费
                        serviceFee = FeeCalculator.calcRoundedFee(cashAmount,
                                bonusInfo.getServiceRate() / 100f, true);
                        applyMoney.setText("值" + MoneyFormat.fenToYuan(cashAmount + "") + "元");
                        applyMoney.setVisibility(View.VISIBLE);
                        applyHint.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(),
                                R.color.ime_text_color));
                        applyHint
                                .setText(String.format(
                                        getString(R.string.flt_bonus_pay_detail_hint),
                                        MoneyFormat.fenToYuan(serviceFee + ""),
                                        MoneyFormat.fenToYuan((cashAmount - serviceFee) + "")));
                        // The early return skips the reset below that restores the plain hint.
                        return;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
            // Reached for empty text, fewer than 10000 points or a parse failure: the amount label
            // is hidden and the hint returns to the hint colour.
            applyMoney.setVisibility(View.GONE);
            applyHint.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(),
                    R.color.text_color_hint));
            // Guards edits made before the balance query has returned, when no service rate is
            // known yet.
            if (bonusInfo != null) {
                applyHint
                        .setText(String.format(
                                getString(R.string.flt_bonus_service_hint),
                                bonusInfo.getServiceRate()
                                        + "%"));
            }
        }
    };

}
