/*
 * Lists the user's usable bank cards under a pinned header so one can be picked for a recharge
 * (type "1") or a withdrawal (type "2"). setUpViews reads the amount and type from the extras,
 * binds the adapter to the shared accounts list and sends the trade-rule request, and onSuccess
 * with "getTradeRule" rebuilds that list from the ZHXX.BANKCARD array. In recharge mode a tap
 * marks the card and creates an order, and the "createOrder" reply hands that order to
 * PayController, whose listener opens StateActivity. In withdrawal mode a tap returns the chosen
 * card to the caller. The string tag given to each ActionResponseHandler is what onSuccess
 * compares to tell the two replies apart.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.list.PinnedSectionListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.StateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择充值方式或提现卡
 * 
 */
public class CardModeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

	private PinnedSectionListView listView = null;
	/**
	 * Shared by reference with AccountAdapter, so it is always cleared and refilled in place and
	 * then followed by notifyDataSetChanged; assigning a new list object would leave the adapter
	 * showing the old one.
	 */
	private List<AccountsInfoVo> accounts = new ArrayList<AccountsInfoVo>();
	/**
	 * The last tapped card row; the createOrder branch of onSuccess reads its card type, number
	 * and bank name for the payment subject, so an order reply is only handled after a tap has set
	 * it.
	 */
	private AccountsInfoVo selectedAccount;
	private AccountAdapter adapter = null;

	/**
	 * Read from the extras with a default of 0; null until setUpViews finds a bundle. If it is still
	 * null, the string built in the pay result listener reads "null".
	 */
	private Long amount;

	private String type = null;// 充值1 提现2
	private String orderNo = null;

	private AipApplication application;

	/**
	 * Both are copied from the tapped card before requestCreateOrder, then sent as YHKH and TLXY
	 * in the payment JSON.
	 */
	private String accountNo = null;// 快捷支付卡号
	private String contractNo = null;// 协议号

	/** 银行预留手机号 */
	private Map<String, String> bankPhones = new HashMap<String, String>();

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_pinned_section_listview,
				3);
	}

	@Override
	public void setUpViews() {
		// Without extras the screen has neither mode nor amount, so it shows a toast and closes
		// instead of loading anything.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			amount = bundle.getLong("amount", 0L);
			type = bundle.getString("type");
			// Any type other than "1" or "2" leaves the title empty.
			getTitlebarView().setTitle(
					"1".equals(type) ? "选择充值方式"
							: "2".equals(type) ? "选择提现卡" : "");
			getTitlebarView().getRightBtn().setOnClickListener(this);
			getTitlebarView().getRightBtn().setBackgroundResource(
					R.drawable.btn_add_img);
			application = (AipApplication) getApplication();
			listView = findViewById(R.id.ime_pinned_section_listview);
			adapter = new AccountAdapter(this, accounts);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// The list stays empty until the trade-rule reply arrives.
			requestTradeRule();
		} else {
			showShortToast("获取参数错误");
			finish();
		}
	}

	/** 请求交易规则 */
	private void requestTradeRule() {
		JsonObject requestJson = new JsonObject();
		requestJson.put("YHBH", application.constants.userId);
		requestJson.put("SHBH", application.constants.merchantId);
		// Type "1" sends one DDLX/YWLX pair; every other type, null included, takes the "5"/"50"
		// pair plus YWZL.
		if ("1".equals(type)) {
			requestJson.put("DDLX", "1");
			requestJson.put("YWLX", "10");
		} else {
			requestJson.put("DDLX", "5");
			requestJson.put("YWLX", "50");
			requestJson.put("YWZL", "5001");
		}
		ActionResponseHandler responseHandler = new ActionResponseHandler(this,
				"getTradeRule");
		WalletApi.invokeR1006_0004_05(activity, requestJson, responseHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only card rows (vType 0) react; a tap on the pinned header row (vType 1) does nothing.
		selectedAccount = accounts.get(position);
		if (selectedAccount.getvType() == 0) {
			if ("1".equals(type)) {
				// Every mark is cleared first so at most one card shows as selected.
				for (int i = 0; i < accounts.size(); i++) {
					accounts.get(i).setSelected(false);
				}
				selectedAccount.setSelected(true);
				adapter.notifyDataSetChanged();
				accountNo = selectedAccount.getAccountNo();
				contractNo = selectedAccount.getContractNo();
				requestCreateOrder();
			} else if ("2".equals(type)) {
				// Withdrawal mode creates no order here; the whole AccountsInfoVo goes back under
				// "item" with RESULT_OK.
				Intent data = new Intent();
				data.putExtra("item", selectedAccount);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	/** 创建订单 */
	private void requestCreateOrder() {
		// Uses the same type split as requestTradeRule but sends no SHBH, and adds the amount as
		// DDJE.
		JsonObject requestJson = new JsonObject();
		requestJson.put("YHBH", application.constants.userId);
		if ("1".equals(type)) {
			requestJson.put("YWLX", "10");
			requestJson.put("DDLX", "1");
		} else {
			requestJson.put("YWLX", "50");
			requestJson.put("DDLX", "5");
			requestJson.put("YWZL", "5001");
		}
		requestJson.put("DDJE", amount);
		ActionResponseHandler responseHandler = new ActionResponseHandler(this,
				"createOrder");
		WalletApi
				.invokeR1006_0004_02(activity, requestJson, responseHandler);
	}

	@Override
	public void onSuccess(JsonObject actionField, String method) {
		if ("getTradeRule".equals(method)) {
			// Both collections are emptied before parsing, so a repeated request such as the one
			// from onNewIntent does not duplicate rows.
			accounts.clear();
			bankPhones.clear();
			JsonObject zhxx = actionField.optJsonObject("ZHXX");
			// The adapter is still refreshed so the now-cleared list shows as empty.
			if (ObjectUtils.isEmpty(zhxx)) {
				showShortToast("返回账户为空");
				adapter.notifyDataSetChanged();
				return;
			}
			// When ZHXX is present the header row is added first, so card rows start at position
			// 1.
			AccountsInfoVo acctBaoInfo = new AccountsInfoVo(
					1, "快捷银行卡");
			accounts.add(acctBaoInfo);
			JsonArray bankcards = zhxx.optJsonArray("BANKCARD");
			// The null check sits in the loop condition, so a missing BANKCARD array leaves a list
			// holding only the header.
			for (int i = 0; bankcards != null && i < bankcards.length(); i++) {
				JsonObject bankcard = bankcards.optJsonObject(i);
				if (!ObjectUtils.isEmpty(bankcard)) {
					// 只显示卡类型为01且状态可用的银行卡
					if (!"01".equals(bankcard.optString("KLX"))
							|| !"1".equals(bankcard.optString("KYZT"))) {
						continue;
					}
					AccountsInfoVo acctInfo = new AccountsInfoVo(
							0, bankcard.optString("YHMC"));
					acctInfo.setBankcard(bankcard);
					accounts.add(acctInfo);
					// Keyed by ZH; a second card with the same ZH overwrites the earlier phone
					// number.
					bankPhones.put(bankcard.optString("ZH"), bankcard.optString("SJH"));
				}
			}
			adapter.notifyDataSetChanged();
		} else if ("createOrder".equals(method)) {// 创建订单
			// Set as soon as the order exists, before payment starts, so it stays set even if the
			// payment later fails.
			BillCountActivity.needRefresh = true;
			orderNo = actionField.optString("DDBH");
			JsonObject myJson = new JsonObject();
			myJson.put("YHKH", accountNo);
			myJson.put("TLXY", contractNo);
			myJson.put("YHJE", amount);
			PayController payContr = new PayController(this);
			payContr.setResultListener(payResultListener);

			// The subject is built as bank name, a space, the card type name, then the number
			// passed through CardNumberFormatter.removeSpaces inside parentheses.
			String cardType = AppConstants.getCardTypeName(selectedAccount
					.getCardType());
			String cardNo = CardNumberFormatter.removeSpaces(selectedAccount
					.getAccountNo());
			String subject = selectedAccount.getBankName() + " " + cardType
					+ "(" + cardNo + ")";
			payContr.startPayment(orderNo, amount, 0L, "", myJson, subject);
		}
	}

	/**
	 * On success it raises the application-wide refresh flag and opens StateActivity through
	 * startActivity4 with true, passing the amount as a string; a failure only shows the message
	 * as a toast.
	 */
	PayController.PayResultListener payResultListener = new PayController.PayResultListener() {

		@Override
		public void onSuccess(String orderNo, String message) {
			application.constants.needsRefresh = true;
			Bundle bundle = new Bundle();
			bundle.putString("amount", amount + "");
			bundle.putString("state", "1");// 充值成功
			bundle.putString("type", "1");
			startActivity4(StateActivity.class, bundle, true);
		}

		@Override
		public void onFailure(String orderNo, String message) {
			showShortToast(message);
		}
	};

	@Override
	public void onFailure(JsonObject actionField, String method) {
		// A failure of either request only shows the returned message; the list and the current
		// selection stay as they were.
		CustomDialog.showMessage(activity, actionField.optString("message"));
	}

	@Override
	public void onResponse(String method) {
		showShortToast(getString(R.string.cancel));
	}

	/**
	 * Both row kinds use one layout: vType 1 is a pinned section header and vType 0 a card row,
	 * and getView switches sub-layout visibility per kind instead of inflating different layouts.
	 */
	class AccountAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
		Context context = null;
		private List<AccountsInfoVo> accounts = null;

		public AccountAdapter(Context context, List<AccountsInfoVo> accounts) {
			this.context = context;
			this.accounts = accounts;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// ListView requires this value to be below getViewTypeCount, so vType must stay
			// between 0 and 2.
			AccountsInfoVo account = (AccountsInfoVo) getItem(position);
			return account.getvType();
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public boolean isPinnedViewType(int viewType) {
			// Only header rows stay pinned at the top while the list scrolls.
			if (viewType == 1) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_list_line_pinned, null);
				// The font is applied once per inflated view; recycled views keep it.
				FontUtils.applyFont(context, convertView,
						"font/scyahei.ttf");
				holder.headerLayout = (LinearLayout) convertView
						.findViewById(R.id.ime_list_pinned_001);
				holder.headerText = (TextView) convertView
						.findViewById(R.id.ime_list_pinned_t_001);

				holder.accountLayout = (LinearLayout) convertView
						.findViewById(R.id.ime_list_pinned_002);
				holder.accountRow = (RelativeLayout) convertView
						.findViewById(R.id.ime_list_pinned_003);
				holder.extraLayout = (LinearLayout) convertView
						.findViewById(R.id.ime_list_pinned_004);

				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.ime_list_pinned_img_001);
				holder.accountText = (TextView) convertView
						.findViewById(R.id.ime_list_pinned_t_002);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出holder
			}
			// 设置参数
			AccountsInfoVo account = (AccountsInfoVo) getItem(position);

			// A recycled view may have shown the other kind of row, so each branch sets the
			// visibility of every sub-layout explicitly.
			if (account.getvType() == 1) {

				holder.headerText.setText(account.getLable());

				holder.accountLayout.setVisibility(View.GONE);
				holder.accountRow.setVisibility(View.GONE);
				holder.extraLayout.setVisibility(View.GONE);

				holder.headerLayout.setVisibility(View.VISIBLE);

			} else if (account.getvType() == 0) {

				// The row text is "label savings-card (number)" with the card type fixed, while
				// the payment subject uses AppConstants.getCardTypeName.
				String cardType = "储蓄卡";
				String cardNo = CardNumberFormatter.removeSpaces(account
						.getAccountNo());
				holder.accountText.setText(account.getLable() + " " + cardType
						+ "  (" + cardNo + ")");

				holder.accountLayout.setVisibility(View.VISIBLE);
				holder.accountRow.setVisibility(View.VISIBLE);
				holder.extraLayout.setVisibility(View.GONE);

				holder.headerLayout.setVisibility(View.GONE);

				// The icon is hidden for unselected rows so a recycled view never keeps a stale
				// check mark.
				if (account.isSelected()) {
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.checkIcon.setImageResource(R.drawable.com_iconcheck_nor);
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			LinearLayout headerLayout;
			TextView headerText;

			LinearLayout accountLayout;
			LinearLayout extraLayout;
			RelativeLayout accountRow;
			ImageView checkIcon;
			TextView accountText;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			startActivity3(AddCardActivity.class, false);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, but amount and type are not read again; the reload
		// uses the values stored by setUpViews.
		setIntent(intent);
		requestTradeRule();
	}

	@Override
	public void onBackPressed() {
		// Back finishes with result code 5, not RESULT_CANCELED, and no data Intent.
		setResult(5);
		finish();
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
