/*
 * Shows the user's points balance, with links to a points detail list and a red bonus screen. The
 * balance comes from the Amount extra set by start(Activity, long). When there are no extras, it
 * comes from an account query, and the reply sets the text to the bonus amount minus its frozen
 * amount. The title bar's right button and the balance row both open BudgetDetailActivity with
 * type "2".
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.ActivityManage;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.dratania.ofa.utils.json.JsonObject;

public class TonlianIntegralActivity extends BaseActivity implements OnClickListener, ApiCallback {
	private Button detailButton = null;
	private RelativeLayout integralLayout = null;
	private RelativeLayout integralAccountLayout = null;
	private TextView integralAccountText = null;
	private RelativeLayout getRedBonusLayout;
	private Long amount = 0L;
	private AipApplication app;
	
	/**
	 * Passes a known balance as the Amount extra, so setUpViews shows it without a server query.
	 */
	public static void start(Activity activity,long Amount) {
		Intent it = new Intent(activity,TonlianIntegralActivity.class);
		Bundle b = new Bundle();
		b.putLong("Amount", Amount);
		it.putExtras(b);
		activity.startActivity(it);
	}
	
	/**
	 * Opens the screen without extras, so setUpViews queries the balance from the server.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, TonlianIntegralActivity.class));
	}

	@Override
	public void initContentView() {
		this.setContentViewWithTitlebar(R.layout.activity_tonglian_integral,3);
	}

	@Override
	public void setUpViews() {
		ActivityManage.resetInstance();
		app = (AipApplication) this.getApplication();
		ActivityManage.putActivity(TonlianIntegralActivity.class.getSimpleName(), this);
		this.getTitlebarView().setTitle(R.string.tonglian_integral_title);
		this.detailButton = this.getTitlebarView().getRightBtn();
		// Changes the right button's existing layout params so it fits the "明细" text and fills the
		// title bar's height.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) detailButton.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		this.detailButton.setText("明细");
		this.detailButton.setVisibility(View.VISIBLE);
		this.detailButton.setOnClickListener(this);

		this.integralLayout = this.findViewById(R.id.integral_001);
		this.integralLayout.setOnClickListener(this);
		this.integralAccountLayout = this.findViewById(R.id.rl_ime_integral_account);
		this.integralAccountLayout.setOnClickListener(this);
		this.integralAccountText = this.findViewById(R.id.tv_ime_integral_account);
		this.getRedBonusLayout = this.findViewById(R.id.rl_get_red_bonus);
		this.getRedBonusLayout.setOnClickListener(this);

		// With extras, the balance is shown at once; a bundle without Amount shows 0, the default
		// of Bundle.getLong. Without extras, "---点" is shown until onSuccess replaces it.
		if(this.getIntent() != null && this.getIntent().getExtras() != null) {
		this.amount = this.getIntent().getExtras().getLong("Amount");
		this.integralAccountText.setText(this.amount + "点");
		}else {
			this.queryAccountInfo();
			this.integralAccountText.setText("---点");
		}
		
	}

	
	@Override
	public void onClick(View v) {
		// The title-bar detail button and the balance row lead to the same detail screen.
		if (v.getId() == R.id.btn_right || v.getId() == R.id.rl_ime_integral_account) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "2");
			startActivity4(BudgetDetailActivity.class, bundle, false);
		} else if(v.getId() == R.id.integral_001) {
			Toast.makeText(activity, "亲，还未开放哦！", Toast.LENGTH_SHORT).show();
		} else if(v.getId() == R.id.rl_get_red_bonus) {
			GetRedBonusActivity.start(activity, false);
		}

	}

	/**
	 * Asks for this user's account info. The reply comes back in onSuccess under ticket
	 * "getAccountInfo", the only request this screen sends.
	 */
	private void queryAccountInfo() {

		JsonObject postMsg = new JsonObject();
		postMsg.put("YHBH", app.constants.userId);

		WalletApi.invokeR1006_0003_01(activity, postMsg, new ActionResponseHandler(this, "getAccountInfo"));
	}

	@Override
	public void onRequestStart() {
		this.showLoadingDialog();
		
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject root, String ticket) {
		// The ticket is not checked because there is only one kind of request. The balance is
		// amount minus frozen amount from BONUS under ZHXX; for example, 500 with 120 frozen shows
		// "380点". If BONUS is absent, the earlier text stays.
		JsonObject bonus = root.optJsonObject("ZHXX").optJsonObject("BONUS");
		if (bonus != null) {
			AccountsInfoVo vo = new AccountsInfoVo(0,"通联积分");
			vo.setBonus(bonus);
			this.amount = vo.getAmount() -vo.getFreezeAmount();
			this.integralAccountText.setText(this.amount + "点");
		}
		
	}

	@Override
	public void onFailure(JsonObject root, String errorCode) {
		// Only the server message is shown; the balance text keeps its placeholder or earlier
		// value.
		CustomDialog.showMessage(activity, root.optString("message"));
		
	}

	@Override
	public void onResponse(String ticket) {
		this.showShortToast(R.string.cancel);
		
	}

}
