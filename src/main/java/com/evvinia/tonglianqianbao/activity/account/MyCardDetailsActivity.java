/*
 * Shows the user's bound bank cards that the caller passes in the intent, lets a card be unbound
 * after the user confirms, and reloads the list from the server when another screen has set
 * needReload before this one resumes. The adapter is built on the same list object read from the
 * intent, so later removals and reloads change that list in place and only need
 * notifyDataSetChanged. Both network calls pass an action name to ActionResponseHandler, and
 * onSuccess routes the response by that name. deletePosition carries the chosen row from the
 * confirm dialog to the unbind response.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.HLCSupportCardListActivity;
import com.evvinia.tonglianqianbao.adapter.BankCardAdapter;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.List;

public class MyCardDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
	/**
	 * Static so other screens can set it; onResume clears it before loading, so each request to
	 * reload triggers one reload.
	 */
	public static boolean needReload = false;// 是否需要重新加载列表
	/**
	 * Shown at most once: after a reload returns account info, a non-empty tip is displayed and
	 * reset to empty.
	 */
	public static String freeTransferTip = "";// 免费转账服务提示信息，非空时刷新列表后弹窗显示
	private ListView listView;
	private AipApplication app;
	private List<AccountsInfoVo> accountList;
	private BankCardAdapter cardAdapter;
	/**
	 * Row picked in the delete dialog, kept until the unbind response arrives because the callback
	 * only receives an action name.
	 */
	private int deletePosition = 0;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_card_details, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.my_card_details_title);
		app = (AipApplication) getApplication();

		// Both statics are reset whenever this screen is set up, so values left by an earlier
		// instance cause no reload or tip.
		needReload = false;
		freeTransferTip = "";

		// 右边按钮(添加银行卡)
		Button rightBtn = getTitlebarView().getRightBtn();
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_add_img);
		rightBtn.setOnClickListener(this);

		if (getIntent() == null) {
			showShortToast("卡列表信息为空");
			finish();
		} else {
			listView = findViewById(R.id.lv_bank_card);
			// The adapter holds this same list reference, so clearing, adding to or removing from
			// accountList changes what the adapter shows.
			accountList = (List<AccountsInfoVo>) getIntent().getSerializableExtra("accInfos");
			cardAdapter = new BankCardAdapter(this, accountList);// 设置银行卡列表Adapter
			cardAdapter.setClickListener(itemClickListener);// 银行卡列表Item添加点击事件监听
			listView.setAdapter(cardAdapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 需要时重新加载卡列表
		if (needReload) {
			needReload = false;
			loadAccountInfo(); // 返回重新刷新数据
		}
	}

	/**
	 * 获取账户信息并刷新银行卡列表
	 */
	private void loadAccountInfo() {
		JsonObject params = new JsonObject();
		params.putString("YHBH", app.constants.userId);
		// The action name given here is the string onSuccess compares against to handle the reply.
		ActionResponseHandler actionHandler = new ActionResponseHandler(this, "getAccountInfo");
		WalletApi.invokeR1006_0003_01(activity, params, actionHandler);
	}

	/**
	 * 删除银行卡
	 */
	private void unbindCard(long id, String tlxynbh) {
		JsonObject params = new JsonObject();
		params.putString("YHBH", app.constants.userId);
		params.putLong("YHKH", id);
		params.putString("XYLX", "02");
		params.putString("SQLX", "02");
		params.putString("TLXY", tlxynbh);
		ActionResponseHandler actionHandler = new ActionResponseHandler(this, "unbindBankCard");
		WalletApi.invokeR1002_0100_04(activity, params, actionHandler);
	}

	/**
	 * 银行卡列表Item中按钮的点击监听
	 */
	BankCardAdapter.CardClickListener itemClickListener = new BankCardAdapter.CardClickListener() {

		@Override
		public void onClick(View view, final int position) {
			switch (view.getId()) {
			case R.id.btn_delete_card: // 删除银行卡
				// The right button ("继续删除") records the row and sends the unbind request; the left
				// button ("保留") only closes the dialog.
				new CustomDialog(activity).showDoubleButtonWithTitles("", "", getString(R.string.my_card_del_tip), "保留", "继续删除", new CustomDialog.DoubleButtonListener() {
					@Override
					public void onRightBtnListener() {
						// Saved before the request so onSuccess removes the same row that was
						// confirmed.
						deletePosition = position;
						unbindCard(accountList.get(position).getId(), accountList.get(position).getContractNo());
					}

					@Override
					public void onLeftBtnListener() {
					}
				});
				break;
			case R.id.btn_limit_info: // 限额说明按钮点击
				HLCSupportCardListActivity.start(activity, "", true);
				break;
			}
		}
	};

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String actionName) {
		if ("unbindBankCard".equals(actionName)) { // 删除银行卡
			app.constants.needsRefresh = true; // 卡解绑或认证状态变更标识设置
			showShortToast("删除成功");
			// With more than one card the row is removed locally and the adapter refreshed, for
			// example 3 cards and position 1 leave 2; with one card the screen closes, since no
			// card would remain.
			if (accountList != null && accountList.size() != 1) {
				accountList.remove(deletePosition);
				cardAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
		} else if ("getAccountInfo".equals(actionName)) { // 刷新数据
			JsonObject zhxxObj = response.optJsonObject("ZHXX"); // "账户信息"
			if (!ObjectUtils.isEmpty(zhxxObj)) {
				JsonArray array = zhxxObj.optJsonArray("BANKCARD");
				// A missing or empty BANKCARD array leaves the current list unchanged instead of
				// clearing it.
				if (array != null && array.length() > 0) {
					accountList.clear();
					JsonObject obj;
					for (int i = 0; i < array.length(); i++) {
						obj = array.optJsonObject(i);// 返回的实体类为JsonObject类
						// Each server entry becomes a bank-card item of type 0 before its JSON is
						// attached.
						AccountsInfoVo accountsInfoVo = new AccountsInfoVo(0, "银行卡");// 此处类型值都为银行卡
						accountsInfoVo.setBankcard(obj);
						accountList.add(accountsInfoVo);
					}
					cardAdapter.notifyDataSetChanged();// 刷新卡列表界面
				}
				// 有免费转账服务的银行卡信息显示
				if (!ObjectUtils.isEmpty(freeTransferTip)) {
					CustomDialog.showMessage(activity, "亲，该银行卡享受免费转账服务\n" + freeTransferTip + "为您成长助力加油~~~");
					freeTransferTip = "";
				}
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String actionName) {
		CustomDialog.showMessage(activity, response.optString("message"));
	}

	@Override
	public void onResponse(String actionName) {
		showLongToast(getString(R.string.cancel));
	}

	// 添加银行卡按钮点击事件
	@Override
	public void onClick(View v) {
		FaceVerificationActivity.pendingAuthQuery = true;
		Bundle extras = new Bundle();
		extras.putString("toBackActivity", MyCardDetailsActivity.class.getSimpleName());
		startActivity4(AddCardActivity.class, extras, false);
	}

	// 点击卡变成选中状态并刷新列表
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a card flips its selected flag; the adapter redraw shows the new state.
		if (accountList.get(position).isSelected()) {
			accountList.get(position).setSelected(false);
		} else {
			accountList.get(position).setSelected(true);
		}
		cardAdapter.notifyDataSetChanged();
	}

	/*******************************************************
	 * 静态方法区
	 *******************************************************/
	public static void start(Activity activity, List<AccountsInfoVo> list) {
		Intent intent = new Intent(activity, MyCardDetailsActivity.class);
		// The cast requires a Serializable list such as ArrayList; a list type that is not
		// Serializable throws ClassCastException here.
		intent.putExtra("accInfos", (Serializable) list);
		activity.startActivity(intent);
	}
}
