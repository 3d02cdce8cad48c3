/*
 * Shows the wallet balance and the remaining yearly payable amount. The values come either from
 * extras passed by startWithStatus or from an account query when the intent has no extras. The
 * screen links to the balance detail list, recharge, authentication and cash-out. Cash-out runs as
 * a chain: a bank card must be bound, then the trade-rule response must list a usable savings
 * card, then server time must fall between 7:00 and 23:30 before CashOutActivity opens. Each step
 * starts the next from onSuccess, keyed by action id. The activity registers itself with
 * ActivityManage on setup and removes itself in onDestroy.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.quick.CashOutActivity;
import com.evvinia.tonglianqianbao.activity.quick.RechargeActivity;
import com.evvinia.tonglianqianbao.common.ActivityManage;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Date;

public class BalanceAccountActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	private TextView tvBalance, tvYearLimitInfo, tvYearLimitHint, tvGoAuthentication;
	private CheckBox cbYearLimitHint;
	private Button btnRight;
	private AipApplication app;

	private RelativeLayout rlBalance001 = null;
	private RelativeLayout rlBalance002 = null;
	private TextView tvClockHint;
	private RelativeLayout rlBalanceAccount;
	private ImageView ivTriangle;
	/**
	 * Amounts are in fen, as fenToYuan is applied on display, and both start at 0, so the first
	 * render before a query returns shows zero.
	 */
	private Long amount = 0l;
	private Long yearLimit = 0l;
	/**
	 * A status of 3 is the only value that shows the clock hint.
	 */
	private long accStatus = 0;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_balance_account, 3);
	}

	@Override
	public void setUpViews() {
		// The registry is reset before this activity is added under its simple class name;
		// onDestroy removes that same key.
		ActivityManage.resetInstance();
		ActivityManage.putActivity(BalanceAccountActivity.class.getSimpleName(), this);
		getTitlebarView().setTitle(R.string.balance_account_title);

		btnRight = getTitlebarView().getRightBtn();
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values, so the right button fills the
		// title bar's height and fits its text.
		android.widget.RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
		rl.height = -1;
		rl.width = -2;
		btnRight.setLayoutParams(rl);
		btnRight.setText("明细");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		app = (AipApplication) getApplication();

		rlBalance001 = findViewById(R.id.balance_001);
		rlBalance001.setOnClickListener(this);

		rlBalance002 = findViewById(R.id.balance_002);
		rlBalance002.setOnClickListener(this);

		tvBalance = findViewById(R.id.tv_ime_balance_account);
		tvClockHint = findViewById(R.id.tv_clock_account_hint);

		rlBalanceAccount = findViewById(R.id.rl_ime_balance_account);
		rlBalanceAccount.setOnClickListener(this);

		tvYearLimitInfo = findViewById(R.id.tv_year_limit_info);
		cbYearLimitHint = findViewById(R.id.cb_year_limit_hint);
		cbYearLimitHint.setOnClickListener(this);
		ivTriangle = findViewById(R.id.iv_triangle);
		tvYearLimitHint = findViewById(R.id.tv_year_limit_hint);
		tvGoAuthentication = findViewById(R.id.tv_go_authentication);
		tvGoAuthentication.setOnClickListener(this);

		// start() sends no extras and so triggers the query, and showBalance below renders zeros
		// until onSuccess renders again. startWithStatus supplies all three keys, and any missing
		// key reads as 0.
		if (getIntent() == null || getIntent().getExtras() == null) {
			requestAccountInfo();
		} else {
			accStatus = getIntent().getExtras().getLong("accStatus");
			amount = getIntent().getExtras().getLong("Amount");
			yearLimit = getIntent().getExtras().getLong("yearLimit");
		}
		showBalance();
	}

	private void showBalance() {
		if (3 == accStatus) {
			tvClockHint.setVisibility(View.VISIBLE);
		}
		// Both numbers are turned into strings for fenToYuan; the same converted limit appears in
		// the info line and in the hint.
		String resultBalance = "" + amount;
		tvBalance.setText(MoneyFormat.fenToYuan(resultBalance));
		String yearLimitInfo = "" + yearLimit;
		yearLimitInfo = MoneyFormat.fenToYuan(yearLimitInfo);
		tvYearLimitInfo.setText("本年度剩余可支付金额：" + yearLimitInfo + "元");
		tvYearLimitHint.setText("根据监管部门要求，您当前的认证等级可用于交易的账户余额为" + yearLimitInfo + "元；银行卡、通联积分等付款方式不受该额度限制。");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The balance row and the title bar's detail button both open the detail list, with type
		// "1" passed in the bundle.
		case R.id.rl_ime_balance_account: // 余额账户详情
		case R.id.btn_right:// 余额账户明细
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");// 传递收支类型，1余额账户
			openActivity(BudgetDetailActivity.class, bundle, false);
			break;

		// The triangle and hint text are shown or hidden together, following the checkbox.
		case R.id.cb_year_limit_hint:
			if (cbYearLimitHint.isChecked()) {
				ivTriangle.setVisibility(View.VISIBLE);
				tvYearLimitHint.setVisibility(View.VISIBLE);
			} else {
				ivTriangle.setVisibility(View.GONE);
				tvYearLimitHint.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_go_authentication:
			openActivity(MyAuthenticationRevisionActivity.class);
			break;
		case R.id.balance_001:
			openActivity(RechargeActivity.class, false);
			break;
		case R.id.balance_002:
			// bankCardBound is shared app state. This screen refreshes it only when it runs the
			// account query, so a launch with extras relies on the value already stored.
			if (!app.constants.bankCardBound) {
				showShortToast("您尚未绑定银行卡，不能提现。");
				return;
			}
			requestTradeRule();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取提现的交易规则信息
	 */
	private void requestTradeRule() {
		// The loading dialog shown here stays open through the server-time request and is
		// dismissed in the getServerTime branch.
		showLoadingDialog();
		JsonObject reqJson = new JsonObject();
		reqJson.put("YHBH", app.constants.userId);
		reqJson.put("YWLX", "50");
		reqJson.put("YWZL", "5001");
		reqJson.put("DDLX", "5");
		reqJson.put("SHBH", app.constants.merchantId);
		WalletApi.invokeR1006_0004_05(activity, reqJson, new ActionResponseHandler(this, "getTradeRule"));
	}

	/**
	 * 获取服务器时间
	 */
	private void requestServerTime() {
		JsonObject reqJson = new JsonObject();
		WalletApi.invokeR1006_0001_27(activity, reqJson, new ActionResponseHandler(this, "getServerTime"));
	}

	/**
	 * 账户信息查询
	 */
	private void requestAccountInfo() {
		JsonObject reqJson = new JsonObject();
		reqJson.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0003_01(activity, reqJson, new ActionResponseHandler(this, "getAccountInfo"));
	}

	@Override
	public void onSuccess(JsonObject json, String actionId) {
		if ("getTradeRule".equals(actionId)) {// 获取交易规则信息
			JsonObject outZHXX = json.optJSONObject("ZHXX");// 账户信息
			if (ObjectUtils.isEmpty(outZHXX)) {
				showShortToast("您尚未绑定储蓄卡，不能提现。");
				return;
			}
			JsonArray list = outZHXX.optJSONArray("BANKCARD");// 银行卡列表
			if (ObjectUtils.isEmpty(list) || list.length() <= 0) {
				showShortToast("您尚未绑定储蓄卡，不能提现。");
				return;
			}
			AccountsInfoVo accountInfoVo = null;
			// Keeps the last card whose KLX is "01" and whose KYZT is not "0"; the result is only
			// tested for null, so the loop just confirms that such a card exists.
			for (int i = 0; i < list.length(); i++) {
				JsonObject bankcardobj = list.optJSONObject(i);
				if (!ObjectUtils.isEmpty(bankcardobj) && "01".equals(bankcardobj.optString("KLX")) && !"0".equals(bankcardobj.optString("KYZT"))) {
					accountInfoVo = new AccountsInfoVo(0, "储蓄卡");
					accountInfoVo.setBankcard(bankcardobj);
				}
			}
			if (accountInfoVo == null) {
				showShortToast("您没有可用储蓄卡，不能提现。");
				return;
			}
			requestServerTime();// 查询服务器时间
		} else if ("getServerTime".equals(actionId)) {
			dismissLoadingDialog();
			String htsj = json.optString("HTSJ");
			// The server timestamp is cut down to HH:mm and parsed again, so only the time of day
			// is compared with bounds parsed the same way. For example, 23:30 is not after the end
			// bound and passes, while 23:31 and 6:59 are rejected.
			Date serverDate = DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, htsj);
			String serverTime = DateTimeUtils.formatDate("HH:mm", serverDate);
			Date currentDate = DateTimeUtils.parseDate("HH:mm", serverTime);
			Date startDate = DateTimeUtils.parseDate("HH:mm", "7:00");
			Date endDate = DateTimeUtils.parseDate("HH:mm", "23:30");
			if (currentDate.before(startDate) || currentDate.after(endDate)) {
				// The button only closes the dialog; no navigation follows.
				new CustomDialog(activity).showSingleButton("", "", "试运营阶段提现开放时间\n7:00-23:30", "知道了", new CustomDialog.SingleButtonListener() {
					@Override
					public void onOkListener() {

					}
				});
				return;
			}
			openActivity(CashOutActivity.class, false); // 提现跳转
		} else if ("getAccountInfo".equals(actionId)) {
			JsonObject zhxx = json.optJSONObject("ZHXX");
			if (ObjectUtils.isEmpty(zhxx)) {
				app.constants.bankCardBound = false;
				return;
			}
			// True whenever BANKCARD has any entry, whatever the card type, unlike the
			// savings-card check made before cash-out.
			app.constants.bankCardBound = zhxx.optJSONArray("BANKCARD") != null && zhxx.optJSONArray("BANKCARD").length() > 0;
			JsonObject cash = zhxx.optJSONObject("CASH");
			// If CASH is missing, the earlier values stay and nothing is rendered again.
			if (cash != null) {
				AccountsInfoVo accountInfoVo = new AccountsInfoVo(0, "钱包余额");
				accountInfoVo.setCash(cash);
				// The shown balance is the total minus the frozen part; for example, 10000 minus
				// 2500 gives 7500 fen.
				amount = accountInfoVo.getAmount() - accountInfoVo.getFreezeAmount();
				yearLimit = accountInfoVo.getAvailableYearLimit();
				showBalance();
			}
		}
	}

	@Override
	public void onFailure(JsonObject json, String actionId) {
		String message = json.optString("message");
		CustomDialog.showMessage(activity, message);
	}

	@Override
	public void onResponse(String actionId) {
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

	public static void start(Context activity) {
		Intent intent = new Intent(activity, BalanceAccountActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		ActivityManage.removeActivity(BalanceAccountActivity.class.getSimpleName());
		super.onDestroy();
	}
	/**
	 * Lets a caller that already holds the account values open the screen without a fresh query.
	 */
	public static void startWithStatus(Activity activity,long accStatus,long amount,long yearLimit) {
		Intent intent = new Intent(activity, BalanceAccountActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("accStatus", accStatus);
		bundle.putLong("Amount", amount);
		bundle.putLong("yearLimit", yearLimit);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
