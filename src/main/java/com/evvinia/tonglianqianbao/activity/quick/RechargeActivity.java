/*
 * Collects a top-up amount for the user's own account, which is shown by its masked phone number.
 * On submit, the typed yuan text is converted to fen and checked as positive, then a trade-rule
 * request is sent. Its ZHXX account info picks the next screen: adding a card when there are no
 * BANKCARD entries, otherwise the card-mode screen with the fen amount. The instance is registered
 * in ActivityManage on setup and removed on destroy.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.CardModeActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.ActivityManage;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import com.evvinia.tonglianqianbao.api.ActionResponseHandler;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	
	private static final int	TRADE_TYPE	= 2;
	
	private AipApplication app;
	private TextView tvAccount = null;				//充值账号
	private EditText etAmount = null;				//充值金额
	private Button	 btnRecharge = null;			//充值按钮
	/**
	 * Amount in fen, set in onClick and read when the trade-rule response arrives.
	 */
	private Long amount;						//充值金额
	
	@Override
	public void initContentView() {

		setContentViewWithTitlebar(R.layout.activity_recharge, 3);

	}

	@Override
	public void setUpViews() {
		
		// Registered under the simple class name; onDestroy removes the same key.
		ActivityManage.putActivity(RechargeActivity.class.getSimpleName(), RechargeActivity.this);
		getTitlebarView().setTitle(R.string.main_page_0004);
		
		app = (AipApplication) getApplication();

		tvAccount = findViewById(R.id.recharge_tv_account);
		tvAccount.setText("充值到账户:" + CommonUtils.maskCardNumber(app.constants.phoneNumber));

		etAmount = findViewById(R.id.recharge_ed_account);
		// Limits the amount input to two decimal places.
		etAmount.setFilters(new InputFilter[]{MoneyFormat.decimalDigitsFilter(2)});
		
		btnRecharge = findViewById(R.id.recharge_btn);
		btnRecharge.setOnClickListener(this);
		
		KeyboardPopupHelper.showKeyboard(etAmount, activity);
	}

	private void requestTradeRule() {
		JsonObject o = new JsonObject();

		o.put("YHBH", app.constants.userId);  					//用户编号
		o.put("YWLX", "10");							    //业务类型
		o.put("DDLX", "1");									//订单类型
		o.put("SHBH", app.constants.merchantId); //商户编号

		WalletApi.invokeR1006_0004_05(activity, o, new ActionResponseHandler(this, "getTradeRule")); //获取绑定银行卡
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_btn:
			// The raw text is captured before the field is rewritten, so the fen conversion below
			// uses what was typed, not the normalized display.
			String amountText = etAmount.getText().toString();
			if(ObjectUtils.isEmpty(amountText)){
				showShortToast(getString(R.string.recharge_hint));
				return;
			} else {
				etAmount.setText(MoneyFormat.normalizeYuan(amountText));
			}
			String cents = MoneyFormat.yuanToFen(amountText);
			// A conversion result that is not a whole number is reported as an invalid amount.
			try {
				amount = Long.parseLong(cents);
			} catch (Exception e) {
				showShortToast("请输入正确的充值金额");
				return;
			}
			// Zero is rejected along with negatives.
			if(amount <= 0 ){
				showShortToast("充值金额不能小于0.00元");
				return;
			}
			requestTradeRule();
			break;
		}
	}

	@Override
	public void onSuccess(JsonObject response, String actionName) {
		if ("getTradeRule".equals(actionName)) {
			JsonObject zhxx = response.getObject("ZHXX");					//账户信息(账号/卡)
			// A missing ZHXX, a missing BANKCARD array or an empty one all lead to adding a card,
			// which is given this class name to return to.
			if (ObjectUtils.isEmpty(zhxx) || zhxx.getArray("BANKCARD") == null || zhxx.getArray("BANKCARD").size() <= 0) {
				Bundle bundle = new Bundle();
				bundle.putString("toBackActivity", RechargeActivity.class.getSimpleName());		//添加卡
				startActivity4(AddCardActivity.class, bundle, false);
			} else{
				Bundle bundle = new Bundle();
				bundle.putLong("amount", amount);
				bundle.putString("type", "1");
				startActivity4(CardModeActivity.class, bundle, false);
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String actionName) {
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String actionName) {
		showShortToast(getString(R.string.cancel));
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
	protected void onDestroy() {
		// Matches the key registered in setUpViews.
		ActivityManage.removeActivity(RechargeActivity.class.getSimpleName());
		super.onDestroy();
	}
	
	public static void start(Context context) {
		Intent intent = new Intent(context, RechargeActivity.class);
		context.startActivity(intent);
	}
}
