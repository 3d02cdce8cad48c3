/*
 * Shows the detail screen for one order. setUpViews binds the views and then calls
 * requestOrderDetail, which sends the user id and the "orderNo" intent extra to
 * WalletApi.invokeR1006_0004_04 with this activity as the callback. onRequestStart and
 * onRequestFinish show and hide the loading dialog around that call. onSuccess wraps the response
 * in an OrderDetail and fills the header, the rows built by addStatusCells and addPayCells, the
 * receiving card, the order number and the time. onFailure shows the server message in a
 * one-button dialog that closes the screen. Callers open the screen through start.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.OrderDetail;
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

/**
 * Only one request is ever sent, so the callbacks ignore their method argument.
 */
public class TradingDetailFLTActivity extends BaseActivity implements
        ApiCallback
{
    private AipApplication app;
    private ImageView ivStatus;
    private TextView tvStatus;
    private TextView tvPayMoney;
    private TextView tvGoodsInfo;
    /**
     * addStatusCells appends one row per process step to this container. Nothing in this class
     * removes those rows, so another onSuccess call would add a second set after the first.
     */
    private LinearLayout llStatus;
    private LinearLayout llRepayBank;
    private TextView tvCloseReason;
    private TextView tvTransTag;
    private TextView tvOrderNo;
    private TextView tvAccountIn;
    private TextView tvOrderTime;
    private LinearLayout llCloseReason;
    private LinearLayout llTransLoading;
    /**
     * addPayCells appends payment rows, with divider views between them, to this container.
     */
    private LinearLayout llPayInfo;
    private LinearLayout llTransAccount;

    /**
     * The layout set here must contain every id that setUpViews looks up.
     */
    @Override
    public void initContentView()
    {
        // The layout is set here, and setUpViews then looks up every view by id in it. The second
        // argument is passed to the base class as is.
        setContentViewWithTitlebar(R.layout.activity_trading_detail_flt,
                3);
    }

    @Override
    public void setUpViews()
    {
        getTitlebarView().setTitle("交易详情");
        app = (AipApplication) getApplication();
        ivStatus = findViewById(R.id.iv_status);
        tvStatus = findViewById(R.id.tv_status);
        tvPayMoney = findViewById(R.id.tv_pay_money);
        tvGoodsInfo = findViewById(R.id.tv_goods_info);
        tvCloseReason = findViewById(R.id.tv_close_reason);
        tvTransTag = findViewById(R.id.tv_trans_tag);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvAccountIn = findViewById(R.id.tv_account_in);
        tvOrderTime = findViewById(R.id.tv_order_time);

        llCloseReason = findViewById(R.id.ll_close_reason);
        llTransLoading = findViewById(R.id.ll_trans_loading);
        llTransAccount = findViewById(R.id.ll_trans_account);
        llPayInfo = findViewById(R.id.ll_pay_info);
        llStatus = findViewById(R.id.ll_status);
        llRepayBank = findViewById(R.id.ll_repay_bank);
        // The request is sent as the last step, once all views are bound, because onSuccess writes
        // into those fields.
        requestOrderDetail();
    }

    private void requestOrderDetail()
    {
        // With no intent there is no order number to ask for, so the screen closes and nothing is
        // sent.
        if (getIntent() == null)
        {
            finish();
        }
        else
        {
            // 请求接口，获取详情数据
            JsonObject params = new JsonObject();
            // YHBH carries the user id from the application constants. DDBH carries the order
            // number that start put in the intent; if the extra is absent, getStringExtra gives
            // null.
            params.put("YHBH", app.constants.userId);
            params.put("DDBH", getIntent().getStringExtra("orderNo"));
            // The handler is given the name "getOrderDetail" and reports back through this
            // activity's ApiCallback methods.
            WalletApi.invokeR1006_0004_04(activity, params,
                    new ActionResponseHandler(this, "getOrderDetail"));
        }
    }

    @Override
    public void onRequestStart()
    {
        // Paired with onRequestFinish, which hides the same dialog.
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
        // An empty repayStatus means the header shows the order state icon and text. Any non-empty
        // value switches the header to the refund icon and the refund-state text for that value.
        if (ObjectUtils.isEmpty(detail.repayStatus))
        {
            ivStatus.setImageResource(detail.getOrderStateIcon());
            tvStatus.setText(OrderDetail.getOrderStateText(detail.orderStatus));
        }
        else
        {
            ivStatus.setImageResource(detail.getRefundIcon());
            tvStatus.setText(OrderDetail.getRefundStateText(detail.repayStatus));
        }
        // The absolute value is formatted, so an orderAmount of -1500 and one of 1500 both reach
        // fenToYuan as "1500".
        tvPayMoney.setText(MoneyFormat.fenToYuan(Math.abs(detail.orderAmount)
                + ""));
        // The product name is used when present; otherwise the order name is shown instead.
        tvGoodsInfo
                .setText(ObjectUtils.isEmpty(detail.productName) ? detail.orderName
                        : detail.productName);
        // 交易状态
        if (!ObjectUtils.isEmpty(detail.repayStatus)
                && detail.processSteps != null
                && !detail.processSteps.isEmpty())
        {
            // Step rows are shown only when repayStatus is non-empty and the step list has at
            // least one entry; otherwise the whole section is hidden.
            llTransLoading.setVisibility(View.VISIBLE);
            addStatusCells(detail.processSteps, detail.repayStatus);
        }
        else
        {
            llTransLoading.setVisibility(View.GONE);
        }

        // 交易账号
        if (detail.paymentItems != null && !detail.paymentItems.isEmpty())
        {
            // The payment section is shown only for a non-null, non-empty list; a null list hides
            // it without calling addPayCells.
            llTransAccount.setVisibility(View.VISIBLE);
            addPayCells(detail.paymentItems);
        }
        else
        {
            llTransAccount.setVisibility(View.GONE);
        }

        // 入账卡
        if (!ObjectUtils.isEmpty(detail.repayBankName)
                || (!ObjectUtils.isEmpty(detail.repayCardNo)))
        {
            // The card row is shown if either the bank name or the card number is non-empty. There
            // is no else branch, so when both are empty the row keeps whatever visibility the
            // layout gives it.
            llRepayBank.setVisibility(View.VISIBLE);
            tvAccountIn.setText(detail.repayBankName + " 尾号"
                    + CardNumberFormatter.removeSpaces(detail.repayCardNo));
        }

        tvOrderNo.setText(detail.orderNo);
        // createTime arrives in the compact pattern and is rewritten into the display pattern.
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
        // A failed request leaves nothing to show, so pressing the single button closes the
        // activity.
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
     * Nothing is done here; all work happens in onSuccess and onFailure.
     */
    @Override
    public void onResponse(String method)
    {

    }

    /**
     * Builds one row per step. Each row starts with the blue dot icon and the step's text and
     * time. Only steps whose stepType is "3" get a different style, and that style depends on the
     * step status and on the order-level repayStatus.
     */
    private void addStatusCells(List<OrderDetail.ProcessStep> processSteps,
            String repayStatus)
    {
        for (OrderDetail.ProcessStep step : processSteps)
        {
            // Inflating with a null parent drops the root's layout_ attributes, so the row takes
            // the default params that llStatus.addView gives it.
            final View statusCell = LayoutInflater.from(activity).inflate(
                    R.layout.cell_trading_detail_flt, null);
            ImageView iv = statusCell.findViewById(R.id.iv_status);
            TextView tvStatus1 = (TextView) statusCell
                    .findViewById(R.id.tv_status);
            ImageView failInfo = (ImageView) statusCell
                    .findViewById(R.id.iv_fial_info);
            TextView tvTime = statusCell.findViewById(R.id.tv_time);
            iv.setImageResource(R.drawable.bill_icon_ddblue);
            tvStatus1.setText(step.stepText);
            tvTime.setText(step.stepTime);
            if ("3".equals(step.stepType))
            {
                // The status check ignores case, so both "S" and "s" take this branch.
                if ("S".equalsIgnoreCase(step.stepStatus))
                {
                    // Only a successful step with repayStatus "4" is grayed out: its icon is
                    // swapped and both texts are set to the hint color.
                    if ("4".equals(repayStatus))
                    {
                        iv.setImageResource(R.drawable.bill_icon_ddgray);
                        tvStatus1.setTextColor(ContextCompat.getColor(activity,
                                R.color.text_color_hint));
                        tvTime.setTextColor(ContextCompat.getColor(activity,
                                R.color.text_color_hint));
                    }
                }
                else
                {
                    // A step that is not "S" shows the fail icon and a tappable info icon only
                    // when repayStatus is "2"; with any other value it keeps the default blue
                    // style.
                    if ("2".equalsIgnoreCase(repayStatus))
                    {
                        iv.setImageResource(R.drawable.bill_icon_ddfail);
                        failInfo.setVisibility(View.VISIBLE);
                        failInfo.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                CustomDialog
                                        .showMessage(
                                                activity,
                                                "请勿担心，已扣金额将于7个工作日内返回至您的福利积分账户。");
                            };
                        });
                    }
                }
            }

            // The rows are added in list order, so processSteps order is the order shown on
            // screen.
            llStatus.addView(statusCell);
        }
    }

    private void addPayCells(List<OrderDetail.PaymentItem> paymentItems)
    {
        // A divider goes before every row except the first, so three items give row, line, row,
        // line, row.
        for (int i = 0; i < paymentItems.size(); i++)
        {
            OrderDetail.PaymentItem item = paymentItems.get(i);
            if (i != 0)
            {
                View line = new View(activity);
                // The divider's height is the value scaleDimension returns for 1f. Its top and
                // bottom margins are five times that value, so a result of 3 gives a 3-pixel line
                // with 15 pixels of space above and below.
                int onePx = CommonUtils.scaleDimension(activity, 1f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, onePx);
                lp.setMargins(0, onePx * 5,
                        0, onePx * 5);
                line.setLayoutParams(lp);
                line.setBackgroundResource(R.color.global_bg);
                llPayInfo.addView(line);
            }
            // llPayInfo supplies the layout params; the row is then added to it explicitly.
            final View payCell = LayoutInflater.from(activity).inflate(
                    R.layout.activity_trading_detail_lc_cell, llPayInfo, false);
            llPayInfo.addView(payCell);
            TextView tvTransAccount = (TextView) payCell
                    .findViewById(R.id.tv_trans_account);
            tvTransAccount.setText(item.payMethodName);
            TextView tvTransAmount = (TextView) payCell
                    .findViewById(R.id.tv_trans_amount);
            // The amount shown is the paid amount minus the discount. For example, payAmount 1000
            // and discountAmount 200 reach fenToYuan as "800".
            tvTransAmount.setText(MoneyFormat.fenToYuan(""
                    + (item.payAmount - item.discountAmount)));
        }

    }

    /**
     * An empty order number starts nothing, so the screen never opens without an order to request.
     */
    public static void start(Activity activity, String orderNo)
    {
        if (!ObjectUtils.isEmpty(orderNo))
        {
            Intent intent = new Intent(activity,
                    TradingDetailFLTActivity.class);
            intent.putExtra("orderNo", orderNo);
            activity.startActivity(intent);
        }
    }
}
