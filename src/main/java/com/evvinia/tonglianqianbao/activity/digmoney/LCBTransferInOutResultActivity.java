/*
 * Shows the outcome of a transfer into or out of a finance product, using order details that
 * launch() packs into Intent extras and setUpViews() reads back. Before showing anything,
 * setUpViews() sends a broadcast whose action is LCBFinanceInfoActivity's simple name.
 * showStatus() then sets the icon, headline and section visibility from the status code, and the
 * title and stage labels from the transfer direction. Leaving, through the done button or back,
 * opens XLBMyFinanceActivity with a refresh requested, unless the static returnToFinance flag is
 * set.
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

public class LCBTransferInOutResultActivity extends BaseActivity implements
		View.OnClickListener {

	private static String STATUS_SUCCESS = "S";
	private static String STATUS_PENDING = "P";
	private static String STATUS_FAIL = "F";

	/**
	 * One-shot flag read by onClick(): when true, the done button only closes this screen and
	 * clears the flag, so a later result screen navigates normally again.
	 */
	public static boolean returnToFinance = false;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(
				R.layout.activity_lcb_transfer_inout_result, 3);
	}

	@Override
	public void setUpViews() {
		Intent intent = new Intent();
		intent.setAction(LCBFinanceInfoActivity.class.getSimpleName());
		sendBroadcast(intent);
		// Views must be bound here, before showStatus() below writes to them.
		findView();
		getTitleBar().getLeftBtn().setVisibility(View.GONE);
		Button rightBtn = getTitleBar().getRightBtn();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn
				.getLayoutParams();
		// The right button is stretched to the bar's full height but sized to its text width, so
		// the "完成" label fits.
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rightBtn.setLayoutParams(params);
		rightBtn.setText("完成");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		// With no extras there is nothing to show, so the screen reports an error and closes
		// without touching the views.
		if (getIntent().getExtras() == null) {
			showToast("查询信息有误！");
			finish();
		} else {
			// Missing flags fall back to a transfer in that is not fast. A missing string extra
			// replaces the field's "" default with null.
			isApplyFund = getIntent().getBooleanExtra("isApplyFund", true);
			isFast = getIntent().getBooleanExtra("isFast", false);
			fundName = getIntent().getStringExtra("CPMC");
			orderNo = getIntent().getStringExtra("TLDD");
			amount = getIntent().getStringExtra("SLJE");
			orderTime = getIntent().getStringExtra("SLSJ");
			secondTime = getIntent().getStringExtra("time2");
			thirdTime = getIntent().getStringExtra("time3");
			status = getIntent().getStringExtra("status");
			showStatus();
		}
	}

	private boolean isApplyFund;
	private boolean isFast;
	private String fundName = "";
	private String orderNo = "";
	private String amount = "";
	private String orderTime = "";
	private String secondTime = "";
	private String status = "";
	private String thirdTime = "";

	// View
	private TextView stateView;
	private TextView fundNameView;
	private TextView amountView;
	private TextView orderView;
	private TextView timeView;
	private TextView stage01Text;
	private TextView stage01Time;
	private TextView stage02Text;
	private TextView stage02Time;
	private TextView stage03Text;
	private TextView stage03Time;
	private ImageView iconView;
	private TextView subtimeTag;
	private RelativeLayout subtimeLayout;
	private LinearLayout resultFlowLayout;

	@Override
	public void onClick(View view) {
		// The done button either just closes this screen, when another screen has asked for that
		// through returnToFinance, or takes the same route as the back key.
		if (returnToFinance) {
			returnToFinance = false;
			finish();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// needRefresh is set before start() so the finance screen reloads its data rather than
		// showing stale balances.
		XLBMyFinanceActivity.needRefresh = true;
		XLBMyFinanceActivity.start(activity);
		finish();
	}

	private void findView() {
		stateView = findViewById(R.id.tv_transfer_state);
		fundNameView = findViewById(R.id.tv_fund_name);
		amountView = findViewById(R.id.tv_transfer_amount);
		orderView = findViewById(R.id.tv_transfer_order);
		timeView = findViewById(R.id.tv_transfer_time);
		stage01Text = findViewById(R.id.tv_stage_01_text);
		stage01Time = findViewById(R.id.tv_stage_01_time);
		stage02Text = findViewById(R.id.tv_stage_02_text);
		stage02Time = findViewById(R.id.tv_stage_02_time);
		stage03Text = findViewById(R.id.tv_stage_03_text);
		stage03Time = findViewById(R.id.tv_stage_03_time);
		iconView = findViewById(R.id.iv_transfer_icon);
		subtimeTag = findViewById(R.id.tv_subtime_tag);
		subtimeLayout = findViewById(R.id.rl_transfer_subtime);
		resultFlowLayout = findViewById(R.id.ll_result_flow);
	}

	private void showStatus() {

		// Status codes are compared ignoring case. Any value other than "F" or "P", including an
		// unknown code, falls through to the success branch. Only success shows the submit-time
		// row and the stage timeline.
		if (status.equalsIgnoreCase(STATUS_FAIL)) {
			iconView.setImageResource(R.drawable.hlc_icon_fail);
			stateView.setText(isApplyFund ? "转入提交失败" : "转出提交失败");
			subtimeLayout.setVisibility(View.GONE);
			resultFlowLayout.setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase(STATUS_PENDING)) {
			iconView.setImageResource(R.drawable.hlc_icon_zrpending);
			stateView.setText("交易已受理，银行处理中");
			subtimeLayout.setVisibility(View.GONE);
			resultFlowLayout.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(R.drawable.hlc_icon_succ);
			stateView.setText(isApplyFund ? "转入提交成功" : "转出提交成功");
			subtimeLayout.setVisibility(View.VISIBLE);
			resultFlowLayout.setVisibility(View.VISIBLE);
		}
		if (isApplyFund) {
			getTitleBar().setTitle("转入结果");
			stage01Text.setText("转入成功");
			stage02Text.setText("开始计算收益");
			stage03Text.setText("收益到账");
			subtimeTag.setText("转入提交时间");
		} else {
			getTitleBar().setTitle("转出结果");
			stage01Text.setText("转出提交成功");
			stage02Text.setText("转出确认");
			stage03Text.setText("资金到账");
			subtimeTag.setText("转出提交时间");
			// This runs after the status branch, so a fast transfer out hides the timeline even on
			// success. For example, status "S" with isApplyFund false and isFast true shows the
			// success icon but no stages.
			if (isFast) {
				resultFlowLayout.setVisibility(View.GONE);
			}
		}
		fundNameView.setText("理财宝");
		// amount goes through MoneyFormat.fenToYuan and then gets the 元 suffix.
		amountView.setText(MoneyFormat.fenToYuan(amount) + "元");
		orderView.setText(orderNo);
		// orderTime arrives in COMPACT_DATE_TIME_PATTERN and is shown in DATE_TIME_PATTERN. The
		// same value feeds the first stage's time below.
		timeView.setText(DateTimeUtils.reformatDate(
				DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
				DateTimeUtils.DATE_TIME_PATTERN, orderTime));
		// Only the first stage is drawn in the highlight color. The later stages keep their
		// default look.
		stage01Text.setTextColor(getResources().getColor(R.color.pay_combination));
		// The first stage takes just the HH:mm:ss part of orderTime and prefixes it with "今天",
		// whatever date the order carries.
		stage01Time.setText("今天"
				+ DateTimeUtils.reformatDate(
						DateTimeUtils.COMPACT_DATE_TIME_PATTERN, "HH:mm:ss",
						orderTime));
		stage01Time.setTextColor(getResources().getColor(R.color.pay_combination));
		// The second and third stage times are shown exactly as passed to launch, without
		// reformatting.
		stage02Time.setText(secondTime);
		stage03Time.setText(thirdTime);
	}

	/**
	 * Starts this screen from an Activity context, since startActivity is called on it directly.
	 * Each argument becomes one extra that setUpViews() reads back.
	 */
	public static void launch(Activity context, boolean isApplyFund,
			boolean isFast, String fundName, String orderNo, String amount,
			String orderTime, String time2, String time3, String status) {
		Intent intent = new Intent(context,
				LCBTransferInOutResultActivity.class);
		// These keys must match the getXxxExtra calls in setUpViews. A renamed key silently falls
		// back to the default used there.
		intent.putExtra("isApplyFund", isApplyFund);
		intent.putExtra("isFast", isFast);
		intent.putExtra("CPMC", fundName);
		intent.putExtra("TLDD", orderNo);
		intent.putExtra("SLJE", amount);
		intent.putExtra("SLSJ", orderTime);
		intent.putExtra("time2", time2);
		intent.putExtra("time3", time3);
		intent.putExtra("status", status);
		context.startActivity(intent);
	}
}
