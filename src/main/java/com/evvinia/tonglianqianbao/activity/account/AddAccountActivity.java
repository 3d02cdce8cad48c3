/*
 * Chooser for adding a bank card, two kinds of Shitong card (bind types "11" and "13") or a health
 * card. Payment and recharge values from the incoming extras are forwarded only to
 * AddCardActivity, together with a back target. Adding a health card requires real-name
 * verification; without it the user is offered the bank-card flow first, with
 * AddHealthCardActivity as its back target.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.healthcard.AddHealthCardActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;

// 添加账户或银行卡
public class AddAccountActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout addAccountLayout = null;
	private RelativeLayout addShitongLayout = null;
	private RelativeLayout addShitongAltLayout = null;
	// 添加健康卡布局:
	private RelativeLayout addHealthLayout = null;

	/**
	 * Read from the launching intent's extras and left null when absent; startWithBackTarget
	 * supplies only toBackActivity.
	 */
	private String toBackActivity = null;
	private String payMoney = null;
	private String rechargeMoney = null;
	private String rechargePhone = null;

	private AipApplication app;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_add_account, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("添加账户或银行卡");

		app = (AipApplication) getApplication();

		// 接收参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			toBackActivity = bundle.getString("toBackActivity");
			payMoney = bundle.getString("payMoney");
			rechargeMoney = bundle.getString("rechargeMoney");
			rechargePhone = bundle.getString("rechargePhone");
		}

		addAccountLayout = findViewById(R.id.add_account_001);
		addAccountLayout.setOnClickListener(this);
		addShitongLayout = findViewById(R.id.add_account_002);
		addShitongLayout.setOnClickListener(this);

		addShitongAltLayout = findViewById(R.id.add_account_003);
		addShitongAltLayout.setOnClickListener(this);
		// 添加健康卡
		addHealthLayout = findViewById(R.id.add_account_004);
		addHealthLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A single bundle is built per click and filled only by the branch that runs.
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.add_account_001:
			// The static flag on FaceVerificationActivity is set before AddCardActivity is opened.
			FaceVerificationActivity.pendingAuthQuery = true;
			bundle.putString("account", app.constants.phoneNumber);
			// If no back target was passed, the simple name of this class is sent instead. Note
			// that the health-card branch below uses the full class name.
			bundle.putString("toBackActivity", ObjectUtils.isEmpty(toBackActivity) ? AddAccountActivity.class
					.getSimpleName() : toBackActivity);
			bundle.putString("payMoney", payMoney);
			bundle.putString("rechargeMoney", rechargeMoney);
			bundle.putString("rechargePhone", rechargePhone);

			startActivity4(AddCardActivity.class, bundle, true);
			break;
		case R.id.add_account_002:
			// The stored "aipCardNumMaxim" preference, when true, blocks only the type "11"
			// binding with the card-limit message; type "13" has no such check.
			if (CommonUtils.getPrefBoolean(activity, "aipCardNumMaxim")) {
				CustomDialog.showMessage(activity, "最多支持5张储值卡同时绑定，已超出限制，请先解绑。");
			} else {
				bundle.putString(AddShitongCardActivity.BIND_CARD_TYPE_KEY, "11");
				startActivity4(AddShitongCardActivity.class, bundle,
						false);
			}
			break;
		case R.id.add_account_003:
			bundle.putString(AddShitongCardActivity.BIND_CARD_TYPE_KEY, "13");
			startActivity4(AddShitongCardActivity.class, bundle, false);
			break;
		// 添加健康卡
		case R.id.add_account_004:
			// Without verification, confirming opens AddCardActivity with AddHealthCardActivity's
			// full class name as the back target, while cancelling just closes the dialog.
			if (!app.constants.realNameVerified) {
				// 未实名认证时提示先添加银行卡
				CustomDialog dialog = new CustomDialog(activity);
				dialog.showDoubleButtonWithTitles("", "",
						"您尚未完成实名认证，请先添加银行卡，完成实名认证", "取消", "确定",
						new CustomDialog.DoubleButtonListener() {

							@Override
							public void onRightBtnListener() {
								Bundle bundle = new Bundle();
								bundle.putString("toBackActivity",
										AddHealthCardActivity.class.getName());
								startActivity4(AddCardActivity.class, bundle,
										true);
							}

							@Override
							public void onLeftBtnListener() {
							}
						});
			} else {
				// The shared bundle is still empty here. Finishing removes this chooser, so
				// leaving the health-card screen skips it.
				startActivity4(AddHealthCardActivity.class, bundle,
						false);
				finish();
			}
			break;
		}
	}

	/**
	 * Starts this chooser with only the back target set, so the payment and recharge fields stay
	 * null.
	 */
	public static void startWithBackTarget(Activity activity, String backTarget) {
		Intent intent = new Intent(activity, AddAccountActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("toBackActivity", backTarget);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
