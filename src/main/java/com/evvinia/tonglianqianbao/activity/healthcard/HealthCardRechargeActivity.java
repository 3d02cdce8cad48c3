/*
 * Takes a recharge amount for one health card, creates a recharge order on the server and hands
 * that order to the payment screen. onClick checks the typed amount and stores the value converted
 * by MoneyFormat.yuanToFen in the amount field. createRechargeOrder sends that value with the card
 * number, and onSuccess passes the returned order number and the same amount to
 * PayCombinationActivity under payRequestCode. onActivityResult opens StateActivity when the
 * payment result code is "0000". Because amount is set in onClick and read in each later step,
 * those steps depend on onClick having run first.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.StateActivity;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 充值页面
 * 
 */
public class HealthCardRechargeActivity extends BaseActivity implements OnClickListener,ApiCallback{
	
	/**
	 * Read from the "healthCardNo" extra; shown masked on screen and sent unmasked as JKKH.
	 */
	private String healthCardNo;//卡号
	private TextView cardNoView = null;//卡号
	private EditText amountEdit = null;//充值金额
	private Button rechargeButton = null;//充值按钮
	/**
	 * Request code for the payment screen; onActivityResult reacts only to results that carry it.
	 */
	private int payRequestCode = 1001;
	/**
	 * Set in onClick; read by createRechargeOrder, onSuccess and onActivityResult.
	 */
	private Long amount;
	
	private AipApplication app;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_recharge, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.health_card_recharge_title);
		app = (AipApplication)getApplication();
		
		Bundle bundle = getIntent().getExtras();
		if(!ObjectUtils.isEmpty(bundle)){
			healthCardNo = bundle.getString("healthCardNo");
		}
		
		//初始化控件
		cardNoView = findViewById(R.id.tv_health_card_recharge_no);
		cardNoView.setText(CardNumberFormatter.maskMiddle(healthCardNo));
		
		amountEdit = findViewById(R.id.et_health_card_recharge_amount);
		KeyboardPopupHelper.showKeyboard(amountEdit, activity);
		
		rechargeButton = findViewById(R.id.btn_health_card_recharge);
		rechargeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String amountStr = amountEdit.getText().toString();
		// Empty input shows the invalid-amount toast and sends nothing.
		if (ObjectUtils.isEmpty(amountStr)) {
			showShortToast(getResources().getString(
					R.string.health_invalid_recharge_amount));
		}else{
			// The field is rewritten with the normalized text, while the conversion below uses
			// amountStr as it was read before that.
			amountEdit.setText(MoneyFormat.normalizeYuan(amountStr));
			String amountFen = MoneyFormat.yuanToFen(amountStr);
			// If the converted text does not parse as a long, the method stops with a toast and no
			// order is created.
			try {
				amount = Long.parseLong(amountFen);
			} catch (Exception e) {
				showShortToast("请输入正确的充值金额");
				return;
			}
			// Zero or negative values are refused; only a positive amount creates an order.
			if(amount <=0){
				showShortToast("充值金额不能小于0.00元");
			}else{
				createRechargeOrder();
			}
		}
	}
	
	private void createRechargeOrder() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		// The fixed values here (YWLX "01", DDLX "2", YWZL "0108") are the same ones onSuccess
		// passes to the payment screen.
		json.put("YWLX", "01");//业务类型
		json.put("DDLX", "2");
		json.put("DDJE", amount);
		json.put("JKKH", healthCardNo);
		json.put("JYBZ", "");
		json.put("YWZL", "0108");
		WalletApi.invokeR1006_0004_02(activity, json, new ActionResponseHandler(this, "createHealthCardRechargeOrder"));
	}
	
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * 请求成功
	 */
	@Override
	public void onSuccess(JsonObject body, String stateMessage) {
		//调用支付
		String payId = body.optString("DDBH");
		// DDBH from the order response becomes the payment id and SPBH is passed through. amount
		// is still the value the order was created with.
		PayCombinationActivity.startPayForResult(activity, "2", payId, "01", "0108", amount, "", body.optString("SPBH"), payRequestCode);
	}

	/**
	 * 请求失败
	 */
	@Override
	public void onFailure(JsonObject bodyError, String stateMessage) {
		CustomDialog.showMessage(activity, bodyError.optString("message"));
	}

	/**
	 * 响应
	 */
	@Override
	public void onResponse(String stateMessage) {
		showShortToast(R.string.cancel);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == payRequestCode) {
				Bundle bundle = new Bundle();
				// 返回支付结果
				bundle.putString("type", "10008");
				// The amount is forwarded as the string form of the long sent with the order.
				bundle.putString("amount", amount + "");
				String errorcode = data.getStringExtra("code");
				// Only code "0000" opens the result page, with state "1"; any other code leaves
				// the user on this screen.
				if ("0000".equals(errorcode)) {// 支付成功，显示成功页面
					bundle.putString("state", "1");
					startActivity4(StateActivity.class, bundle, true);
				}
			}
		}
	}
	
}
