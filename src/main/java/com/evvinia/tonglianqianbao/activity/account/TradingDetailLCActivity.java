/*
 * Shows an order's detail screen through the same flow as the other detail screens: setUpViews
 * binds the views and requests WalletApi.invokeR1006_0004_04 with the user id and the "orderNo"
 * extra, and the loading dialog wraps the call. onSuccess builds an OrderDetail and uses its
 * notifyStatus to pick how the amount is written, whether the fixed three-row progress block is
 * shown, and whether the payment rows are built. Each payment row names either the pay method or
 * the bank, card type and card number. onFailure shows the message and closes the screen once it
 * is confirmed.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.OrderDetail;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.List;

public class TradingDetailLCActivity extends BaseActivity implements
        ApiCallback
{
    private AipApplication app;
    private ImageView ivStatus;
    private ImageView ivStatusOne;
    private ImageView ivStatusTwo;
    private ImageView ivStatusThree;
    private TextView tvStatus;
    private TextView tvPayMoney;
    private TextView tvGoodsInfo;
    /**
     * The three fixed progress rows: the ...One, ...Two and ...Three text views receive the step
     * texts and times from onSuccess.
     */
    private TextView tvStatusOne;
    private TextView tvStatusTwo;
    private TextView tvStatusThree;
    private TextView tvTimeOne;
    private TextView tvTimeTwo;
    private TextView tvTimeThree;
    private TextView tvCloseReason;
    private TextView tvTransTag;
    private TextView tvOrderNo;
    private TextView tvOrderTime;
    private LinearLayout llCloseReason;
    private LinearLayout llTransLoading;
    private LinearLayout llPayInfo;
    private LinearLayout llTransAccount;

    /**
     * The layout must provide every id that setUpViews looks up.
     */
    @Override
    public void initContentView()
    {
        // The layout is set here before setUpViews looks up views by id in it.
        setContentViewWithTitlebar(R.layout.activity_trading_detail_lc,
                3);
    }

    @Override
    public void setUpViews()
    {
        getTitlebarView().setTitle("交易详情");
        app = (AipApplication) getApplication();
        ivStatus = findViewById(R.id.iv_status);
        ivStatusOne = findViewById(R.id.iv_status_one);
        ivStatusTwo = findViewById(R.id.iv_status_two);
        ivStatusThree = findViewById(R.id.iv_status_three);
        tvStatus = findViewById(R.id.tv_status);
        tvPayMoney = findViewById(R.id.tv_pay_money);
        tvGoodsInfo = findViewById(R.id.tv_goods_info);
        tvCloseReason = findViewById(R.id.tv_close_reason);
        tvStatusOne = findViewById(R.id.tv_status_one);
        tvStatusTwo = findViewById(R.id.tv_status_two);
        tvStatusThree = findViewById(R.id.tv_status_three);
        tvTimeOne = findViewById(R.id.tv_time_one);
        tvTimeTwo = findViewById(R.id.tv_time_two);
        tvTimeThree = findViewById(R.id.tv_time_three);
        tvTransTag = findViewById(R.id.tv_trans_tag);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvOrderTime = findViewById(R.id.tv_order_time);

        llCloseReason = findViewById(R.id.ll_close_reason);
        llTransLoading = findViewById(R.id.ll_trans_loading);
        llTransAccount = findViewById(R.id.ll_trans_account);
        llPayInfo = findViewById(R.id.ll_pay_info);

        // The request is sent only after every field is bound, because onSuccess writes into them.
        requestOrderDetail();
    }

    private void requestOrderDetail()
    {
        // Without an intent the screen closes and no request is sent.
        if (getIntent() == null)
        {
            finish();
        }
        else
        {
            // 请求接口，获取详情数据
            JsonObject params = new JsonObject();
            params.put("YHBH", app.constants.userId);
            params.put("DDBH", getIntent().getStringExtra("orderNo"));

            // "getOrderDetail" is the method name the handler passes back to this activity's
            // callbacks.
            WalletApi.invokeR1006_0004_04(activity, params,
                    new ActionResponseHandler(this, "getOrderDetail"));
        }
    }

    @Override
    public void onRequestStart()
    {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish()
    {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String method)
    {
        OrderDetail detail = new OrderDetail(response);
        // Unlike the other detail screen, the header here comes only from OrderDetail's own status
        // icon and text, not from repayStatus.
        ivStatus.setImageResource(detail.getStatusIcon());
        tvStatus.setText(detail.getStatusText());
        // There are three cases. A negative payableAmount shows the absolute value of orderAmount,
        // so -1500 becomes "1500". A notifyStatus of "8" prefixes payableAmount with "+" before
        // formatting, giving "+1500". Any other case formats payableAmount as it is.
        if (detail.payableAmount < 0)
        {
            tvPayMoney.setText(MoneyFormat.fenToYuan(Math
                    .abs(detail.orderAmount) + ""));
        }
        else if ("8".equals(detail.notifyStatus))
        {
            tvPayMoney.setText(MoneyFormat.fenToYuan("+"
                    + detail.payableAmount));
        }
        else
        {
            tvPayMoney.setText(MoneyFormat.fenToYuan(detail.payableAmount + ""));
        }

        tvGoodsInfo
                .setText(ObjectUtils.isEmpty(detail.productName) ? detail.orderName
                        : detail.productName);
        // Only notifyStatus "1" or "5" shows the progress block. Its labels come from the ...Wa
        // fields and its times from paySuccess, tradeProcessing and tradeSuccess.
        if ("1".equals(detail.notifyStatus)
                || "5".equals(detail.notifyStatus))
        {
            llTransLoading.setVisibility(View.VISIBLE);
            tvStatusOne.setText(detail.paySuccessWa);
            tvStatusTwo.setText(detail.tradeProcessingWa);
            tvStatusThree.setText(detail.tradeSuccessWa);

            tvTimeOne.setText(detail.paySuccess);
            tvTimeTwo.setText(detail.tradeProcessing);
            tvTimeThree.setText(detail.tradeSuccess);
        }
        else
        {
            llTransLoading.setVisibility(View.GONE);
        }
        // The payment section rule works like this. For "3" or "7" it is shown only when
        // businessClass is "0812" and submitStatus is "1". For "0" it is hidden. Any other status
        // shows it. For example, "7" with submitStatus "0" hides it, while "2" shows it.
        if ("3".equals(detail.notifyStatus)
                || "7".equals(detail.notifyStatus))
        {
            if ("0812".equals(detail.businessClass)
                    && "1".equals(detail.submitStatus))
            {
                llTransAccount.setVisibility(View.VISIBLE);
                // The section label comes from OrderDetail.getPayLabel and is set only when the
                // section is shown.
                tvTransTag.setText(detail.getPayLabel());
                addPayCells(detail.paymentItems);
            }
            else
            {
                llTransAccount.setVisibility(View.GONE);
            }
        }
        else
        {
            if ("0".equals(detail.notifyStatus))
            {
                llTransAccount.setVisibility(View.GONE);
            }
            else
            {
                llTransAccount.setVisibility(View.VISIBLE);
                tvTransTag.setText(detail.getPayLabel());
                addPayCells(detail.paymentItems);
            }
        }

        tvOrderNo.setText(detail.orderNo);
        // createTime is converted from the compact pattern into the display pattern.
        tvOrderTime
                .setText(DateTimeUtils
                        .reformatDate(
                                DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                                DateTimeUtils.DATE_TIME_PATTERN,
                                detail.createTime));

    }

    @Override
    public void onFailure(JsonObject error, String method)
    {
        // Confirming the single-button dialog closes the screen, since no detail could be loaded.
        CustomDialog cuDialog = new CustomDialog(activity);
        cuDialog.showSingleButtonSimple(error.optString("message"), "确定",
                new CustomDialog.SingleButtonListener()
                {
                    @Override
                    public void onOkListener()
                    {
                        finish();
                    }
                });
    }

    /**
     * Left empty; results arrive through onSuccess and onFailure.
     */
    @Override
    public void onResponse(String method)
    {

    }

    private void addPayCells(List<OrderDetail.PaymentItem> paymentItems)
    {
        // A divider goes before every row after the first: the same layout as the other detail
        // screen, with a height from scaleDimension(1f) and margins five times that above and
        // below.
        for (int i = 0; i < paymentItems.size(); i++)
        {
            OrderDetail.PaymentItem item = paymentItems.get(i);
            if (i != 0)
            {
                View line = new View(activity);
                int onePx = CommonUtils.scaleDimension(activity, 1f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, onePx);
                lp.setMargins(0, onePx * 5,
                        0, onePx * 5);
                line.setLayoutParams(lp);
                line.setBackgroundResource(R.color.global_bg);
                llPayInfo.addView(line);
            }
            // Inflating against llPayInfo with attachToRoot false applies the cell's layout
            // params, and the next line adds the row.
            final View payCell = LayoutInflater.from(activity).inflate(
                    R.layout.activity_trading_detail_lc_cell, llPayInfo, false);
            llPayInfo.addView(payCell);
            TextView tvTransAccount = (TextView) payCell
                    .findViewById(R.id.tv_trans_account);
            // With no bank name the row shows payMethodName. Otherwise it shows the bank name, the
            // card type name from AppConstants and the card number with spaces removed in
            // parentheses, as in bank + type + "(" + number + ")".
            if (ObjectUtils.isEmpty(item.bankName))
            {
                tvTransAccount.setText(item.payMethodName);
            }
            else
            {

                tvTransAccount
                        .setText(item.bankName
                                + AppConstants.getCardTypeName(item.cardType)
                                + "("
                                + CardNumberFormatter
                                        .removeSpaces(item.payCardNo) + ")");
            }
            TextView tvTransAmount = (TextView) payCell
                    .findViewById(R.id.tv_trans_amount);
            // The amount shown is payAmount minus discountAmount, so 1000 and 200 are formatted
            // from "800".
            tvTransAmount.setText(MoneyFormat.fenToYuan(""
                    + (item.payAmount - item.discountAmount)));
        }

    }

    /**
     * An empty order number opens nothing.
     */
    public static void start(Activity activity, String orderNo)
    {
        if (!ObjectUtils.isEmpty(orderNo))
        {
            Intent intent = new Intent(activity, TradingDetailLCActivity.class);
            intent.putExtra("orderNo", orderNo);
            activity.startActivity(intent);
        }
    }

}
