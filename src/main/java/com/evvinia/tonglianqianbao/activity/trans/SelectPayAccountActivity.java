/*
 * Shows the accounts allowed for one trade type and sub-type, and returns the one the user taps as
 * an activity result. Each onResume shows the loading dialog and asks the server for the trade
 * rule. Its reply rebuilds accountList as a cash entry followed by bank cards of card type 01,
 * marking the one whose id matches the selected extra, then triggers an authentication query whose
 * reply is kept in authInfo. onItemClick checks that state before returning an account, and the
 * title bar's add button opens AddAccountActivity, after which onResume reloads the list.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddAccountActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.SelectPayAccountAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SelectPayAccountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback{

	private ListView accountListView;
	private SelectPayAccountAdapter accountAdapter;
	private List<AccountsInfoVo> accountList = new ArrayList<AccountsInfoVo>();
	/**
	 * Null until the authentication reply arrives; rows of type 1 cannot be chosen before then.
	 */
	private AccountStatus authInfo = null;
	private AipApplication app;

	/**
	 * Id of the account the caller had chosen before, used to pre-mark a row; 0 when the extra is
	 * missing.
	 */
	private Long selectedAccountId = 0l;


	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_select_pay_account, 3);
	}

	@Override
	public void setUpViews() {
		Intent intent = getIntent();
		if(intent == null) {
			showShortToast("交易类型为空");
			this.finish();
			return;
		}
		getTitlebarView().setTitle(R.string.select_pay_account_title);
		app = (AipApplication) getApplication();
		getTitlebarView().getRightBtn().setVisibility(View.VISIBLE);
		getTitlebarView().getRightBtn().setBackgroundResource(R.drawable.btn_add_img);
		getTitlebarView().getRightBtn().setOnClickListener(this);
		accountListView = findViewById(R.id.lv_select_pay_account);
		accountListView.setOnItemClickListener(this);
		accountAdapter = new SelectPayAccountAdapter(context, accountList);
		accountListView.setAdapter(accountAdapter);
		selectedAccountId = intent.getLongExtra("selected", 0);
    }


	@Override
	protected void onResume() {
		showLoadingDialog();
		// Runs on every return to the screen, so accounts added in AddAccountActivity show up; the
		// trade and sub-trade types come from the extras set in launch.
		requestTradeRule(getIntent().getStringExtra("tradeType"), getIntent().getStringExtra("subTradeType"));
		super.onResume();
	}

	/**
	 * get allowed payment list
	 * @param ywlx
	 * @param ywzl
	 */
	private void requestTradeRule(String ywlx, String ywzl) {
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("YWLX", ywlx);
		params.put("YWZL", ywzl);
		params.put("DDLX", "3");
		params.put("SHBH", app.constants.merchantId);
		// The reply arrives in onSuccess or onFailure under the tag getTradeRule.
		WalletApi.invokeR1006_0004_05(context, params, new ActionResponseHandler(this, "getTradeRule"));
	}

	/**
	 * 请求账户认证信息
	 */
	private void requestAuthentication(){
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		// Answered under the tag authenticationQuery, which fills authInfo.
		WalletApi.invokeR1006_0001_08(context, params, new ActionResponseHandler(this, "authenticationQuery"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//钱包账户需已开通且认证等级足够
		if(1 == accountList.get(position).getaType()){
			if(!accountList.get(position).isExits()){
				CustomDialog.showMessage(context,"您的账户尚未开通");
				return;
			}
			if(authInfo == null){
				// A tap before the authentication reply arrives is ignored without any message.
				return;
			}
			if(authInfo.getQueueLimit() < 3){
				new CustomDialog(context).showDoubleButtonWithTitles("", "", "账户尚未达到实名认证要求，请完成高级安全认证后使用钱包余额",
						"取消", "去认证", new CustomDialog.DoubleButtonListener() {

							@Override
							public void onRightBtnListener() {
								openActivity(MyAuthenticationRevisionActivity.class, true);
							}

							@Override
							public void onLeftBtnListener() {

							}
						});
				return;
			}
		}
		//不可选择的账户
		if(accountList.get(position).isLock()){
			// Locked rows are listed but cannot be picked.
			return;
		}
		Intent intent = new Intent();
		// The chosen AccountsInfoVo goes back to the caller under accountInfo.
		intent.putExtra("accountInfo", accountList.get(position));
		setResult(RESULT_OK, intent);
		this.finish();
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
	public void onSuccess(JsonObject response, String tag) {
		if ("getTradeRule".equals(tag)) {
			//获取账户列表
			JsonObject object = response.getJsonObject("ZHXX");
			//可用账户集合
			accountList.clear();
			//钱包
			JsonObject cash = object.getJsonObject("CASH");
			// The cash entry is always added first, so after a successful reply the list holds at
			// least one row even when no card qualifies.
			AccountsInfoVo cashVo = new AccountsInfoVo(0, getResources().getString(R.string.aip_cash_hint));
			cashVo.setCash(cash);
			if(selectedAccountId.equals(cashVo.getId())){
				cashVo.setSelected(true);
			}
			accountList.add(cashVo);
			JsonArray bankCard = object.getJsonArray("BANKCARD");
			if(bankCard != null && bankCard.length() > 0){
				for (int i = 0; i < bankCard.length(); i++) {
					JsonObject json = bankCard.getJsonObject(i);
					AccountsInfoVo accountsInfoVo = new AccountsInfoVo(0, json.getString("YHMC"));
					accountsInfoVo.setBankcard(json);
					// Only cards of type 01 are offered; other entries of BANKCARD are skipped.
					if("01".equals(accountsInfoVo.getCardType())){
						if(selectedAccountId.equals(accountsInfoVo.getId())){
							accountsInfoVo.setSelected(true);
						}
						accountList.add(accountsInfoVo);
					}
				}
			}
			accountAdapter.notifyDataSetChanged();
			// Authentication is queried only after the list is built, so authInfo is refreshed on
			// every reload.
			requestAuthentication();
		} else if ("authenticationQuery".equals(tag)) {
			authInfo = new AccountStatus(response);
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		CustomDialog.showMessage(context, response.getString("message"));
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}


	/**
	 * Starts the picker for a result with request code 10004; selected is the id compared against
	 * each account's getId to pre-mark it.
	 */
	public static void launch(Activity activity,String tradeType, String subTradeType, Long selected) {
		Intent intent = new Intent(activity, SelectPayAccountActivity.class);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("subTradeType", subTradeType);
		intent.putExtra("selected",selected);
		activity.startActivityForResult(intent, 10004);
	}

	@Override
	public void onClick(View v) {
		openActivity(AddAccountActivity.class);
	}

}
