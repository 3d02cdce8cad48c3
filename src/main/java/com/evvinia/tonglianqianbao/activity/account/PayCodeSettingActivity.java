/*
 * Shows whether small-amount password-free payment is on and lets the user turn it off, start
 * turning it on, or open merchant settings. onResume rebuilds the switch image, the limit text and
 * the hint from app.constants each time the screen returns, so changes made on the screens this
 * one opens show up here. Turning the feature on goes through PayPasswordActivity, whose
 * toGoActivity extra makes it continue to FreeAmountActivity. Turning it off is a direct request
 * whose result comes back to the ApiCallback methods under the action "setfreepass". The switch,
 * the rows and freePwdOn change before that request returns, and onFailure sets them back.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantActivity;
import com.evvinia.tonglianqianbao.activity.merchant.PayCodeMerchantCategoryActivity;
import com.evvinia.tonglianqianbao.activity.more.FreeAmountActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.json.JsonObject;

// 付款码设置界面
public class PayCodeSettingActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private ImageView freePwdSwitch = null;
	/**
	 * Holds the state the switch is showing, and onClick reads it to choose between disabling and
	 * enabling, so every place that swaps the switch image also sets this flag.
	 */
	private boolean freePwdOn = false;
	private RelativeLayout freePwdLayout;
	private TextView freePwdHintText;
	private TextView freePwdInfoText;
	private RelativeLayout merchantSettingLayout;
	private AipApplication app;

	/**
	 * The views that setUpViews looks up come from this layout, so it has to be set before they are
	 * found.
	 */
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_pay_code_setting, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.pay_code_setting_title);
		app = (AipApplication) getApplication();
		freePwdSwitch = findViewById(R.id.pay_code_setting_01);
		freePwdLayout = findViewById(R.id.rl_free_pwd);
		freePwdHintText = findViewById(R.id.tv_free_pwd_hint);
		freePwdInfoText = findViewById(R.id.tv_free_pwd_info);
		merchantSettingLayout = findViewById(R.id.pay_code_setting_03);
		merchantSettingLayout.setOnClickListener(this);
		freePwdSwitch.setOnClickListener(this);
		freePwdLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// app.constants is application-wide state, and onSuccess clears freePasswordEnabled after
		// a confirmed disable, so the next resume takes the else branch.
		if (app.constants.freePasswordEnabled) {
			freePwdOn = true;
			freePwdLayout.setVisibility(View.VISIBLE);
			freePwdHintText.setVisibility(View.VISIBLE);
			freePwdSwitch.setImageResource(R.drawable.safe_icon_off);
			// The limit is joined with "" to get the string fenToYuan takes. The same converted
			// value fills the info row and is the format argument of the hint resource.
			freePwdInfoText.setText(MoneyFormat.fenToYuan(app.constants.noPwdPayLimit + "") + "元/笔");
			String string = getString(R.string.bay_code_setting_amount_hint);
			freePwdHintText.setText(String.format(string, MoneyFormat.fenToYuan(app.constants.noPwdPayLimit + "")));
		} else {
			freePwdOn = false;
			freePwdLayout.setVisibility(View.GONE);
			freePwdHintText.setVisibility(View.GONE);
			freePwdSwitch.setImageResource(R.drawable.safe_icon_on);
		}
	}

	@Override
	public void onClick(View v2) {
		if (v2.getId() == R.id.pay_code_setting_01) {
			// The screen flips at once, before the server answers. If the disable request fails,
			// onFailure restores the enabled look.
			if (freePwdOn) {
				freePwdOn = false;
				freePwdSwitch.setImageResource(R.drawable.safe_icon_on);
				freePwdLayout.setVisibility(View.GONE);
				freePwdHintText.setVisibility(View.GONE);
				// 取消小额免密
				disableFreePassword();
			} else {
				freePwdOn = true;
				freePwdSwitch.setImageResource(R.drawable.safe_icon_off);
				freePwdLayout.setVisibility(View.VISIBLE);
				freePwdHintText.setVisibility(View.VISIBLE);
				// 开启小额免密
				Bundle b2 = new Bundle();
				// PayPasswordActivity first checks the pay password. Because toGoActivity names
				// FreeAmountActivity, a successful check hands it the encryption key and the
				// wrapped ciphertext.
				b2.putString("toGoActivity", FreeAmountActivity.class.getName());
				b2.putString("title", "开启小额免密");
				b2.putString("btn_label", "下一步");
				startActivity4(PayPasswordActivity.class, b2, false);
			}
		} else if (v2.getId() == R.id.rl_free_pwd) {
			// 开启小额免密
			Bundle b2 = new Bundle();
			// rl_free_pwd is only visible while the feature is on, so this runs the same
			// password-then-FreeAmountActivity flow as enabling, from the enabled state.
			b2.putString("toGoActivity", FreeAmountActivity.class.getName());
			b2.putString("title", "开启小额免密");
			b2.putString("btn_label", "下一步");
			startActivity4(PayPasswordActivity.class, b2, false);
		} else if (v2.getId() == R.id.pay_code_setting_03) {
			// The cached isCityLocated flag picks the merchant screen. When it is true the
			// category screen opens, with needReload set first so that screen reloads; otherwise
			// PayCodeMerchantActivity opens.
			boolean isCityLocated = CacheUtils.getBoolean("isCityLocated");
			if (isCityLocated) {
				// 开启设置
				PayCodeMerchantCategoryActivity.needReload=true;
				startActivity2(PayCodeMerchantCategoryActivity.class);
			} else {
				// 开启设置
				startActivity2(PayCodeMerchantActivity.class);
			}
		}

	}

	/**
	 * 小额免密关闭
	 */
	private void disableFreePassword() {
		// Sends SFMM 0 for the user YHBH. The response comes back to this activity's callbacks
		// with the action "setfreepass".
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("SFMM", 0);
		WalletApi.invokeR1006_0001_09(activity, params, new ActionResponseHandler(
				this, "setfreepass"));
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		if ("setfreepass".equals(action)) {
			// Only a confirmed disable clears the shared flag, stores paycodeFirstAndFree and sets
			// PaycodeActivity.isNeedRefresh, which marks the pay-code screen for a refresh.
			app.constants.freePasswordEnabled = false;
			CacheUtils.put("paycodeFirstAndFree", true);
			PaycodeActivity.isNeedRefresh = true;
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		CustomDialog.showMessage(activity, response.getString("message"));
		if ("setfreepass".equals(action)) {
			// Undoes the change made in onClick, so the switch and rows match the enabled state
			// the server kept.
			freePwdOn = true;
			freePwdSwitch.setImageResource(R.drawable.safe_icon_off);
			freePwdLayout.setVisibility(View.VISIBLE);
			freePwdHintText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResponse(String action) {
		showShortToast(R.string.cancel);
		if ("setfreepass".equals(action)) {
			freePwdOn = false;
			freePwdSwitch.setImageResource(R.drawable.safe_icon_on);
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

}
