package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * 
 * @Description: 钱包-金宝-余额赎回结果
 *
 */
public class XLBRedemptionResultActivity extends BaseActivity {
	private AipApplication app;

	private ImageView redemptIcon;// 赎回icon
	private ImageView stage01Incomplete;// 赎回未完成
	private ImageView stage01Complete;// 赎回完成
	private ImageView stage02Incomplete;// 支付未完成
	private ImageView stage02Complete;// 支付完成
	private ImageView stage03Incomplete;// 到账未完成
	private ImageView stage03Complete;// 到账完成

	private TextView stateText;// 赎回状态
	private TextView fundNameText;// 基金名称
	private TextView amountText;// 赎回金额
	private TextView feeText;// 赎回手续费
	private TextView orderText;// 支付单号
	private TextView timeText;// 提交时间
	private TextView stage01Text;// 等待份额确认
	private TextView stage01Time;// 时间
	private TextView stage02Text;// 处理中
	private TextView stage02Time;// 时间
	private TextView stage03Text;// 赎回成功
	private TextView stage03Time;// 时间

	private String redeemDate;// 赎回日期
	private String serialNo;// 赎回流水
	private String orderNo;// 支付单号
	private String amount;// 赎回金额
	private String fee;// 赎回手续费
	/**
	 * Sets the layout with the title bar. The view lookups in setUpViews find views only in this
	 * layout.
	 */
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_xlb_redemption_result, 3);
	}
	/**** 初始化标题栏 ****/
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("赎回结果");

		app = (AipApplication) getApplication();
		redemptIcon = findViewById(R.id.iv_redempt_icon);
		stage01Incomplete = findViewById(R.id.iv_stage_01_incomplete);
		stage01Complete = findViewById(R.id.iv_stage_01_complete);
		stage02Incomplete = findViewById(R.id.iv_stage_02_incomplete);
		stage02Complete = findViewById(R.id.iv_stage_02_complete);
		stage03Incomplete = findViewById(R.id.iv_stage_03_incomplete);
		stage03Complete = findViewById(R.id.iv_stage_03_complete);

		stateText = findViewById(R.id.tv_redempt_state);
		fundNameText = findViewById(R.id.tv_fund_name);
		amountText = findViewById(R.id.tv_redempt_amount);
		feeText = findViewById(R.id.tv_redempt_fee);
		orderText = findViewById(R.id.tv_redempt_order);
		timeText = findViewById(R.id.tv_redempt_time);
		stage01Text = findViewById(R.id.tv_stage_01_text);
		stage01Time = findViewById(R.id.tv_stage_01_time);
		stage02Text = findViewById(R.id.tv_stage_02_text);
		stage02Time = findViewById(R.id.tv_stage_02_time);
		stage03Text = findViewById(R.id.tv_stage_03_text);
		stage03Time = findViewById(R.id.tv_stage_03_time);

		// With no extras at all, the screen shows a toast and closes without binding any values.
		if (getIntent().getExtras() != null) {
			redeemDate = getIntent().getStringExtra("SHRQ");
			serialNo = getIntent().getStringExtra("SHLS");
			orderNo = getIntent().getStringExtra("ZFDD");
			amount = getIntent().getStringExtra("SHJE");
			fee = getIntent().getStringExtra("SHSXF");
			bindResultViews();
		} else {
			showShortToast("查询信息有误！");
			finish();
		}
	}

	/** 根据赎回状态刷新界面 */
	private void bindResultViews() {
		// Amount and fee are shown exactly as passed with 元 appended, so they must already be yuan
		// strings, not fen.
		this.stateText.setText("赎回提交成功");

		this.fundNameText.setText("福利通");

		this.amountText.setText(amount + "元");
		this.feeText.setText(fee + "元");
		this.orderText.setText(orderNo);
		this.timeText.setText(redeemDate);

		// Only the first-stage label and time are tinted and given the redemption date. The other
		// stage views keep their layout state.
		switch (1) {
		case 1:// 申请份额确认
			stage01Text.setTextColor(getResources().getColor(R.color.pay_combination));
			stage01Time.setText(redeemDate);
			stage01Time.setTextColor(getResources().getColor(R.color.pay_combination));
			break;
		case 2:// 处理中
			stage01Text.setTextColor(getResources().getColor(R.color.pay_combination));
			stage01Time.setText(redeemDate);
			break;
		case 3:// 赎回成功
			stage01Text.setTextColor(getResources().getColor(R.color.pay_combination));
			stage01Time.setText(redeemDate);
			break;
		}
	}

	/**
	 * 
	 * @param activity
	 * @param redeemDate
	 *            (赎回日期SHRQ)
	 * @param serialNo
	 *            (赎回流水SHLS)
	 * @param orderNo
	 *            (支付订单ZFDD)
	 * @param amount
	 *            (赎回金额SHJE)
	 * @param fee
	 *            (手续费SHSXF)
	 */
	public static void startActivity(Activity activity, String redeemDate,
			String serialNo, String orderNo, String amount, String fee) {
		// The keys written here are read back one-to-one in setUpViews. Renaming a key on only one
		// side leaves that field null.
		Intent intent = new Intent(activity, XLBRedemptionResultActivity.class);
		intent.putExtra("SHRQ", redeemDate);
		intent.putExtra("SHLS", serialNo);
		intent.putExtra("ZFDD", orderNo);
		intent.putExtra("SHJE", amount);
		intent.putExtra("SHSXF", fee);
		activity.startActivity(intent);
	}

}
