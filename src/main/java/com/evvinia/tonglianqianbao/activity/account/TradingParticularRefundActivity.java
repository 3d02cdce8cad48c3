/*
 * Shows the refund breakdown of one order. setUpViews reads "orderNo" from the extras, binds the
 * views, underlines the customer-call link and requests WalletApi.invokeR1006_0004_04. onSuccess
 * keeps the payInfoRefund array, copies its entries into refundItems for a RefundDetailAdapter,
 * and shows the sum of their tradeMoney values with a "+" prefix. Tapping the call link opens a
 * bottom popup and dims the activity window to half opacity. Dismissing the popup or pressing
 * cancel restores full opacity, and confirming opens the dialer.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.RefundDetailAdapter;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;

public class TradingParticularRefundActivity extends BaseActivity implements
        ApiCallback
{
    private static final String TAG = TradingParticularRefundActivity.class
            .getSimpleName();
    private ListView refundListView;
    private RefundDetailAdapter refundAdapter;
    /**
     * This field is used only to size the call popup from the display height.
     */
    private WindowManager windowManager;

    /**
     * This list is passed to the adapter; fillRefundItems clears and refills this same instance.
     */
    private ArrayList<JsonObject> refundItems = new ArrayList<JsonObject>();

    private String orderNo;

    private JsonObject orderDetail;
    private JsonArray payInfoRefund;

    /**
     * Holds the total refund that sumAmount computes from the tradeMoney values in payInfoRefund.
     */
    private Long tradeMoney;

    private TextView sumRefundText;
    private TextView customerCallText;

    private AipApplication app;

    @Override
    public void initContentView()
    {
        // The layout is set here before setUpViews looks up views in it.
        setContentViewWithTitlebar(R.layout.activity_refund_detail_info,
                3);
    }

    @Override
    public void setUpViews()
    {
        getTitlebarView().setTitle(R.string.tv_refund_info_trading_particulars_status_txt);

        app = (AipApplication) getApplication();
        windowManager = (WindowManager) self()
                .getSystemService(WINDOW_SERVICE);

        // The order number comes from the extras. With no extras a toast is shown and finish is
        // called.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            orderNo = bundle.getString("orderNo");
        }
        else
        {
            Toast.makeText(activity, "传送数据为空", Toast.LENGTH_SHORT).show();
            finish();
        }

        sumRefundText = findViewById(R.id.tv_sum_refund);
        customerCallText = findViewById(R.id.tv_customer_call);
        // setFlags replaces all paint flags with underline alone, so anti-aliasing has to be
        // switched back on in the next line.
        customerCallText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        customerCallText.getPaint().setAntiAlias(true);
        refundListView = findViewById(R.id.lv_refund_details);

        // 拨打客服电话
        customerCallText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomerCallPopup();
            }
        });

        // The request goes out after the views are bound, because onSuccess writes into them.
        requestOrderDetail();

    }

    private void requestOrderDetail()
    {
        JsonObject params = new JsonObject();
        params.put("YHBH", app.constants.userId);
        // DDBH carries the order number read from the extras, and YHBH the user id.
        params.put("DDBH", orderNo);

        WalletApi.invokeR1006_0004_04(activity, params,
                new ActionResponseHandler(this, "getOrderDetail"));
    }

    /**
     * 将退款明细逐条放入列表
     */

    private void fillRefundItems(JsonArray listtradeInfoItems)
    {
        // Clearing first means a repeated success replaces the entries instead of appending them.
        refundItems.clear();

        for (int i = 0; i < listtradeInfoItems.length(); i++)
        {
            JsonObject jsonObject = listtradeInfoItems.optJsonObject(i);
            refundItems.add(jsonObject);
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

    /**
     * 请求交易详情接口返回成功
     */
    @Override
    public void onSuccess(JsonObject response, String method)
    {
        // orderDetail is stored here, while the screen itself is filled from payInfoRefund.
        orderDetail = response.optJsonObject("orderDetail");

        payInfoRefund = response.optJsonArray("payInfoRefund");
        fillRefundItems(payInfoRefund);

        // 退款总金额
        tradeMoney = sumAmount(payInfoRefund, "tradeMoney");
        // Two entries of 500 and 300 give a tradeMoney of 800, shown as "+" followed by
        // fenToYuan("800").
        sumRefundText.setText("+" + MoneyFormat.fenToYuan(tradeMoney + ""));
        // A new adapter is created on each success, over the same refundItems list.
        refundAdapter = new RefundDetailAdapter(activity, refundItems);
        refundListView.setAdapter(refundAdapter);

    }

    @Override
    public void onFailure(JsonObject error, String method)
    {
        // Unlike the detail screens, a failure only shows the message and leaves the screen open.
        CustomDialog.showMessage(activity, error.optString("message"));
    }

    @Override
    public void onResponse(String method)
    {
        // Shows a short toast with the cancel string when the handler calls onResponse.
        showShortToast(getString(R.string.cancel));
    }

    /**
     * 求退款总金额，遇到空值时返回 0
     */
    private long sumAmount(JsonArray ja, String key)
    {
        // Adds optLong(key) across the entries in order, so 500 and 300 give 800. As soon as
        // ObjectUtils.isEmpty reports a value as empty, the whole result is 0 rather than a
        // partial sum.
        long sum = 0;
        for (int i = 0, size = ja.length(); i < size; i++)
        {
            long value = ja.optJsonObject(i).optLong(key);
            if (ObjectUtils.isEmpty(value))
            {
                return 0;
            }
            sum += value;
        }
        return sum;
    }

    /**
     * 显示客服电话弹窗
     */
    private void showCustomerCallPopup()
    {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.customer_call_popwindow, null);
        // 实例化PopupWindow
        final PopupWindow popup = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) (windowManager.getDefaultDisplay().getHeight() * 0.25));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        popup.setAnimationStyle(R.style.AnimBottom);
        // The dismiss listener sets the window alpha back to 1, so every path that dismisses the
        // popup undoes the dimming.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // popupWindow出现时，activity的透明度变化
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to half opacity before the popup is shown.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        // 在窗口底部显示
        popup.showAtLocation((View) findViewById(R.id.tv_customer_call),
                Gravity.BOTTOM, 0, 0);

        // 获得控件的监听器或设置监听事件
        Button alert_ok = view.findViewById(R.id.alert_ok_btn);
        Button alert_cancel = view.findViewById(R.id.alert_cancel_btn);
        alert_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; the popup stays open.
                intent.setData(Uri.parse("tel:5550100"));
                startActivity(intent);

            }
        });

        alert_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismiss also runs the listener set above, which sets the same full alpha as the
                // lines that follow.
                popup.dismiss();
                // popupWindow消失时，恢复activity的透明度
                WindowManager.LayoutParams params = getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }
}
