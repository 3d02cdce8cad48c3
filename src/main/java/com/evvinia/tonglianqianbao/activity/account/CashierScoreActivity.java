/*
 * Shows one of two states of the user's cashier account, picked by a status query: a form to
 * submit a verification code, or a detail panel with the score balance, merchant data, a release
 * button and shortcut icons. setUpViews binds every view and listener and sends
 * queryCashierStatus, and onSuccess switches the layouts on SFRZ. Submitting a code (CZLX "0") and
 * releasing (CZLX "1") share submitVerification, which tags the reply with the given method name,
 * and each success runs the status query again so the screen redraws. verificationCode is filled
 * only from a status reply, so releasing sends whatever the last such reply held.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class CashierScoreActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private AipApplication application;
	/**
	 * Starts empty; set from RZMA by each status reply with SFRZ "0" and sent back when releasing.
	 */
	private String verificationCode = "";

	private EditText codeInput;
	private Button applyButton;
	private TextView totalScoreText;
	private TextView totalMoneyText;
	private TextView lastTimeText;
	private TextView lastScoreText;
	/**
	 * The status reply always makes one of these two visible and hides the other; until then both
	 * keep their layout-file visibility.
	 */
	private View applyLayout;
	private View detailLayout;

	private TextView merchantNoText;
	private TextView merchantNameText;
	private TextView verificationCodeText;
	private ImageView questionIcon;

	/**
	 * Shortcut icons; all but iv_eight open a merchant login page through MerchantWebActivity.
	 */
	private ImageView iconOne;
	private ImageView iconTwo;
	private ImageView iconThree;
	private ImageView iconFour;
	private ImageView iconFive;
	private ImageView iconSix;
	private ImageView iconSeven;
	private ImageView iconEight;
	private ImageView iconNine;

	private Button relieveButton;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_cashier_score, 3);
	}

	@Override
	public void setUpViews() {
		application = (AipApplication) getApplication();

		applyLayout = findViewById(R.id.layout_apply);
		detailLayout = findViewById(R.id.layout_detail);

		codeInput = findViewById(R.id.et_code);
		applyButton = findViewById(R.id.btn_apply_cashier);
		totalScoreText = findViewById(R.id.tv_total_score);
		totalMoneyText = findViewById(R.id.tv_total_money);
		lastTimeText = findViewById(R.id.tv_last_time);
		lastScoreText = findViewById(R.id.tv_last_score);

		merchantNoText = findViewById(R.id.tv_merchant_no);
		merchantNameText = findViewById(R.id.tv_merchant_name);
		verificationCodeText = findViewById(R.id.tv_verification_code);
		questionIcon = findViewById(R.id.iv_question);

		iconOne = findViewById(R.id.iv_one);
		iconTwo = findViewById(R.id.iv_two);
		iconThree = findViewById(R.id.iv_three);
		iconFour = findViewById(R.id.iv_four);
		iconFive = findViewById(R.id.iv_five);
		iconSix = findViewById(R.id.iv_six);
		iconSeven = findViewById(R.id.iv_seven);
		iconEight = findViewById(R.id.iv_eight);
		iconNine = findViewById(R.id.iv_nine);

		relieveButton = findViewById(R.id.btn_relieve);

		applyButton.setOnClickListener(this);
		questionIcon.setOnClickListener(this);

		iconOne.setOnClickListener(this);
		iconTwo.setOnClickListener(this);
		iconThree.setOnClickListener(this);
		iconFour.setOnClickListener(this);
		iconFive.setOnClickListener(this);
		iconSix.setOnClickListener(this);
		iconSeven.setOnClickListener(this);
		iconEight.setOnClickListener(this);
		iconNine.setOnClickListener(this);

		relieveButton.setOnClickListener(this);

		// Nothing else on the screen is filled until this reply arrives.
		loadCashierStatus();
	}

	private void loadCashierStatus() {
		JsonObject requestJson = new JsonObject();
		requestJson.put("YHBH", application.constants.userId);
		ActionResponseHandler responseHandler = new ActionResponseHandler(this, "queryCashierStatus");
		WalletApi.invokeR1007_0004_01(this, requestJson, responseHandler);
	}

	/**
	 * Both actions call the same endpoint; userOption is sent as CZLX, and method only names the
	 * reply so onSuccess can tell apply from release.
	 */
	private void submitVerification(String verificationCode, String userOption, String method) {
		JsonObject requestJson = new JsonObject();
		requestJson.put("YHBH", application.constants.userId);
		requestJson.put("SJHM", application.constants.phoneNumber);
		requestJson.put("RZMA", verificationCode);
		requestJson.put("CZLX", userOption);
		ActionResponseHandler responseHandler = new ActionResponseHandler(this, method);
		WalletApi.invokeR1007_0004_02(this, requestJson, responseHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The titlebar right button is given this listener only once a status reply with SFRZ
			// "0" has arrived.
			case R.id.btn_right:
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				startActivity4(BudgetDetailActivity.class, bundle, false);
				break;
			case R.id.iv_question:
				AgreementH5Activity.startAgreement(activity, AgreementH5Activity.LCCPTG_PRODUCT_DES);
				break;
			case R.id.btn_apply_cashier:
				// Only an empty field is stopped here; any other text is sent exactly as typed.
				if (ObjectUtils.isEmpty(codeInput.getText())) {
					showShortToast("请输入6位验证码");
					break;
				}
				submitVerification(codeInput.getText().toString(), "0", "queryCashierUpdate_0");
				break;
			case R.id.iv_one:
				// In the test environment each shop icon opens the test merchant login with an
				// empty last argument; otherwise that argument is a JSON string holding a jumpInfo
				// target.
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/JingDong/JDIndex");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			// Same pattern as iv_one, differing only in the jumpInfo target.
			case R.id.iv_two:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/Mall/index/id/38?intcmp=pc-sy-bk");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.iv_three:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/VoucherCenter/index");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.iv_four:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/YiGuo/YGIndex");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.iv_five:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/Mall/index/id/39");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.iv_six:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/Special/topicDesc/storeId/2657/companyid/2348");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.iv_seven:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/BrandDetail/BrandIndex");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.iv_eight:
				// This icon goes through FunctionJumper by resource id instead of a merchant
				// login.
				new FunctionJumper(this).openFunctionById(R.id.FIN0005);
				break;
			case R.id.iv_nine:
				if (AppConstants.Environment2.IS_TEST) {
					MerchantWebActivity.openLoginPage(activity, "TEST_MERCHANT_ID",
							"http://openapi.test.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", "");
				} else {
					JsonObject json = new JsonObject();
					json.put("jumpInfo", "http://www.mall.example/Hwg/HwgIndex");
					MerchantWebActivity.openLoginPage(activity, "MERCHANT_ID",
							"http://openapi.mall.example/ChannelInterop/V1/Partner/Web/getUserInfo", json.toString());
				}
				break;
			case R.id.btn_relieve:
				// Sends the code saved from the last status reply, not the input field; it is
				// still empty if no reply with SFRZ "0" has arrived.
				submitVerification(verificationCode, "1", "queryCashierUpdate_1");
				break;
		}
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
	public void onSuccess(JsonObject actionField, String method) {
		if ("queryCashierStatus".equals(method)) {
			// SFRZ "0" selects the detail state; any other value shows the apply form.
			if ("0".equals(actionField.optString("SFRZ"))) {
				getTitlebarView().setTitle("收银员专区");
				Button btn = getTitlebarView().getRightBtn();
				// The cast requires the button's parent to be a RelativeLayout; the width is
				// changed to wrap so the text fits.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
				layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				btn.setText("明细");
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
				applyLayout.setVisibility(View.GONE);
				detailLayout.setVisibility(View.VISIBLE);

				totalScoreText.setText(actionField.optString("JFYE"));
				// JFYE is shown twice, raw as the score and passed through MoneyFormat.fenToYuan
				// for the money line, with "元" appended inside parentheses.
				totalMoneyText.setText("(" + MoneyFormat.fenToYuan(actionField.opt("JFYE") + "") + "元)");
				lastTimeText.setText(actionField.optString("FFRQ"));
				lastScoreText.setText(actionField.optString("ZXJL"));

				merchantNoText.setText(actionField.optString("SHBM"));
				merchantNameText.setText(actionField.optString("SHMC"));
				verificationCodeText.setText(actionField.optString("RZMA"));
				verificationCode = actionField.optString("RZMA");
			} else {
				getTitlebarView().setTitle("收银员认证");
				// Hiding the right button here also removes the detail entry after a release.
				getTitlebarView().getRightBtn().setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				applyLayout.setVisibility(View.VISIBLE);
			}
		} else if ("queryCashierUpdate_0".equals(method)) {
			// Apply shows its toast and then reloads, while release reloads first and then toasts;
			// either way the status query redraws the layouts.
			showLongToast("认证成功");
			loadCashierStatus();
		} else if ("queryCashierUpdate_1".equals(method)) {
			loadCashierStatus();
			showLongToast("解除成功");
		}
	}

	@Override
	public void onFailure(JsonObject actionField, String method) {
		// Any failed request, status or update, only shows the returned message and leaves the
		// current layout unchanged.
		CustomDialog.showMessage(activity, actionField.optString("message"));
	}

	/**
	 * Left empty, so this screen shows nothing for this callback.
	 */
	@Override
	public void onResponse(String method) {
	}

	/**
	 * Starts the screen with no extras; it reads the user id and phone number from the application
	 * constants instead.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, CashierScoreActivity.class);
		context.startActivity(intent);
	}
}
