/*
 * Runs the mobile top-up screen in two modes held by isPhonePay: airtime recharge and data
 * recharge. Once the formatted number in the field is complete, the text watcher fires a lookup
 * for the current mode. The response fills rechargeItems, which feeds the grid, and records the
 * number in a per-mode cached history that backs the auto-complete drop-down. Picking a grid item
 * enables the commit button. Commit creates an order, or first sends a user without a session to
 * login, and hands the returned order number to the payment screen. That screen's result, under
 * payRequestCode, opens the status screen on success.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.trans.ContactPersonActivity;
import com.evvinia.tonglianqianbao.adapter.PhoneRechargeAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountInfo;
import com.evvinia.tonglianqianbao.adapter.bean.SortModel;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.StateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneTextWatcher;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneRechargeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback{

	private AipApplication application;
	/**
	 * Length of the number as shown in the field, spaces included; commit strips spaces and
	 * demands 11 digits, so 13 leaves room for two separators.
	 */
	private int formattedPhoneLength = 13;
	private Button btnPhonePay; // 手机充值
	private Button btnFlowPay; // 流量充值
	private AutoCompleteTextView etPhoneNo; // 充值手机号码
	private ImageView ivContacts; // 通讯录
	private TextView tvNotice;

	private TextView tvRules;
	private Button btnCommit; // 立即支付
	private ImageView ivClear; // 清空号码
	private WebView wvClickArea;
	private RelativeLayout rlRechargeThree;
	private GridView gvRechargeInfo;
	private PhoneRechargeAdapter rechargeAdapter;
	private List<AccountInfo> rechargeItems = new ArrayList<AccountInfo>();
	/**
	 * Set only by onItemClick; the order builder and the order and payment result handlers all
	 * read its kind and amount.
	 */
	private AccountInfo selectedItem = null;
	private InputMethodManager inputMethodManager;
	/**
	 * Passed to the payment screen and matched by case 1001 in onActivityResult, so the two values
	 * must stay equal.
	 */
	private int payRequestCode = 1001;
	/**
	 * Chooses which lookup the text watcher fires and which history key is written; it must be set
	 * before the field text changes, since setText runs the watcher.
	 */
	private boolean isPhonePay = true;
	private TextView tvPhoneAddHint;
	private TextView tvFlowPayHint;
	/**
	 * Caps how many cached entries loadHistory reads into the drop-down.
	 */
	private int maxHistoryCount = 3;
	private List<String> historyList = new ArrayList<String>();
	private int chargeType;
	/**
	 * Carrier code from the data-plan lookup, sent back as SJYYS when a data order is created.
	 */
	private String carrier = "";
	private String initialPhoneNo; // 手机号码
	private String sysId = ""; // 系统编号
	/**
	 * Static so it outlives this instance; this class only ever clears it, and onResume creates an
	 * order for the current selection when it finds it set.
	 */
	public static boolean pendingRefresh=false;
	@Override
	public void initContentView() {
		// Views are looked up in setUpViews, so this layout must be set before that runs.
		setContentViewWithTitlebar(R.layout.phonerecharge, 3);

	}

	@Override
	public void setUpViews() {
		
		getTitlebarView().setTitle("手机充值");
		// Cleared on each setup so a flag left from an earlier visit does not trigger an order on
		// the first resume.
		pendingRefresh=false;
		application = (AipApplication) getApplication();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Extras are optional; without them chargeType stays 0, which selects airtime mode below.
		Bundle bb = getIntent().getExtras();
		if (bb != null) {
			this.chargeType = bb.getInt("cType");
			this.initialPhoneNo = bb.getString("phoneNo");
			this.sysId = getIntent().getStringExtra("sysid");
		}

		// The adapter wraps rechargeItems itself, so the list is always cleared and refilled in
		// place, then followed by notifyDataSetChanged, rather than reassigned.
		rechargeAdapter = new PhoneRechargeAdapter(this.activity, rechargeItems);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (pendingRefresh) {
			pendingRefresh = false;
			createRechargeOrder();
		}
	}

	private void queryPhoneInfo(String phoneNo) {
		// 查询手机充值
		JsonObject o = new JsonObject();
		o.put("CZLX", "F");
		o.put("GNGW", "D");
		o.put("CZSJ", phoneNo); // 手机号码
		WalletApi.invokeR1006_0006_31(activity, o,
				new ActionResponseHandler(this, "getPhoneInfo"));
	}

	private void queryRechargeTelcheck(String phoneNo) {
		// 流量手机充值
		JsonObject o = new JsonObject();
		o.put("CZLX", "N");
		o.put("GNGW", "D");
		o.put("CZSJ", phoneNo); // 手机号码
		WalletApi.invokeR1006_0006_31(activity, o,
				new ActionResponseHandler(this, "getRechargeTelcheck"));
	}

	private void createRechargeOrder() {
		JsonObject o = new JsonObject();
		// Airtime items (KIND_FIRST) bill the expected amount and send the face amount in CZJE;
		// data items use the parsed amount for both, and also send the plan id and the carrier
		// saved from the lookup.
		if (AccountInfo.KIND_FIRST == selectedItem.getKind()) {
			o.put("YHBH", application.constants.userId); // 用户编号
			o.put("YWLX", "01"); // 业务类型
			o.put("YWZL", "0103"); // 业务种类
			o.put("DDLX", "2"); // 订单类型
			o.put("DDJE", selectedItem.getExpectedAmount()); // 订单金额
			o.put("CZSJ", etPhoneNo.getText().toString().replace(" ", "")); // 充值手机号码
			o.put("CZJE", selectedItem.getAmount());
		} else {
			o.put("YHBH", application.constants.userId); // 用户编号
			o.put("YWLX", "01"); // 业务类型
			o.put("YWZL", "0104"); // 业务种类
			o.put("DDLX", "2"); // 订单类型
			o.put("DDJE", selectedItem.getParsedAmount()); // 订单金额
			o.put("CZSJ", etPhoneNo.getText().toString().replace(" ", "")); // 充值手机号码
			o.put("CZJE", selectedItem.getParsedAmount());
			o.put("CZID", selectedItem.getOperationId());
			o.put("SJYYS", carrier);
		}
		WalletApi.invokeR1006_0004_02(activity, o, new ActionResponseHandler(this,
				"createOrder"));
	}

	private void initViews() {
		btnPhonePay = findViewById(R.id.btn_phone_pay);
		btnPhonePay.setOnClickListener(this);

		btnFlowPay = findViewById(R.id.btn_flow_pay);
		btnFlowPay.setOnClickListener(this);

		tvPhoneAddHint = findViewById(R.id.tv_flow_phone_add_hint); // 手机号归属地
		tvFlowPayHint = findViewById(R.id.tv_flow_pay_hint); // 流量充值提醒

		btnCommit = findViewById(R.id.recharge_commit_btn); // 充值
		rlRechargeThree = findViewById(R.id.recharge_three);
		ivClear = findViewById(R.id.iv_phonenum_clear);
		ivClear.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		ivContacts = findViewById(R.id.recharge_img); // 通讯录
		ivContacts.setOnClickListener(this);
		wvClickArea = findViewById(R.id.wv_click_area);
		wvClickArea.loadUrl("file:///android_asset/phone_recharge_hint.html");
		wvClickArea.setOnClickListener(this);

		gvRechargeInfo = findViewById(R.id.gv_recharge_info);
		gvRechargeInfo.setAdapter(rechargeAdapter);
		gvRechargeInfo.setOnItemClickListener(this);
		etPhoneNo = findViewById(R.id.recharge_phoneno); // 充值手机号码
		etPhoneNo.setOnClickListener(this);
		// While the field has focus, the recharge_three section is hidden and the clear icon is
		// shown; leaving the field reverses this and closes the history drop-down.
		etPhoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rlRechargeThree.setVisibility(View.GONE);
					ivClear.setVisibility(View.VISIBLE);
				} else {
					etPhoneNo.dismissDropDown();
					rlRechargeThree.setVisibility(View.VISIBLE);
					ivClear.setVisibility(View.GONE);
				}
			}
		});
		etPhoneNo.addTextChangedListener(new PhoneTextWatcher(etPhoneNo) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Incomplete text, or text not starting with 1, disables commit and skips the
				// lookup; a complete number never enables commit here, only a grid selection does.
				if (s == null || s.length() != formattedPhoneLength
						|| !s.toString().startsWith("1")) {
					btnCommit.setEnabled(false);
					return;
				}
				String phoneNo = "";
				if (ObjectUtils.isEmpty(s)) {
					phoneNo = s.toString();
				} else {
					phoneNo = s.toString().replace(" ", "");
				}
				// For example, "138 0000 0000" (13 chars) becomes "13800000000" and is looked up
				// in the current mode.
				if (isPhonePay) {
					queryPhoneInfo(phoneNo);
				} else {
					queryRechargeTelcheck(phoneNo);
				}
			}
		});
		// 加载历史记录
		loadHistory("phonePayHistoryNo");
		// Airtime history is bound first, so the drop-down works in the default mode.
		setupHistoryAdapter(etPhoneNo);
		// chargeType 12 opens in data mode; isPhonePay is cleared before setText so the watcher
		// runs the data lookup for the passed number, and the data-mode history replaces the
		// airtime one.
		if (!ObjectUtils.isEmpty(chargeType) && 12 == chargeType) {
			getTitlebarView().setTitle("流量充值");
			btnFlowPay.setBackgroundResource(R.drawable.flow_pay_btn_clicked);
			btnFlowPay.setTextColor(ContextCompat.getColor(activity, R.color.white));
			btnPhonePay.setBackgroundResource(R.drawable.phone_pay_btn_nor);
			btnPhonePay.setTextColor(ContextCompat.getColor(activity, R.color.ime_text_color0));
			tvFlowPayHint.setVisibility(View.VISIBLE);
			tvPhoneAddHint.setVisibility(View.GONE);
			isPhonePay = false;
			etPhoneNo.setText(initialPhoneNo);
			rechargeItems.clear();
			loadHistory("flowPayHistoryNo");
			setupHistoryAdapter(etPhoneNo);
		} else {
			// Airtime mode prefills the passed number, or else the account's own number, and
			// either one starts a lookup through the watcher; with neither, the field just takes
			// focus.
			if (!ObjectUtils.isEmpty(initialPhoneNo)) {
				etPhoneNo.setText(initialPhoneNo);
			} else if (!ObjectUtils.isEmpty(application.constants.phoneNumber)) {
				etPhoneNo.setText(application.constants.phoneNumber);
			} else {
				etPhoneNo.setFocusable(true);
				etPhoneNo.setFocusableInTouchMode(true);
				etPhoneNo.requestFocus();
			}

		}
	}

	@Override
	public void onSuccess(JsonObject response, String actionName) {
		if ("getPhoneInfo".equals(actionName)) { // 查询手机号充值
			// Results replace the previous list; with no CXLB the grid is emptied and shrunk, but
			// visibility and history change only when items arrived.
			rechargeItems.clear();
			JsonArray cxlb = response.getArray("CXLB");
			int n = cxlb == null ? 0 : cxlb.size();
			for (int i = 0; i < n; i++) {
				AccountInfo value = new AccountInfo(AccountInfo.KIND_FIRST,
						cxlb.getObject(i));
				rechargeItems.add(value);
			}
			rechargeAdapter.notifyDataSetChanged();
			adjustGridHeight(rechargeItems.size());
			if (!rechargeItems.isEmpty()) {
				gvRechargeInfo.setVisibility(View.VISIBLE);
				String operator = response.getString("SJYYS");
				String location = response.getString("SJGS");
				if (!ObjectUtils.isEmpty(operator) || !ObjectUtils.isEmpty(location)) {
					tvPhoneAddHint.setVisibility(View.VISIBLE);
					tvPhoneAddHint.setText(location + AppConstants.getOperatorName(operator));
				}
				// Only numbers that returned plans are remembered.
				saveHistory("phonePayHistoryNo", etPhoneNo.getText().toString()
						.replace(" ", ""));

			}
		} else if ("getRechargeTelcheck".equals(actionName)) {
			rechargeItems.clear();
			JsonArray cxlb = response.getArray("CXLB");
			// An empty data-plan result clears the grid contents and returns before carrier is
			// overwritten, so the carrier from an earlier lookup remains.
			if (cxlb == null || cxlb.size() <= 0) {
				rechargeAdapter.notifyDataSetChanged();
				return;
			}
			carrier = response.getString("SJYYS");

			String location = response.getString("SJGS");
			if (!ObjectUtils.isEmpty(carrier) || !ObjectUtils.isEmpty(location)) {
				tvPhoneAddHint.setVisibility(View.VISIBLE);
				tvPhoneAddHint.setText(location + AppConstants.getOperatorName(carrier));
			}
			for (int i = 0; i < cxlb.size(); i++) {
				JsonObject object = cxlb.getObject(i);
				AccountInfo value = new AccountInfo(AccountInfo.KIND_SECOND, object);
				rechargeItems.add(value);
			}
			rechargeAdapter.notifyDataSetChanged();
			adjustGridHeight(rechargeItems.size());
			if (!rechargeItems.isEmpty()) {
				gvRechargeInfo.setVisibility(View.VISIBLE);
				saveHistory("flowPayHistoryNo", etPhoneNo.getText().toString()
						.replace(" ", ""));
			}

		} else if ("createOrder".equals(actionName)) {
			// 刷新账单，提供给账单界面使用
			BillCountActivity.needRefresh = true;

			// DDBH is the order number passed on to the payment screen. It goes together with the
			// business kind (0103 airtime, 0104 data) and the same amount rule used when the order
			// was built.
			String ddbh = response.getString("DDBH");
			if (AccountInfo.KIND_FIRST == selectedItem.getKind()) {
				PayCombinationActivity.startPayForResult(activity, "2", ddbh, "01",
						"0103", selectedItem.getExpectedAmount(), sysId,
						response.getString("SPBH"), payRequestCode);
			} else {
				PayCombinationActivity.startPayForResult(activity, "2", ddbh, "01",
						"0104", selectedItem.getParsedAmount(), sysId,
						response.getString("SPBH"), payRequestCode);
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String actionName) {
		// A failed lookup hides the grid and disables commit only if the mode has not changed
		// since the request; every failure, an order failure included, shows the server message.
		if ("getPhoneInfo".equals(actionName) && isPhonePay) {
			btnCommit.setEnabled(false);
			gvRechargeInfo.setVisibility(View.GONE);
		} else if ("getRechargeTelcheck".equals(actionName) && !isPhonePay) {
			btnCommit.setEnabled(false);
			gvRechargeInfo.setVisibility(View.GONE);
		}
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String actionName) {
		// Disables commit only for a lookup matching the current mode, then shows the cancel
		// string.
		if ("getPhoneInfo".equals(actionName) && isPhonePay) {
			btnCommit.setEnabled(false);
		} else if ("getRechargeTelcheck".equals(actionName) && !isPhonePay) {
			btnCommit.setEnabled(false);
		}
		showLongToast(getString(R.string.cancel));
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Both requests below need result data, so non-OK or empty results are dropped.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {

		// 10003 is the request code used for the contacts picker in onClick.
		case 10003:
			SortModel s = (SortModel) data
					.getSerializableExtra("contactPersonData");
			if (s == null) {
				return;
			}
			String mobile = etPhoneNo.getText().toString().replace(" ", "");

			// Only a different number is written back, since setText would rerun the lookup
			// through the text watcher.
			String phoneNo = PhoneUtil.normalizePhone(s.getPhone());
			if (!mobile.equals(phoneNo)) {
				etPhoneNo.setText(phoneNo);
			}

			break;

		// The status screen opens only when the payment screen reports code 0000; any other code
		// leaves this screen showing.
		case 1001:
			Bundle bundle = new Bundle();
			if (AccountInfo.KIND_FIRST == selectedItem.getKind()) {
				bundle.putString("type", "10004"); // 手机充值
				bundle.putString("amount", selectedItem.getExpectedAmount() + "");
			} else {
				bundle.putString("type", "10006"); // 手机流量充值
				bundle.putString("amount", selectedItem.getParsedAmount() + "");
			}
			String state = data.getStringExtra("code");
			if ("0000".equals(state)) {
				bundle.putString("state", "1");
				startActivity4(StateActivity.class, bundle, true);
			}

			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_phoneno: // 充值手机号码
			etPhoneNo.setFocusable(true);
			etPhoneNo.setFocusableInTouchMode(true);
			etPhoneNo.requestFocus();
			break;
		case R.id.recharge_img: // 通讯录
			Intent intent = new Intent(this, ContactPersonActivity.class);
			startActivityForResult(intent, 10003);
			break;
		case R.id.recharge_commit_btn: // 提交
			String phoneNo = etPhoneNo.getText().toString().replace(" ", "");
			// Spaces are stripped before the 11-digit check, so "138 0000 0000" passes.
			if (ObjectUtils.isEmpty(phoneNo) || phoneNo.length() != 11) {
				showShortToast("请输入11位手机号码");
				return;
			}
			// Without a token, login is started with this class as its target instead of creating
			// the order.
			if (ObjectUtils.isEmpty(application.constants.token)) {
				LoginActivity.startWithTarget(activity,
						PhoneRechargeActivity.class.getSimpleName(),
						PhoneRechargeActivity.class.getName());
			} else {
				createRechargeOrder();
			}
			break;
		case R.id.wv_click_area:
			// Tapping the hint area makes the number field unfocusable; a tap on the field itself
			// (recharge_phoneno) makes it focusable again.
			etPhoneNo.setFocusable(false);
			etPhoneNo.setFocusableInTouchMode(false);
			break;
		case R.id.iv_phonenum_clear:
			etPhoneNo.setText("");
			break;
		case R.id.btn_phone_pay: // 手机充值
			getTitlebarView().setTitle("手机充值");
			btnFlowPay.setBackgroundResource(R.drawable.flow_pay_btn_nor);
			btnFlowPay.setTextColor(getResources().getColor(R.color.ime_text_color0));
			btnPhonePay.setBackgroundResource(R.drawable.phone_pay_btn_clicked);
			btnPhonePay.setTextColor(getResources().getColor(R.color.white));
			tvFlowPayHint.setVisibility(View.GONE);
			tvPhoneAddHint.setVisibility(View.GONE);
			isPhonePay = true;
			// The account number is set only after isPhonePay changes, so the watcher looks it up
			// in the new mode; meanwhile the grid is emptied, shrunk and hidden, and commit is
			// disabled.
			etPhoneNo.setText(application.constants.phoneNumber);
			btnCommit.setEnabled(false);
			rechargeItems.clear();
			adjustGridHeight(rechargeItems.size());
			gvRechargeInfo.setVisibility(View.GONE);
			loadHistory("phonePayHistoryNo");
			setupHistoryAdapter(etPhoneNo);
			break;
		case R.id.btn_flow_pay: // 流量充值
			getTitlebarView().setTitle("流量充值");
			btnFlowPay.setBackgroundResource(R.drawable.flow_pay_btn_clicked);
			btnFlowPay.setTextColor(getResources().getColor(R.color.white));
			btnPhonePay.setBackgroundResource(R.drawable.phone_pay_btn_nor);
			btnPhonePay.setTextColor(getResources().getColor(R.color.ime_text_color0));
			tvFlowPayHint.setVisibility(View.VISIBLE);
			tvPhoneAddHint.setVisibility(View.GONE);
			isPhonePay = false;
			// Same reset as the airtime tab, with the flag cleared first so the data lookup runs
			// and the data history is loaded.
			etPhoneNo.setText(application.constants.phoneNumber);
			btnCommit.setEnabled(false);
			rechargeItems.clear();
			adjustGridHeight(rechargeItems.size());
			gvRechargeInfo.setVisibility(View.GONE);
			loadHistory("flowPayHistoryNo");
			setupHistoryAdapter(etPhoneNo);
			break;
		default:
			break;
		}
	}

	/**
	 * Threshold 0 lets the history show without typing; a new adapter is bound after each
	 * loadHistory because that method may replace the list object.
	 */
	private void setupHistoryAdapter(AutoCompleteTextView autoComplete) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_auto_complete, historyList);
		autoComplete.setAdapter(adapter);
		autoComplete.setThreshold(0);
	}

	/**
	 * Reads the comma-separated cache entry, which saveHistory keeps newest first; for example,
	 * "a,b,c,d" loads a, b, c. An empty cache returns without touching historyList, so the
	 * previous list stays.
	 */
	private void loadHistory(String key) {
		// get history string from the cache
		String history = CacheUtils.get(key);

		// return if empty
		if (ObjectUtils.isEmpty(history)) {
			return;
		}

		// split it (based on , )
		String values[] = history.split(",");
		int min = Math.min(values.length, maxHistoryCount);
		historyList = new ArrayList<String>();

		// get all the strings back
		for (int i = 0; i < min; i++) {
			historyList.add(values[i]);
		}
	}

	/**
	 * 保存历史记录
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            值
	 */
	private void saveHistory(String key, String value) {
		// The in-memory list gains the number at its end, while the cache entry below puts it
		// first.
		if (!historyList.contains(value)) {
			historyList.add(value);
		}

		// Every occurrence of the number is removed and it is then prepended: cache "a,b,c" with
		// value "b" becomes "a,c" and is stored as "b,a,c". The stored string is not trimmed here;
		// loadHistory caps what is read.
		String history = CacheUtils.get(key).replace(value + ',', "")
				.replace("," + value, "").replace(value, "");
		if (ObjectUtils.isEmpty(history)) {
			CacheUtils.put(key, value);
		} else {
			CacheUtils.put(key, value + "," + history);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items without the shelf flag cannot be picked, and tapping the already-selected item
		// does nothing.
		if (!rechargeItems.get(position).isShelfFlag() || rechargeItems.get(position).isSelected()) {
			return;
		}

		// Single selection: every item's flag is cleared before the tapped one is marked.
		for (AccountInfo s : rechargeItems) {
			s.setSelected(false);
		}

		selectedItem = rechargeItems.get(position);
		selectedItem.setSelected(true);
		rechargeAdapter.notifyDataSetChanged();
		// Commit is enabled only if the field also holds a complete 13-character number starting
		// with 1.
		if (etPhoneNo.getText() != null && etPhoneNo.getText().length() == formattedPhoneLength
				&& etPhoneNo.getText().toString().startsWith("1")) {
			btnCommit.setEnabled(true);
		}
	}
	
	

	/**
	 * Sizes the grid at three items per row: 30 plus 85 per row, plus 20 per gap between rows,
	 * then scaled. For example, 5 items give 2 rows (200), and floor(4/3) = 1 gap (20), so 220
	 * before scaling; 0 items give 30.
	 */
	private void adjustGridHeight(int count) {
		double row = Math.ceil(count / 3.0);
		int height = (int) (30 + row * 85);
		double gaps = count - 1 < 0 ? 0 : (count - 1) / 3.0;
		int gapHeight = (int) (Math.floor(gaps) * 20);

		ViewGroup.LayoutParams param = gvRechargeInfo.getLayoutParams();
		param.height = CommonUtils.scaleDimension(this, height + gapHeight);
		gvRechargeInfo.setLayoutParams(param);
	}
	
	/**
	 * Opens in airtime mode; the system id is only passed on to the payment screen.
	 */
	public static void start(Context context, String sysid) {
		Intent intent = new Intent(context, PhoneRechargeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sysid", sysid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
