/*
 * Shows the details of one wallet order, found by the order number passed in the launching intent.
 * setUpViews reads "orderNo", binds every view in initViews, then asks WalletApi for the order,
 * passing this activity as the ApiCallback. onSuccess keeps the response and its FKXX
 * payment-entry array in fields, then fills the status, amounts, discounts, fee, counterparty and
 * payment rows, adding up entry amounts with sumAmount and listing entries with showPayInfo.
 * onClick reads those stored fields for the pay, buy-again, refund and third-party detail actions.
 * onActivityResult closes the screen once the pay flow it started with request code 1001 returns
 * OK.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.quick.PhoneRechargeActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MaskUtil;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ApiCallback so the order request can report back here, and OnClickListener for the
 * buttons and rows bound in initViews.
 */
public class TradingParticularsDetailActivity extends BaseActivity implements OnClickListener, ApiCallback {
    private static final String TAG = TradingParticularsDetailActivity.class.getSimpleName();
    private TextView tvOrderCreateTime, tvFinalPaymentAccount; // 支付时间，  实付款金额
    private TextView tvMerchandiseName, tvMerchandisePrice, tvMerchantName, tvPaymentChannel, tvPaymentAccount; // 商品名称
    private TextView tvOrderSerialNo;  //订单编号
    private ImageView ivStartAgain, ivStateIcon;
    private RelativeLayout rlRechargePhone, rlFailureReason, rlRefundInfo, rlEvviniaReduce, rlMerchantReduce, rlMerchandiseFee, rlMerchantOffline;
    private RelativeLayout rlFkxx;
    /**
     * Sent as DDBH in the request and passed to the pay flow; setUpViews overwrites it from the
     * intent extras.
     */
    private String orderNo = "";
    private AipApplication aipApplication;
    private String businessType, businessCategory, orderType, orderStatus;// 业务类型
    private String counterpartyCode, merchantNo, thirdOrderDetail, thirdJumpUrl;// 对方会员编号
    /**
     * The whole order-detail response, kept so onClick can read DDBH, CZHM and SHBH later; it
     * stays null until onSuccess has run.
     */
    private JsonObject orderInfo;
    /**
     * The FKXX payment entries; each entry may carry ZFJE, YHJE, TKJE, SXF, YHF, TKZT and the bank
     * fields that showPayInfo reads.
     */
    private JsonArray payInfo;
    private WindowManager windowManager;
    private LinearLayout llReduceDiscountInfo;
    private TextView tvRechargeNo, tvRechargePhone, tvFailure, tvFailureReason, tvMerchantFee, tvMerchant, tvPayment, tvTransferMemo, tvEvviniaReduce, tvMerchantReduce, tvServiceCall;
    private Button btnToPay, btnOrderDetail;
    /**
     * For non-refund orders this is the gross paid sum (or the absolute order amount), and
     * btnToPay passes it to the pay flow.
     */
    private Long payAmount = 0l;
    private Long discountAmount = 0l;
    /**
     * Can be negative; onSuccess uses its sign to choose the minus prefix and its absolute value
     * for the price row.
     */
    private long orderAmount;//这里是订单金额
    private Boolean isRefundOrder = false;
    private TextView tvState;
    private View dividerYouhui;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_trading_detail, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.trading_particulars_title);
        aipApplication = (AipApplication) getApplication();
        windowManager = (WindowManager) self().getSystemService(Context.WINDOW_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // This key must match the one that start() writes.
            orderNo = bundle.getString("orderNo");
        } else {
            Toast.makeText(activity, "传送数据为空", Toast.LENGTH_SHORT).show();
            finish();
        }
        // initViews has to run before the request, because onSuccess writes into the view fields
        // that it binds.
        initViews();
        requestOrderDetail();
    }

    // 初始化视图
    private void initViews() {
        ivStateIcon = findViewById(R.id.iv_general_state_icon);
        dividerYouhui = findViewById(R.id.v_divide_line_youhui);
        tvState = findViewById(R.id.tv_general_state);
        tvEvviniaReduce = findViewById(R.id.tv_evvinia_reduce);
        tvMerchantReduce = findViewById(R.id.tv_merchant_reduce);
        tvMerchandiseName = findViewById(R.id.tv_merchandise_name);
        tvMerchandisePrice = findViewById(R.id.tv_merchandise_price);
        tvMerchantName = findViewById(R.id.tv_merchant_name);
        tvPaymentChannel = findViewById(R.id.tv_payment_channel);
        tvPaymentAccount = findViewById(R.id.tv_payment_account);
        tvOrderSerialNo = findViewById(R.id.tv_order_serial_no);
        tvOrderCreateTime = findViewById(R.id.tv_order_create_time);
        tvFinalPaymentAccount = findViewById(R.id.tv_final_payment_account);
        tvServiceCall = findViewById(R.id.tv_service_call);
        tvRechargePhone = findViewById(R.id.tv_recharge_phone);
        tvFailure = findViewById(R.id.tv_failure);
        tvFailureReason = findViewById(R.id.tv_failure_reason);
        tvMerchantFee = findViewById(R.id.tv_merchant_fee);
        tvRechargeNo = findViewById(R.id.tv_recharge_no);
        tvMerchant = findViewById(R.id.tv_merchant);
        tvPayment = findViewById(R.id.tv_payment);
        tvTransferMemo = findViewById(R.id.tv_transfer_memo);
        // setFlags replaces the whole paint flag set, so anti-aliasing is switched back on in the
        // next step.
        tvServiceCall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
        tvServiceCall.getPaint().setAntiAlias(true); // 抗锯齿
        tvServiceCall.setOnClickListener(this);

        btnToPay = findViewById(R.id.btn_to_pay);
        btnOrderDetail = findViewById(R.id.btn_order_detail);
        ivStartAgain = findViewById(R.id.btn_start_again);
        // btnToPay, btnOrderDetail and the start-again image only become visible inside onSuccess,
        // so their clicks can only happen after orderInfo is set.
        btnToPay.setOnClickListener(this);
        btnOrderDetail.setOnClickListener(this);
        ivStartAgain.setOnClickListener(this);

        // The refund row is made visible only for refund orders that have payment entries, and a
        // click on it opens the refund breakdown.
        rlRefundInfo = findViewById(R.id.rl_refund_info);
        rlRefundInfo.setOnClickListener(this);
        llReduceDiscountInfo = findViewById(R.id.ll_reduce_discount_info);
        rlRechargePhone = findViewById(R.id.rl_recharge_phone);
        rlFailureReason = findViewById(R.id.rl_failure_reason);
        rlEvviniaReduce = findViewById(R.id.rl_evvinia_reduce);
        rlMerchantReduce = findViewById(R.id.rl_merchant_reduce);
        rlMerchandiseFee = findViewById(R.id.rl_merchandise_fee);
        rlMerchantOffline = findViewById(R.id.rl_merchant_offline);
        rlFkxx = findViewById(R.id.rl_fkxx);
    }

    // 根据订单编号请求该订单详情
    private void requestOrderDetail() {
        JsonObject params = new JsonObject();
        // The request pairs the logged-in user id (YHBH) with the order number (DDBH).
        params.put("YHBH", aipApplication.constants.userId);//用户编号
        params.put("DDBH", orderNo);//订单编号
        // The handler receives this activity as its callback together with the action name
        // "getOrderDetail".
        WalletApi.invokeR1006_0004_04(activity, params, new ActionResponseHandler(this, "getOrderDetail"));
    }

    @Override
    public void onSuccess(JsonObject result, String responseString) {
        orderInfo = result;
        // Cleared first so that a repeated response never reuses the previous order's entries.
        payInfo = null;
        businessType = result.getString("YWLX");         //业务类型
        businessCategory = result.getString("YWZL");     //业务种类
        orderType = result.getString("DDLX");            //订单类型 1:充值 5:提现 3:转账 10:退款
        orderStatus = result.getString("DDZT");          //订单状态
        orderAmount = result.optLong("DDJE", 0L);      //订单金额
        counterpartyCode = result.getString("DFHY");     //对方会员编号
        thirdOrderDetail = result.getString("CJF_DDXQ"); //订单详情描述
        thirdJumpUrl = result.getString("CJF_TZDZ");     //跳转地址
        merchantNo = result.getString("SHBH");           //商户编号


        // The third-party order-detail button needs all three of detail text, jump URL and
        // merchant number to be non-empty, and also a status of S, T, P or R.
        if (!ObjectUtils.isEmpty(thirdOrderDetail) && !ObjectUtils.isEmpty(thirdJumpUrl) && !ObjectUtils.isEmpty(merchantNo)) {
            if ("S".equals(orderStatus) || "T".equals(orderStatus) || "P".equals(orderStatus) || "R".equals(orderStatus)) {
                btnOrderDetail.setVisibility(View.VISIBLE);
            }
        }
        // Both branches read FKXX; only refund orders (type 10) also set the refund flag.
        if ("10".equals(orderType)) {
            isRefundOrder = true;
            payInfo = result.getJsonArray("FKXX");//获取付款信息
        } else {
            payInfo = result.getJsonArray("FKXX");
        }
        // For ordinary orders, DDZT picks the icon and text. For refund orders, the status comes
        // from the payment entries further down.
        if (!"10".equals(orderType)) {
            if ("F".equals(orderStatus)) {
                // A failed top-up (1), withdrawal (5) or transfer (3) reads as failed; every other
                // failed type reads as closed.
                if (!"1".equals(orderType) && !"5".equals(orderType) && !"3".equals(orderType)) {
                    tvState.setText(getResources().getString(R.string.transaction_closed));
                } else {
                    tvState.setText(getResources().getString(R.string.transaction_failed));
                }
                ivStateIcon.setImageResource(R.drawable.com_icon_failure);
            } else if ("S".equals(orderStatus)) {
                ivStateIcon.setImageResource(R.drawable.com_icon_succ);
                String merchantCode = result.getString("SHBH");
                // These three merchant numbers get the "done" wording instead of the plain success
                // text.
                if (merchantCode.equals(AppConstants.merchantIdBn) || merchantCode.equals(AppConstants.gameMerchantId) || merchantCode.equals(AppConstants.merchantCodeBp)) {
                    tvState.setText(getResources().getString(R.string.transaction_done_without_notice)); //交易完成
                } else {
                    tvState.setText(getResources().getString(R.string.transaction_succeed));
                }
            } else if ("A".equals(orderStatus)) {
                ivStateIcon.setImageResource(R.drawable.com_icon_pendingpayments);
                tvState.setText(getResources().getString(R.string.need_to_pay)); //待付款
                // The pay button appears only for unpaid orders of category 0103, 0104 or 0307.
                if ("0103".equals(businessCategory)) {
                    btnToPay.setVisibility(View.VISIBLE);
                } else if ("0104".equals(businessCategory)) {
                    btnToPay.setVisibility(View.VISIBLE);
                } else if ("0307".equals(businessCategory)) {
                    btnToPay.setVisibility(View.VISIBLE);
                } else {
                    btnToPay.setVisibility(View.GONE);
                }
            } else if ("C".equals(orderStatus)) {
                ivStateIcon.setImageResource(R.drawable.com_icon_failure);
                tvState.setText(getResources().getString(R.string.transaction_closed)); //已关闭
                // A closed order shows its SBYY reason row only when a reason was sent.
                if (!ObjectUtils.isEmpty(result.getString("SBYY"))) {
                    rlFailureReason.setVisibility(View.VISIBLE);
                    tvFailureReason.setText(result.getString("SBYY")); //设定失败原因
                }
            } else if ("P".equals(orderStatus)) {
                ivStateIcon.setImageResource(R.drawable.com_icon_processed);
                tvState.setText(getResources().getString(R.string.transaction_inprocess)); //处理中
            } else if ("R".equals(orderStatus) || "T".equals(orderStatus)) {
                ivStateIcon.setImageResource(R.drawable.com_icon_succ);
                tvState.setText("已退款");
            }

            // For categories 0901/0902 the memo is a JSON object, shown as name, phone, gender and
            // age joined by spaces inside quotes. A parse error shows a toast and returns, so
            // every row after this point stays unfilled.
            if ("0902".equals(businessCategory) || "0901".equals(businessCategory)) {
                String memo = result.getString("JYBZ"); //交易备注
                if (!ObjectUtils.isEmpty(memo)) {
                    tvTransferMemo.setVisibility(View.VISIBLE);
                    try {
                        JsonObject jsonObject = new JsonObject(memo);
                        tvTransferMemo.setText("\"" + jsonObject.getString("name") + " " + jsonObject.getString("phoneNo") + " " + jsonObject.getString("gender") + " " + jsonObject.getString("age") + "\"");

                    } catch (JSONException e) {
                        showShortToast(e.getMessage());
                        return;
                    }
                }
            } else if ("3".equals(orderType)) {
                String memo = result.getString("JYBZ"); //交易备注
                if (!ObjectUtils.isEmpty(memo)) {
                    tvTransferMemo.setVisibility(View.VISIBLE);
                    tvTransferMemo.setText("\"" + memo + "\"");
                }
            }
        } else {
            // The status text comes from getRefundStatus and is compared here by its exact
            // wording, so any change to those strings must be made in both places.
            if (!ObjectUtils.isEmpty(payInfo)) {
                String refundStatus = getRefundStatus(payInfo);
                if ("退款失败".equals(refundStatus)) {
                    ivStateIcon.setImageResource(R.drawable.com_icon_failure);
                    tvState.setText(refundStatus);
                } else if ("已退款".equals(refundStatus)) {
                    ivStateIcon.setImageResource(R.drawable.com_icon_succ);
                    tvState.setText(refundStatus);
                } else {
                    ivStateIcon.setImageResource(R.drawable.com_icon_processed);
                    tvState.setText("退款处理中");
                }
                rlRefundInfo.setVisibility(View.VISIBLE);
            } else {
                ivStateIcon.setImageResource(R.drawable.com_icon_failure);
                tvState.setText("退款失败");
            }
        }

        // Refund amount: with no entries, the order amount is shown and payAmount becomes its
        // negative (DDJE 500 gives -500). Otherwise TKJE is summed, and the total is shown only
        // when it has no minus sign.
        if ("10".equals(orderType)) {
            if (ObjectUtils.isEmpty(payInfo) || payInfo.length() == 0) {
                tvFinalPaymentAccount.setText(MoneyFormat.fenToYuanWithSign("" + orderAmount));
                payAmount = 0 - orderAmount;
            } else {
                payAmount = sumAmount(payInfo, "", "TKJE");
                if (!payAmount.toString().contains("-")) {
                    tvFinalPaymentAccount.setText(MoneyFormat.fenToYuanWithSign("" + payAmount));
                }
            }
        } else {
            // Paid amount is |ΣZFJE − ΣYHJE|. For example, entries ZFJE 1000 and 500 with YHJE 200
            // and 0 give 1300, with a "-" in front when the order amount is negative. payAmount
            // keeps the gross 1500.
            if (!ObjectUtils.isEmpty(payInfo)) {
                payAmount = sumAmount(payInfo, "", "ZFJE");
                discountAmount = sumAmount(payInfo, "", "YHJE");
                if (orderAmount < 0) {
                    tvFinalPaymentAccount.setText("-" + MoneyFormat.fenToYuan("" + Math.abs(payAmount - discountAmount)));
                } else {
                    tvFinalPaymentAccount.setText(MoneyFormat.fenToYuanWithSign("" + Math.abs(payAmount - discountAmount)));
                }
            } else {
                // With no entries the order amount is shown as it is, and payAmount takes its
                // absolute value.
                tvFinalPaymentAccount.setText(MoneyFormat.fenToYuanWithSign("" + orderAmount));
                payAmount = Math.abs(orderAmount);
            }
        }

        // Discounts are split by each entry's YHF value: "BAK" feeds the tv_evvinia_reduce row
        // and "Mer" feeds the tv_merchant_reduce row.
        long EvviniaDiscount = sumAmount(payInfo, "BAK", "YHJE");
        // Entries whose YHF is neither "BAK" nor "Mer" count in neither row, though they still
        // count in the discount total above.
        long MerchaentDiscount = sumAmount(payInfo, "Mer", "YHJE");

        // When both totals are non-zero, the visibility of both rows and the divider is left as
        // the layout sets it. When only one is zero, its row and the divider are hidden. For
        // example BAK 300 and Mer 0 leaves only the BAK row, showing "-" plus the formatted 300.
        if (EvviniaDiscount == 0 && MerchaentDiscount == 0) {//两个营销都为0则两个优惠信息条目都不显示
            llReduceDiscountInfo.setVisibility(View.GONE);

        } else {
            llReduceDiscountInfo.setVisibility(View.VISIBLE);
            tvEvviniaReduce.setText("-" + MoneyFormat.fenToYuan("" + EvviniaDiscount));
            tvMerchantReduce.setText("-" + MoneyFormat.fenToYuan("" + MerchaentDiscount));
            if (EvviniaDiscount == 0) {
                rlEvviniaReduce.setVisibility(View.GONE);
                rlMerchantReduce.setVisibility(View.VISIBLE);
                tvMerchantReduce.setText("-" + MoneyFormat.fenToYuan("" + MerchaentDiscount));
                dividerYouhui.setVisibility(View.GONE);
            }
            if (MerchaentDiscount == 0) {
                rlEvviniaReduce.setVisibility(View.VISIBLE);
                rlMerchantReduce.setVisibility(View.GONE);
                tvEvviniaReduce.setText("-" + MoneyFormat.fenToYuan("" + EvviniaDiscount));
                dividerYouhui.setVisibility(View.GONE);
            }
        }

        //  处理商品名称:优先使用商品名称，否则使用订单名称
        String productName = "";

        // SPMC is preferred; an empty one falls back to DDMC.
        if (!ObjectUtils.isEmpty(result.getString("SPMC"))) {
            productName = result.getString("SPMC"); //使用商品名称
        } else {
            productName = result.getString("DDMC"); //使用订单名称
        }
        tvMerchandiseName.setText(ObjectUtils.isEmpty(productName) ? "" : productName);

        // The price row always shows the absolute order amount, whatever the sign.
        tvMerchandisePrice.setText(MoneyFormat.fenToYuan("" + Math.abs(orderAmount)));

        // Fees are the SXF values summed over all entries, negatives skipped; a zero total hides
        // the fee row.
        long merchandiseFee = sumAmount(payInfo, "", "SXF");
        if (merchandiseFee == 0) {
            rlMerchandiseFee.setVisibility(View.GONE);
        } else {
            rlMerchandiseFee.setVisibility(View.VISIBLE);
            tvMerchantFee.setText(MoneyFormat.fenToYuan("" + merchandiseFee));
        }

        // Only the first matching case applies. For example, category 0103 shows CZHM even when
        // the order type is 1, and keeps the layout's label.
        if ("0103".equals(businessCategory) || "0104".equals(businessCategory)) {//话费/流量充值
            rlRechargePhone.setVisibility(View.VISIBLE);
            tvRechargePhone.setText(result.getString("CZHM"));
        } else if ("1".equals(orderType)) {
            rlRechargePhone.setVisibility(View.VISIBLE);
            tvRechargeNo.setText("充值账户");
            tvRechargePhone.setText(aipApplication.constants.phoneNumber);
        } else if ("5".equals(orderType)) {
            rlRechargePhone.setVisibility(View.VISIBLE);
            tvRechargeNo.setText("提现账户");
            tvRechargePhone.setText(aipApplication.constants.phoneNumber);
        } else if ("05".equals(businessType)) {
            rlMerchantOffline.setVisibility(View.VISIBLE);
            tvMerchantName.setText(orderInfo.getString("SHMC"));
        } else if ("3".equals(orderType)) {
            if (!ObjectUtils.isEmpty(payInfo)) {
                if (payInfo.length() != 0) {
                    rlRechargePhone.setVisibility(View.VISIBLE);
                    tvRechargeNo.setText("转入账号");
                    showPayInfo(payInfo, tvRechargePhone, tvPaymentAccount);
                }
            }
            // When the signed-in user is the counterparty (DFHY), the other side is shown as
            // masked SHMC and the amount view is hidden. Otherwise the masked DFMC goes into the
            // merchant row, relabelled as transfer info.
            if (aipApplication.constants.userId.equals(counterpartyCode)) {
                tvPayment.setText("对方信息");
                tvPaymentAccount.setVisibility(View.GONE);
                tvPaymentChannel.setText(MaskUtil.maskAllButLast(result.getString("SHMC")));
            } else {
                rlMerchantOffline.setVisibility(View.VISIBLE);
                tvMerchant.setText("转账信息");
                tvMerchantName.setText(MaskUtil.maskAllButLast(result.getString("DFMC")));
            }
        }

        // A failed refund with an SBYY reason shows the reason, and business type 04 also shows
        // the buy-again image.
        if (("10".equals(orderType)) && ("F".equals(orderStatus))) {
            if (!ObjectUtils.isEmpty(result.getString("SBYY"))) {
                rlFailureReason.setVisibility(View.VISIBLE);
                tvFailureReason.setText(result.getString("SBYY"));
                if ("04".equals(businessType)) {
                    ivStartAgain.setImageResource(R.drawable.details_button_buyagain);
                    ivStartAgain.setVisibility(View.VISIBLE);
                }
            }
        } else if ((!"10".equals(orderType)) && ("F".equals(orderStatus))) {
            if (!ObjectUtils.isEmpty(result.getString("SBYY"))) {
                rlFailureReason.setVisibility(View.VISIBLE);
                tvFailureReason.setText(result.getString("SBYY"));
            }
            if ("0103".equals(businessCategory) || "0104".equals(businessCategory)) {
                ivStartAgain.setVisibility(View.VISIBLE);
            }
        }

        // For outgoing transfers, business type 31 shows the first entry's tradeAccountName with
        // the absolute order amount. Other types list the entries. When the user is the
        // counterparty, the rows set above stay as they are.
        if ("3".equals(orderType)) {
            if (!aipApplication.constants.userId.equals(counterpartyCode)) {
                if ("31".equals(businessType)) {
                    if (ObjectUtils.isEmpty(payInfo) || payInfo.length() == 0) {//无付款信息
                        tvPaymentChannel.setText(getResources().getString(R.string.no_payInfo));
                    } else {
                        tvPaymentChannel.setText(payInfo.getJsonObject(0).getString("tradeAccountName"));
                        tvPaymentAccount.setText(MoneyFormat.fenToYuan("" + Math.abs(orderAmount)));
                    }
                } else {
                    showPayInfo(payInfo, tvPaymentChannel, tvPaymentAccount);
                }
            }
        } else {
            // Withdrawals and categories 0601/0602 relabel the payment section; 0601/0602 also
            // show the user's masked phone instead of the entry list.
            if ("5".equals(orderType) || "0602".equals(businessCategory) || "0601".equals(businessCategory)) {
                tvPayment.setText("入账信息");
            }
            if ("0602".equals(businessCategory) || "0601".equals(businessCategory)) {
                tvPaymentChannel.setText(PhoneUtil.maskPhone(aipApplication.constants.phoneNumber));
            } else {
                showPayInfo(payInfo, tvPaymentChannel, tvPaymentAccount);
            }
        }
        tvOrderSerialNo.setText(result.getString("DDBH"));
        // SCSJ is converted into the DATE_TIME_PATTERN format for display.
        tvOrderCreateTime.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, result.getString("SCSJ")));
    }

    /**
     * 显示付款信息
     */
    private void showPayInfo(JsonArray payInfos, TextView tvPayChannel, TextView tvPayAccount) {
        // rlFkxx is a single shared row, so each call shows or hides it no matter which text views
        // are passed in.
        if (ObjectUtils.isEmpty(payInfos)) {
            rlFkxx.setVisibility(View.GONE);
        } else {
            rlFkxx.setVisibility(View.VISIBLE);
            StringBuffer payChannelName = new StringBuffer();
            StringBuffer payChannelAccount = new StringBuffer();
            // Falls back to "\n" when the line separator property is missing.
            String splitStr = System.getProperty("line.separator", "\n");//换行
            int length = payInfos.length();
            int lines = 0;
            // An array that is present but empty shows the "no payment info" text, returns early,
            // and leaves the row visible.
            if (length == 0 || ObjectUtils.isEmpty(payInfos)) {
                tvPayChannel.setText(getResources().getString(R.string.no_payInfo));
                return;
            }

            for (int i = 0; i < length; i++) {
                JsonObject payInfo = payInfos.getJsonObject(i);
                String ZFMC = payInfo.getString("ZFMC");// 支付名称
                // Entries whose paid amount is zero or less are skipped and do not count toward
                // lines, so the height below follows only the entries shown.
                if (payInfo.getLong("ZFJE") <= 0) {
                    continue;
                }
                lines += 1;

                String YHMC = payInfo.getString("YHMC");//银行名称,
                String KALX = AppConstants.getCardTypeName(payInfo.getString("KALX"));//卡类型
                String ZFKH = payInfo.getString("ZFKH");//支付卡号,
                if (lines == 1) {
                    // The label is bank name plus card-type name when YHMC is present, otherwise
                    // ZFMC, followed by the card number in brackets with its spaces removed.
                    String bankName = ObjectUtils.isEmpty(YHMC) ? ZFMC : YHMC + KALX;// 支付名称（中文）
                    payChannelName.append(bankName).append("").append(ObjectUtils.isEmpty(ZFKH) ? "" : "(" + CardNumberFormatter.removeSpaces(ZFKH) + ")");
                    // Each amount is ZFJE minus YHJE; for example 1000 − 200 gives 800.
                    payChannelAccount.append(MoneyFormat.fenToYuan("" + (payInfo.getLong("ZFJE") - payInfo.getLong("YHJE"))));
                } else {
                    String bankName = ObjectUtils.isEmpty(YHMC) ? ZFMC : YHMC + KALX;// 支付名称（中文）
                    // Later entries begin with the separator, so names and amounts line up row by
                    // row in the two views.
                    payChannelName.append(splitStr).append(bankName).append("").append(ObjectUtils.isEmpty(ZFKH) ? "" : "(" + CardNumberFormatter.removeSpaces(ZFKH) + ")");
                    payChannelAccount.append(splitStr).append(MoneyFormat.fenToYuan("" + (payInfo.getLong("ZFJE") - payInfo.getLong("YHJE"))));
                }
            }
            tvPayChannel.setText(payChannelName.toString());
            ViewGroup.LayoutParams params = tvPayChannel.getLayoutParams();
            // The height grows with the rows shown: 2 entries give twice the scaled 45 units, and
            // 0 shown entries give height 0.
            params.height = CommonUtils.scaleDimension(activity, 45.0F) * lines;
            tvPayChannel.setLayoutParams(params);

            tvPayAccount.setText(payChannelAccount.toString());
            ViewGroup.LayoutParams params1 = tvPaymentAccount.getLayoutParams();
            params1.height = lines * CommonUtils.scaleDimension(activity, 45.0F);
            // Right gravity lines the multi-line amounts up against the right edge.
            tvPayAccount.setGravity(Gravity.RIGHT);
            tvPaymentAccount.setLayoutParams(params1);
        }
    }


    /**
     * 求和付款信息金额
     *
     * @param payInfos：付款信息
     * @param MerchantID：        如果为空则返回全部金额的和，如果为营销编号，则返回相应营销的金额和
     * @param type：ZFJE/YHJE/TKJE/SXF
     */
    private Long sumAmount(JsonArray payInfos, String MerchantID, String type) {
        // Negative amounts are skipped, and a missing or empty array gives 0. For example ZFJE
        // values 1000, -50 and 500 with an empty id give 1500; with "BAK", only entries whose YHF
        // equals "BAK" are added.
        long amount = 0;
        if (ObjectUtils.isEmpty(payInfos)) {
            return amount;
        }
        int length = payInfos.length();
        if (length == 0) {
            return amount;
        }
        for (int i = 0; i < length; i++) {
            JsonObject payInfo = payInfos.getJsonObject(i);
            long TYPE_AMOUNT = payInfo.getLong(type);//ZFJE,  YHJE
            // An empty id adds up every entry; otherwise only entries with a matching YHF count.
            if (ObjectUtils.isEmpty(MerchantID)) {
                if (TYPE_AMOUNT >= 0) {
                    amount += TYPE_AMOUNT;
                }
            } else {
                if (TYPE_AMOUNT >= 0 && MerchantID.equals(payInfo.getString("YHF"))) {
                    amount += TYPE_AMOUNT;
                }
            }
        }
        return amount;
    }


    /**
     * 在付款信息列表中，只要含有 1、2、3 ，显示为退款处理中
     * 否则只要含有 4 ，显示为退款失败
     * 其余显示为已退款（缺少退款状态时按 5 处理）
     */
    private String getRefundStatus(JsonArray payInfos) {
        // Precedence example: statuses [4, 2] give processing, [5, 4] give failed, and [5] alone
        // gives refunded.
        List<Long> TKZTList = new ArrayList<Long>();//退款状态
        TKZTList.clear();
        int length = payInfos.length();
        for (int i = 0; i < length; i++) {
            JsonObject payInfo = payInfos.getJsonObject(i);
            long TKZT = payInfo.getLong("TKZT");
            if (ObjectUtils.isEmpty(Long.valueOf(TKZT))) {
                TKZT = 5L;
            }
            TKZTList.add(TKZT);
        }
        // A status of 1, 2 or 3 wins over 4, so a single pending entry keeps the whole refund in
        // the processing state.
        if (TKZTList.contains(1L) || TKZTList.contains(2L) || TKZTList.contains(3L)) {
            return "退款处理中";
        } else if (TKZTList.contains(4L)) {
            return "退款失败";
        } else {
            return "已退款";
        }
    }

    @Override
    public void onFailure(JsonObject result, String responseString) {
        // Shows the server's "message" field in a dialog; the rest of the screen is left unfilled.
        CustomDialog.showMessage(activity, result.getString("message"));
    }

    @Override
    public void onResponse(String responseString) {
        // Shows the cancel string as a toast.
        showShortToast(getString(R.string.cancel));
    }

    @Override
    public void onRequestStart() {
        // onRequestStart and onRequestFinish bracket the request with the loading dialog.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // Pairs with showLoadingDialog in onRequestStart.
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_refund_info:
                Bundle bundle = new Bundle();
                // Uses DDBH from the response, not the intent extra.
                bundle.putString("orderNo", orderInfo.getString("DDBH"));//请求退款所需的订单编号
                startActivity4(TradingParticularRefundActivity.class, bundle, false);
                break;
            case R.id.btn_to_pay:
                // Request code 1001 matches the check in onActivityResult, and payAmount is the
                // value worked out in onSuccess.
                PayCombinationActivity.startPayForResult(activity, orderType, orderNo, businessType, businessCategory, payAmount, merchantNo, "", 1001);
                break;
            case R.id.btn_start_again:
                // Phone top-up (0103) and data top-up (0104) both reopen the recharge screen with
                // the same number (CZHM) and merchant number; only cType differs.
                if ("0103".equals(businessCategory)) {//到手机充值再买一次
                    Bundle extras = new Bundle();
                    extras.putInt("cType", 6);
                    extras.putString("phoneNo", orderInfo.getString("CZHM"));
                    extras.putString("sysid", merchantNo);
                    startActivity4(PhoneRechargeActivity.class, extras, true);
                } else if ("0104".equals(businessCategory)) {
                    Bundle extras = new Bundle();
                    extras.putInt("cType", 12);
                    extras.putString("phoneNo", orderInfo.getString("CZHM"));
                    extras.putString("sysid", merchantNo);
                    startActivity4(PhoneRechargeActivity.class, extras, true);
                } else if ("10".equals(orderType)) {
                    String merchantCode = orderInfo.getString("SHBH");
                    if (merchantCode.equals(AppConstants.gameMerchantId)) {
                        Bundle extras = new Bundle();
                        extras.putInt(MerchantWebActivity.EXTRA_LOADING_TYPE, 1001);
                        startActivity4(MerchantWebActivity.class, extras, true);
                    } else if (merchantCode.equals(AppConstants.merchantCodeBp)) {

                    }
                } else {
                    // Any other order sends the user back to HomeActivity.
                    startActivity3(HomeActivity.class, true);
                }
                break;
            case R.id.tv_service_call:
                CommonUtils.showCallPopup(activity, tvServiceCall);
                break;

            case R.id.btn_order_detail://订单详情
                // Repeats the same three-field check as onSuccess, then sends the detail text
                // wrapped as a JSON object under "jumpInfo".
                if (!ObjectUtils.isEmpty(thirdOrderDetail) && !ObjectUtils.isEmpty(thirdJumpUrl) && !ObjectUtils.isEmpty(merchantNo)) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.put("jumpInfo", thirdOrderDetail); //如果有三方活动信息
                    MerchantWebActivity.openLoginPage(activity, merchantNo, thirdJumpUrl, jsonObject.toString());
                }
                break;

            default:
                break;
        }

    }

    /**
     * The key "orderNo" must match the one setUpViews reads back.
     */
    public static final void start(Activity act, String orderNo, int requestCode) {
        Intent intent = new Intent(act, TradingParticularsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderNo", orderNo);
        intent.putExtras(bundle);
        // Started for a result, so the caller can learn through RESULT_OK that a payment was made
        // from this screen.
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a null data intent leaves the screen open.
        if (resultCode == RESULT_OK && data != null) {
            // Only a result from the pay flow (1001) closes this screen. It passes RESULT_OK up
            // and sets BillCountActivity.needRefresh.
            if (requestCode == 1001) {
                setResult(RESULT_OK);
                BillCountActivity.needRefresh = true;
                finish();
            }
        }
    }
}
