/*
 * Shows the outcome of a transfer-in or redemption (transfer-out) order from values passed as
 * intent extras by start. setUpViews notifies the home screen with a broadcast, turns the titlebar
 * into a single done button, reads the extras, and calls showResult. showResult picks its texts by
 * direction and reformats the compact order time. Both the done button and back set
 * XLBMyFinanceActivity.needRefresh, start that screen, and close this one.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

/**
 * 转出转入成功
 */
public class XLBTransferInOutResultActivity extends BaseActivity implements View.OnClickListener {

	/********************************************************
	 * 变量定义
	 *******************************************************/
	private boolean isTransferOut = false;
	private String productName = "";
	private String orderId = "";
	private String orderAmount = "";
	private String orderTime = "";
	/**
	 * Second- and third-stage times; shown as given unless equal to orderTime, in which case they
	 * are reformatted.
	 */
	private String time2 = "";
	private String time3 = "";

	private TextView stateText;
	private TextView fundNameText;
	private TextView amountText;
	private TextView amountTagText;
	private TextView orderText;
	private TextView timeText;
	private TextView resultTimeTagText;
	private TextView stage01Text;
	private TextView stage01Time;
	private TextView stage02Text;
	private TextView stage02Time;
	private TextView stage03Text;
	private TextView stage03Time;
	private ImageView transferIcon;
	private RelativeLayout payTimeLayout;
	private LinearLayout flowLayout;

	/********************************************************
	 * 生命周期
	 *******************************************************/
	public static void start(Activity activity, boolean isTransferOut, String productName, String orderId, String orderAmount,
			String orderTime, String time2, String time3) {
		// The extra keys here must match those read back in setUpViews.
		Intent intent = new Intent(activity, XLBTransferInOutResultActivity.class);
		intent.putExtra("isTransferOut", isTransferOut);
		intent.putExtra("CPMC", productName);
		intent.putExtra("TLDD", orderId);
		intent.putExtra("DDJE", orderAmount);
		intent.putExtra("DDSJ", orderTime);
		intent.putExtra("time2", time2);
		intent.putExtra("time3", time3);
		activity.startActivity(intent);
	}

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_xlb_transfer_inout_result, 3);
	}

	@Override
	public void setUpViews() {
		// Broadcast with the home activity's simple class name as action and no extras, so only
		// receivers registered for that action string get it.
		Intent intent = new Intent();
		intent.setAction(XLBHomeActivity.class.getSimpleName());
		sendBroadcast(intent);
		stateText = findViewById(R.id.tv_transfer_state);
		fundNameText = findViewById(R.id.tv_fund_name);
		amountText = findViewById(R.id.tv_transfer_amount);
		amountTagText = findViewById(R.id.tv_transfer_amount_tag);
		orderText = findViewById(R.id.tv_transfer_order);
		timeText = findViewById(R.id.tv_transfer_time);
		resultTimeTagText = findViewById(R.id.tv_result_time_tag);
		stage01Text = findViewById(R.id.tv_stage_01_text);
		stage01Time = findViewById(R.id.tv_stage_01_time);
		stage02Text = findViewById(R.id.tv_stage_02_text);
		stage02Time = findViewById(R.id.tv_stage_02_time);
		stage03Text = findViewById(R.id.tv_stage_03_text);
		stage03Time = findViewById(R.id.tv_stage_03_time);
		transferIcon = findViewById(R.id.iv_transfer_icon);
		payTimeLayout = findViewById(R.id.rl_transfer_paytime);
		flowLayout = findViewById(R.id.ll_result_flow);
		// Back is hidden; the right button is stretched to full height and wrapped width to serve
		// as the done button.
		getTitlebarView().getLeftBtn().setVisibility(View.GONE);
		Button rightView = getTitlebarView().getRightBtn();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rightView.setLayoutParams(lp);
		rightView.setText("完成");
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
		if (getIntent().getExtras() == null)
			finish();
		// Defaults to false, so a missing flag shows the transfer-in texts.
		isTransferOut = getIntent().getBooleanExtra("isTransferOut", false);
		productName = getIntent().getStringExtra("CPMC");
		orderId = getIntent().getStringExtra("TLDD");
		orderAmount = getIntent().getStringExtra("DDJE");
		orderTime = getIntent().getStringExtra("DDSJ");
		time2 = getIntent().getStringExtra("time2");
		time3 = getIntent().getStringExtra("time3");
		showResult();
	}

	@Override
	public void onClick(View v) {
		// Done goes through the same path as the back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Set before starting so the finance screen sees it; finish removes this result screen.
		XLBMyFinanceActivity.needRefresh = true;
		XLBMyFinanceActivity.start(activity);
		finish();
	}

	/********************************************************
	 * 业务方法
	 *******************************************************/
	private void showResult() {
		// Redemption hides the pay-time row; transfer-in shows it.
		if (isTransferOut) {
			getTitlebarView().setTitle("赎回");
			stateText.setText("赎回提交成功");
			stage01Text.setText("转出提交成功");
			amountTagText.setText("赎回金额");
			stage02Text.setText("转出确认");
			stage03Text.setText("资金到账");
			payTimeLayout.setVisibility(View.GONE);
			stage01Time.setText(orderTime);
			stage02Time.setText(time2);
			stage03Time.setText(time3);
		} else {
			getTitlebarView().setTitle("转入");
			stateText.setText("转入提交成功");
			stage01Text.setText("转入成功");
			amountTagText.setText("转入金额");
			// The stage-one time set in either branch is replaced below by the date part of
			// orderTime.
			stage01Time.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, orderTime));
			stage02Text.setText("开始计算收益");
			stage02Time.setText(time2);
			stage03Text.setText("收益到账");
			stage03Time.setText(time3);
			payTimeLayout.setVisibility(View.VISIBLE);
		}
		fundNameText.setText(productName);
		// Amount formatted with MoneyFormat.fenToYuan and suffixed with "元".
		amountText.setText(MoneyFormat.fenToYuan(orderAmount) + "元");
		orderText.setText(orderId);
		// orderTime is read in the compact date-time pattern and shown in the full date-time
		// pattern.
		timeText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, DateTimeUtils.DATE_TIME_PATTERN,
				orderTime));
		stage01Text.setTextColor(getResources().getColor(R.color.pay_combination));
		stage01Time.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, DateTimeUtils.DATE_PATTERN,
				orderTime));
		// A stage time equal to orderTime is a compact timestamp and is cut to its date; any other
		// value is shown as passed, e.g. a time2 differing from orderTime appears unchanged.
		stage02Time.setText(orderTime.equals(time2) ? DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
				DateTimeUtils.DATE_PATTERN, time2) : time2);
		stage03Time.setText(orderTime.equals(time3) ? DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
				DateTimeUtils.DATE_PATTERN, time3) : time3);
	}

}
