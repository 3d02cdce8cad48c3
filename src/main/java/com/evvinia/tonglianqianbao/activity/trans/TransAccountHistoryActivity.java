/*
 * Shows the transfer history between the user and one contact, either a wallet account or a bank
 * card, and lets the user send that contact a new transfer. Setup loads the first history page,
 * and each success reply starts the next request in turn: trade rule, then pay risk limits, then
 * authentication. Each reply reaches onSuccess, onFailure or onResponse under the action string
 * given to its ActionResponseHandler. The confirm button checks the amount against the limits,
 * picks a payment account, creates an order and hands it to PayController. Every payment result
 * reloads the history from page one.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.TradingParticularsDetailActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.TransAccountHistoryAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.adapter.bean.AdapterTransHistoryVo;
import com.evvinia.tonglianqianbao.adapter.bean.TransferOrder;
import com.evvinia.tonglianqianbao.constant.AccountLimits;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MaskUtil;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 历史记录（转账——支出）
 *
 */
public class TransAccountHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

	/**
	 * 转账历史记录适配器
	 */
	private TransAccountHistoryAdapter adapter;

	/**
	 * 输入法管理器
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * 当前选中的支付账户
	 */
	private AccountsInfoVo selectedAccount;
	
	/**
	 * 上次使用的支付账户在accountMap中的key
	 */
	private long selectedAccountId = 0L;

	/**
	 * 滑动列表
	 */
	private PullToRefreshListView listView;

	/**
	 * 转账页面传过来的对象
	 */
	private AdapterTransHistoryVo transHistoryVo;

	/**
	 * 转账金额输入框
	 */
	private EditText amountInput;

	/**
	 * 备注输入框
	 */
	private EditText remarkInput;

	/**
	 * 添加备注
	 */
	private TextView addRemarkView;

	/**
	 * 备注输入区域
	 */
	private RelativeLayout remarkLayout;

	/**
	 * 转账按钮
	 */
	private Button confirmButton;

	/**
	 * Supplies the shared constants used here: user id, merchant id, portrait URL and the
	 * needsRefresh flag.
	 */
	private AipApplication app;

	/**
	 * 认证信息
	 */
	private AccountStatus authInfo = null;

	/**
	 * 列表加载更多——个数
	 */
	private final Long pageSize = 4L;

	/**
	 * The adapter is built on this same list, so it is only ever changed in place (clear, add,
	 * addAll) and then followed by notifyDataSetChanged; replacing the reference would detach it
	 * from the adapter.
	 */
	private List<TransferOrder> orderList = new ArrayList<TransferOrder>();

	/**
	 * 输入框金额
	 */
	private Long amount = 0L;

	/**
	 * 输入框备注内容
	 */
	private String remark = "";

	/**
	 * 当前页数
	 */
	private int pageIndex;

	/**
	 * 当前订单号
	 */
	private String orderNo = "";

	/**
	 * 所有账户
	 */
	private Map<Long, AccountsInfoVo> accountMap = new LinkedHashMap<Long, AccountsInfoVo>();

	/**
	 * 是否有银行卡列表
	 */
	private boolean hasBankCards = false;

	private int spareInt;

	/**
	 * 交易记录总条数
	 */
	private long totalCount = 0;

	/**
	 * 第一次查询最后一条日期
	 */
	private String lastDateFirst = "";

	/**
	 * 第二次查询时最后一条日期
	 */
	private String lastDateSecond = "";

	/**
	 * 第三次查询时最后一条日期
	 */
	private String lastDateThird = "";

	/**
	 * 支付账户风险控制信息
	 */
	private AccountLimits riskLimitInfo;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_trans_account_history, 3);
	}

	/**
	 * Exits early when there is no intent; the contact extra under "data" is then read and used
	 * everywhere else without its own check.
	 */
	@Override
	public void setUpViews() {
		Intent intent = getIntent();
		if (intent == null) {
			showToast("获取数据为空");
			finish();
			return;
		}

		app = (AipApplication) getApplication();
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		transHistoryVo = (AdapterTransHistoryVo) intent.getSerializableExtra("data");

		listView = findViewById(R.id.lv_trans_history_list);
		listView.setShowIndicator(false);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(refreshListener);

		confirmButton = findViewById(R.id.btn_trans_true);
		confirmButton.setOnClickListener(this);
		// Stays disabled until amountWatcher sees at least one character in the amount field.
		confirmButton.setEnabled(false);

		amountInput = findViewById(R.id.et_trans_amount);
		// The amount is typed in yuan and later turned into the stored amount with
		// MoneyFormat.yuanToFen.
		amountInput.setFilters(new InputFilter[] { MoneyFormat.decimalDigitsFilter(2) });
		amountInput.addTextChangedListener(amountWatcher);
		addRemarkView = findViewById(R.id.tv_add_remark);
		remarkInput = findViewById(R.id.et_trans_remark);
		remarkLayout = findViewById(R.id.rl_input_remark);

		addRemarkView.setOnClickListener(this);

//根据转账联系人的类型（账户/银行卡）显示其信息。账户：姓名和phone、银行卡：姓名、银行卡名称、尾号
		getTitlebarView().getTitleView().setTextSize(14);
		getTitlebarView().getTitleView().setGravity(Gravity.CENTER_HORIZONTAL);
		String title = "";
		// Contact type 1 shows the masked phone, with the name on the line above when it is not
		// empty. Type 2 shows the masked name, the bank name and the card number with spaces
		// removed. Any other type leaves the title empty.
		if (transHistoryVo.getContactType() == 1) {
			title = ObjectUtils.isEmpty(transHistoryVo.getUserName()) ? PhoneUtil.maskPhone(transHistoryVo.getPhone()): transHistoryVo.getUserName() + "\n" + PhoneUtil.maskPhone(transHistoryVo.getPhone());
		} else if (transHistoryVo.getContactType() == 2) {
			title = MaskUtil.maskAllButLast(transHistoryVo.getUserName()) + "\n" + transHistoryVo.getBankName() + " 尾号"+ CardNumberFormatter.removeSpaces(transHistoryVo.getAccountNo());
		}
		getTitlebarView().setTitle(title);
		
//获取上次选择的账户
		if (transHistoryVo.getContactType() == 1) {
			// Each contact type has its own cache key, and payListener.onSuccess writes to the
			// same keys, so the account of the last successful payment of that type is tried first
			// by findAvailableAccount.
			selectedAccountId = CacheUtils.getLong("historyTransToAccount");
		} else {
			selectedAccountId = CacheUtils.getLong("historyTransToBankcard");
		}

//MARK 数据填入一、创建adapter listView：设置adapter，显示交易记录。
		adapter = new TransAccountHistoryAdapter(activity, app.constants.userId, orderList);
		// Right-hand avatar is the current user's portrait and left-hand avatar is the contact's,
		// so the adapter can draw both sides of the conversation.
		adapter.setRightAvatarUrl(app.constants.portraitUrl);
		adapter.setLeftAvatarUrl(transHistoryVo.getHeadImgUrl());
		listView.setAdapter(adapter);
		
//MARK 数据填入二、查询交易记录
		showLoadingDialog();
		// The first page uses action "queryTransferOrder". Only that action's success branch
		// continues the setup chain into requestTradeRule.
		pageIndex = 1;
		requestTransferOrder("queryTransferOrder");
		((ListView) listView.getRefreshableView()).setSelection(adapter.getCount() -1);
	}
	
//MARK 查询过程一、请求交易规则：支付账户（零钱/银行卡）
	private void requestTradeRule() {
		// Business type is "30" for a wallet-account contact and "31" otherwise. The same mapping
		// is used for the risk query, both order requests and SelectPayAccountActivity. The reply,
		// under "getTradeRule", fills accountMap.
		JsonObject reqParam = new JsonObject();
		reqParam.put("YHBH", app.constants.userId);
		reqParam.put("YWLX", transHistoryVo.getContactType() == 1 ? "30" : "31");
		reqParam.put("YWZL", "");
		reqParam.put("DDLX", "3");
		reqParam.put("SHBH", app.constants.merchantId);
		WalletApi.invokeR1006_0004_05(activity, reqParam, new ActionResponseHandler(this, "getTradeRule"));
	}

	/**
	 * 获取支付风控信息
	 */
	private void requestPayRiskInfo() {
		// The reply, under "getPayRiskinfo", becomes riskLimitInfo, which later sets the amount
		// hint and the checks on the confirm button.
		JsonObject reqParam = new JsonObject();
		reqParam.put("YHBH", app.constants.userId);
		reqParam.put("YWLX", transHistoryVo.getContactType() == 1 ? "30" : "31");
		reqParam.put("YWZL", "");
		reqParam.put("ZFFS", "2000101");
		reqParam.put("DDLX", "3");
		WalletApi.invokeR1006_0005_01(activity, reqParam, new ActionResponseHandler(this, "getPayRiskinfo"));
	}

//查询认证信息
	private void requestAuthenticationQuery() {
		// The reply, under "authenticationQuery", fills authInfo, which findAvailableAccount needs
		// before any transfer can pick a balance account.
		JsonObject reqParam = new JsonObject();
		reqParam.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0001_08(activity, reqParam, new ActionResponseHandler(this, "authenticationQuery"));
	}

//MARK 查询过程二、查询交易记录：传入 页面 页数 和查询人的信息
	private void requestTransferOrder(String action) {
		// Asks for page pageIndex with pageSize (4) records. The action names the reply branch:
		// "queryTransferOrder" for the first load, "queryTransferOrderSecond" to reload page one,
		// and "queryTransferOrderThird" to prepend the next older page.
		JsonObject reqParam = new JsonObject();
		reqParam.put("YHBH", app.constants.userId);
		reqParam.putInt("DQYM", pageIndex);
		reqParam.put("MYTS", pageSize);
		reqParam.put("DFBH", transHistoryVo.getId());
		reqParam.put("DFKH", transHistoryVo.getAccountNo());

		WalletApi.invokeR1006_0005_12(activity, reqParam, new ActionResponseHandler(this, action));
	}

	/**
	 * Order for a wallet-account contact. amount holds the converted value set by onClick. The
	 * "createOrderAccount" reply stores DDBH in orderNo and calls startPay.
	 */
	private void createAccountOrder() {
		JsonObject reqParam = new JsonObject();

		reqParam.put("YHBH", app.constants.userId);// 用户编号
		reqParam.put("YWLX", transHistoryVo.getContactType() == 1 ? "30" : "31");// 业务类型
		reqParam.put("DDLX", "3");// 订单类型
		reqParam.put("DDJE", amount);// 订单金额
		reqParam.put("DFHY", transHistoryVo.getId());// 对方会员
		reqParam.put("JYBZ", remark);// 交易备注

		WalletApi.invokeR1006_0004_02(activity, reqParam, new ActionResponseHandler(this, "createOrderAccount"));
	}

	/**
	 * 创建银行卡的订单
	 */
	private void createCardOrder() {
		// Card variant of the order request. Besides the common fields it sends the card number,
		// bank code, holder name and bank name. It runs only from the getServerTime branch, once
		// the time-of-day check passes.
		JsonObject reqParam = new JsonObject();

		reqParam.put("YHBH", app.constants.userId);// 用户编号
		reqParam.put("YWLX", transHistoryVo.getContactType() == 1 ? "30" : "31");// 业务类型
		reqParam.put("DDLX", "3");// 订单类型
		reqParam.put("DDJE", amount);// 订单金额
		reqParam.put("YHKH", transHistoryVo.getAccountNo());
		reqParam.put("YHDM", transHistoryVo.getBankCode());
		reqParam.put("KHMC", transHistoryVo.getUserName());
		reqParam.put("YHMC", transHistoryVo.getBankName());
		reqParam.put("JYBZ", remark);

		WalletApi.invokeR1006_0004_02(activity, reqParam, new ActionResponseHandler(this, "createOrderCard"));
	}

	/**
	 * 获取服务器时间
	 */
	private void requestServerTime() {
		// The reply, "getServerTime", carries HTSJ, which decides whether a card transfer may go
		// ahead.
		JsonObject reqParam = new JsonObject();
		WalletApi.queryServerTime(activity, reqParam, new ActionResponseHandler(this, "getServerTime"));
	}

	/**
	 * 开始支付
	 */
	private void startPay() {

		// 支付参数
		JsonObject payParams = new JsonObject();
		String accountName = "";
		// Type 1 pays from balance with YEJE. Any other type pays by card with its number,
		// contract number and YHJE. The card label adds the spaced-free card number in brackets.
		if (selectedAccount.getaType() == 1) {
			payParams.put("YEJE", amount);

			accountName = selectedAccount.getLable();
		} else {
			payParams.put("YHKH", selectedAccount.getAccountNo());
			payParams.put("TLXY", selectedAccount.getContractNo());
			payParams.put("YHJE", amount);
			accountName = selectedAccount.getLable() + " (" + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo()) + ")";
		}

		// A new controller is made for each payment. Its result goes to payListener, and a request
		// to change the account goes to selectAccountListener.
		PayController payController = new PayController(this);
		payController.setResultListener(payListener);
		payController.setReplaceListener(selectAccountListener);
		payController.startPayment(orderNo, amount, 0L, "", payParams, accountName);
	}
	//MARK 支付结果监听
	/**
	 * 支付结果监听器
	 */
	private PayController.PayResultListener payListener = new PayController.PayResultListener() {
		@Override
		public void onSuccess(String respCode, String respMsg) {
			amountInput.setText("");
			remarkInput.setText("");
			if (transHistoryVo.getContactType() == 1) {
				CacheUtils.put("historyTransToAccount",selectedAccount.getId());
			} else {
				CacheUtils.put("historyTransToBankcard",selectedAccount.getId());
			}
			
			showLoadingDialog();
			pageIndex = 1;
			// The date trackers must be cleared before a reload. A leftover value equal to the
			// first record's time would stop that record from getting its time header.
			lastDateFirst = "";
			lastDateSecond = "";
			lastDateThird = "";
			requestTransferOrder("queryTransferOrderSecond");
			// Signals through the shared constants that other screens should reload their data
			// after a completed transfer.
			app.constants.needsRefresh = true;
		}

		@Override
		public void onFailure(String respCode, String respMsg) {
			new CustomDialog(activity).showSingleButton("", null, respMsg, "返回", null);
			pageIndex = 1;
			lastDateFirst = "";
			lastDateSecond = "";
			lastDateThird = "";
			requestTransferOrder("queryTransferOrderSecond");
		}
	};
	
	//MARK 切换支付方式监听
	private PayController.ReplaceListener selectAccountListener = new PayController.ReplaceListener() {
		@Override
		public void onReplace() {
			if (transHistoryVo.getContactType() == 1) {
				SelectPayAccountActivity.launch(activity, "30", "", selectedAccount.getId());
			} else {
				SelectPayAccountActivity.launch(activity, "31", "", selectedAccount.getId());
			}
		}
	};

//MARK 网络请求回调等
	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
	}

	@Override
	public void onSuccess(JsonObject response, String stateCode) {
		if ("queryTransferOrder".equals(stateCode)) {  //交易记录
			orderList.clear();
			JsonArray jsonArray = response.getJsonArray("ZZJLLB");
			totalCount = response.getLong("JLZTS");

			if (jsonArray != null) {
				// Walks the server array from its last element to its first, so the list holds
				// records in reverse server order. A record is checked only when its time differs
				// from the one just before it. Example: times A, A, B give true, false, true, so
				// the adapter can mark where a new time begins.
				for (int i = jsonArray.length() - 1; i >= 0; i--) {// 循环得出数据
					JsonObject jo = jsonArray.getJsonObject(i);

					TransferOrder order = new TransferOrder(jo);

					if (!lastDateFirst.equals(order.getTransferTime())) {
						lastDateFirst = order.getTransferTime();
						order.setChecked(true);
					} else {
						order.setChecked(false);
					}

					orderList.add(order);
				}
				adapter.notifyDataSetChanged();
			}

			((ListView) listView.getRefreshableView()).setSelection(adapter.getCount() - 1);

			// Once orderList holds as many records as JLZTS reports, only the pull-from-start
			// gesture stays enabled. Otherwise both directions are enabled.
			if (orderList.size() >= totalCount) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				// Example: JLZTS 10 with 4 loaded gives BOTH, so a pull at the other end can fetch
				// page 2. With 10 of 10 loaded, only the refresh pull remains.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			requestTradeRule();
		} else if ("getTradeRule".equals(stateCode)) { //查询支付账户(零钱/银行卡等)
			
			//检索零钱和绑卡信息
			JsonObject accountInfo = response.getJsonObject("ZHXX");

			// Cards are put in first and the cash entry last. The LinkedHashMap keeps that order,
			// and it is the fallback order in findAvailableAccount. hasBankCards turns true only
			// when at least one card is present.
			if (!ObjectUtils.isEmpty(accountInfo)) {
				JsonArray bandCardJsonArray = accountInfo.getJsonArray("BANKCARD");// 绑卡列表的信息

				if (bandCardJsonArray != null && bandCardJsonArray.length() > 0) {
					hasBankCards = true;
					for (int i = 0; i < bandCardJsonArray.length(); i++) {
						JsonObject bcJsonObject = bandCardJsonArray.getJsonObject(i);
						AccountsInfoVo accountsInfoVo = new AccountsInfoVo(0, bcJsonObject.getString("YHMC"));
						accountsInfoVo.setBankcard(bcJsonObject);
						accountMap.put(accountsInfoVo.getId(), accountsInfoVo);
					}
				}

				JsonObject cashJsonObject = accountInfo.getJsonObject("CASH");// 零钱
				AccountsInfoVo accountsInfoVo = new AccountsInfoVo(0, getResources().getString(R.string.aip_cash_hint));
				accountsInfoVo.setCash(cashJsonObject);
				accountMap.put(accountsInfoVo.getId(), accountsInfoVo);
			}
			requestPayRiskInfo();
		} else if ("getPayRiskinfo".equals(stateCode)) {    //支付控制要素:支付风险的查询
			riskLimitInfo = new AccountLimits(response);
			// A pledge limit of -1 means no single-transaction limit. Any other value is converted
			// with fenToYuan into the formatted hint.
			if(riskLimitInfo.getPledgeLimit().longValue() == -1L){
				amountInput.setHint("请输入金额，单笔无限额");
			}else{
				String inputHint = getResources().getString(R.string.trans_history_input_hint);
				amountInput.setHint(String.format(inputHint,  MoneyFormat.fenToYuan(riskLimitInfo.getPledgeLimit() + "")));
			}
			requestAuthenticationQuery();
		} else if ("authenticationQuery".equals(stateCode)) {
			dismissLoadingDialog();
			authInfo = new AccountStatus(response);
			//检查转账限制
			if(hasBankCards==false && authInfo.getQueueLimit() < 3L){
				showAuthenticationDialog();
			}
		} else if ("createOrderAccount".equals(stateCode)) {
			dismissLoadingDialog();
			// Stores the server's order number so startPay can pay this order. A later account
			// change from the picker reuses it.
			orderNo = response.getString("DDBH");
			startPay();
		} else if ("createOrderCard".equals(stateCode)) {
			dismissLoadingDialog();
			orderNo = response.getString("DDBH");
			startPay();
		}else if("queryTransferOrderSecond".equals(stateCode)){
			dismissLoadingDialog();
    		listView.onRefreshComplete();
    		orderList.clear();
    		JsonArray jsonArray =  response.getJsonArray("ZZJLLB");
			totalCount = response.getLong("JLZTS");
			
			if (jsonArray != null) {
				for (int i = jsonArray.length() - 1; i >= 0; i--) {// 循环得出数据
					final JsonObject jo = jsonArray.getJsonObject(i);

					TransferOrder order = new TransferOrder(jo);

					if (!lastDateSecond.equals(order.getTransferTime())) {
						lastDateSecond = order.getTransferTime();
						order.setChecked(true);
					} else {
						order.setChecked(false);
					}
					orderList.add(order);
				}
				adapter.notifyDataSetChanged();
			}
			
			((ListView) listView.getRefreshableView()).setSelection(adapter
					.getCount() - 1);
			
			if(orderList.size() >= totalCount){
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else if ("queryTransferOrderThird".equals(stateCode)) {
			dismissLoadingDialog();
			listView.onRefreshComplete();
			// Older page from a pull: new records go first and the existing list is appended after
			// them. Example: current [c, d] plus a page giving [a, b] becomes [a, b, c, d].
			// totalCount is not re-read here.
			List<TransferOrder> list = new ArrayList<>();
			JsonArray jsonArray =  response.getJsonArray("ZZJLLB");
			if (jsonArray != null) {
				for (int i = jsonArray.length() - 1; i >= 0; i--) {// 循环得出数据
					final JsonObject jo = jsonArray.getJsonObject(i);
					
					TransferOrder order = new TransferOrder(jo);
					
					if (!lastDateThird.equals(order.getTransferTime())) {
						lastDateThird = order.getTransferTime();
						order.setChecked(true);
					} else {
						order.setChecked(false);
					}
					list.add(order);
				}
				list.addAll(orderList);
				orderList.clear();
				orderList.addAll(list);
				adapter.notifyDataSetChanged();
			}

			if (orderList.size() >= totalCount) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else if("getServerTime".equals(stateCode)){
			// The full server timestamp is formatted to HH:mm and parsed again, so only the time
			// of day is compared. The bounds are exclusive: 23:30 passes, while 23:31 or 6:59
			// shows the opening-hours dialog and creates no order.
			String serverTimeStr = response.getString("HTSJ");
			// 只取服务器时间的时分部分，判断是否在转账开放时间内
			Date newDate = DateTimeUtils.parseDate("HH:mm", DateTimeUtils.formatDate("HH:mm", DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, serverTimeStr)));
			Date startDate = DateTimeUtils.parseDate("HH:mm", "7:00");
			Date endDate = DateTimeUtils.parseDate("HH:mm", "23:30");
			
			if(newDate.before(startDate) || newDate.after(endDate)){
				dismissLoadingDialog();
				new CustomDialog(activity).showSingleButton("", "", "转账\n开放时间\n7:00-23:30", "知道了", new CustomDialog.SingleButtonListener() {
					@Override
					public void onOkListener() {
					}
				});
			}else{
				createCardOrder();
			}
		}
	}

	@Override
	public void onFailure(JsonObject errorResponse, String stateCode) {
		// A failed "queryTransferOrderThird" undoes the page increment from onPullUpToRefresh, so
		// the next pull asks for the same page again. Failures during setup show a dialog that
		// finishes the screen, and any other failure shows a message only.
		dismissLoadingDialog();
		listView.onRefreshComplete();
		if ("queryTransferOrderThird".equals(stateCode)) {
			pageIndex -= 1;
		}
		if ("queryTransferOrder".equals(stateCode) || "getTradeRule".equals(stateCode) || "getPayRiskinfo".equals(stateCode) || "queryCounterFree".equals(stateCode) || "authenticationQuery".equals(stateCode)) {
			new CustomDialog(activity).showSingleButton("", "", errorResponse.getString("message"), "确认", new CustomDialog.SingleButtonListener() {
				@Override
				public void onOkListener() {
					finish();
				}
			});
		} else {
			CustomDialog.showMessage(activity, errorResponse.getString("message"));
		}
	}

	@Override
	public void onResponse(String stateCode) {
		dismissLoadingDialog();
		listView.onRefreshComplete();
		if ("queryTransferOrderThird".equals(stateCode)) {
			pageIndex -= 1;
		}
		showShortToast(R.string.cancel);

		if ("getTradeRule".equals(stateCode)) {
			finish();
		}
	}

	/**
	 * 创建intent的跳转方法
	 * 
	 * @param context
	 *            传递的上下文的对象
	 * @param transHistoryVo
	 *            转账的历史记录对象
	 */
	public static void start(Context context, AdapterTransHistoryVo transHistoryVo) {
		// The "data" extra key must match the one read in setUpViews.
		Intent intent = new Intent(context, TransAccountHistoryActivity.class);
		intent.putExtra("data", transHistoryVo);
		context.startActivity(intent);
	}
	
//MARK  交互界面的事件处理：添加备注，点击转账，点击具体的交易记录
	@Override
	public void onClick(View extView) {
		switch (extView.getId()) {
			case R.id.tv_add_remark:
				addRemarkView.setVisibility(View.GONE);
				remarkLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_trans_true:
				//MARK 点击转账功能
				if(riskLimitInfo != null && riskLimitInfo.getAvailableCount().equals(0L)){
					showShortToast(R.string.risk_limit_num);
					return;
				}
				
				//隐藏虚拟键盘
				inputMethodManager.hideSoftInputFromWindow(extView.getWindowToken(), 0);
				if (ObjectUtils.isEmpty(amountInput.getText())) {
					showShortToast(R.string.trans_please_input_amount);
					return;
				}
				// Converted into the unit of the risk limits, which the hint shows through
				// fenToYuan.
				amount = Long.parseLong(MoneyFormat.yuanToFen(amountInput.getText().toString()));
				remark = remarkInput.getText().toString();
				
				// Needs authInfo from the setup chain, because balance accounts are checked
				// against its queue limit.
				selectedAccount = findAvailableAccount();
				if(selectedAccount==null){
					showShortToast(R.string.trans_please_not_enable_account);
					return;
				}
				
				//检查转账限制
				if(transHistoryVo.getContactType()==1){//转账到钱包用户
					// Wallet contacts are checked only against the per-transaction limit. Card
					// contacts are checked against the smaller of the available amount and that
					// limit, and only when neither is -1. Example: available 50000, limit 20000,
					// amount 30000 gives min 20000, so the transfer is refused.
					if(riskLimitInfo.getPledgeLimit().longValue() != -1L && amount > riskLimitInfo.getPledgeLimit()){
						showShortToast(R.string.risk_limit_money);
						return;
					}
				}else{//转账到银行卡
					if(riskLimitInfo.getAvailableAmount().longValue() != -1L && riskLimitInfo.getPledgeLimit().longValue() != -1L && amount > Math.min(riskLimitInfo.getAvailableAmount().longValue(), riskLimitInfo.getPledgeLimit().longValue())){
						showShortToast(R.string.risk_limit_money);
						return;
					}
				}
				
				//发起订单
				showLoadingDialog();
				// Wallet transfers create the order at once. Card transfers first fetch the server
				// time, and its branch creates the order only inside opening hours.
				if(transHistoryVo.getContactType() == 1){//转账到钱包用户
					createAccountOrder();
				}else{//转账到银行卡
					requestServerTime();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 查找可用的支付账户
	 * @return 可用的账户，没有则返回null
	 */
	private AccountsInfoVo findAvailableAccount() {
		//优先使用上次选择的账户
		AccountsInfoVo accountsInfoVo = accountMap.get(selectedAccountId);	
		if(accountsInfoVo!=null && accountsInfoVo.isAvailableState()){
			//余额足够且已高级认证的零钱账户
			if(accountsInfoVo.getaType() == 1 && accountsInfoVo.isExits() && accountsInfoVo.getAmount() >= amount && authInfo.getQueueLimit() >= 3L){
				return accountsInfoVo;

			//绑定的银行卡
			}else if(accountsInfoVo.getaType() == 4){
				return accountsInfoVo;
			}
		}
		
		for (Map.Entry<Long, AccountsInfoVo> entry : accountMap.entrySet()) {
			AccountsInfoVo candidate = entry.getValue();
			if(candidate.isAvailableState()){
				if(candidate.getaType() == 1 && candidate.isExits() && candidate.getAmount() >= amount && authInfo.getQueueLimit() >= 3L){
					return candidate;
				}else if(candidate.getaType() == 4){
					return candidate;
				}				
			}
		}
		
		return null;
	}

	/**
	 * 金额输入监听
	 */
	TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence extView, int start, int before, int count) {
			if (extView.length() > 0) {
				if (!remarkInput.isShown()) {
					addRemarkView.setVisibility(View.VISIBLE);
				}
				confirmButton.setEnabled(true);
			} else {
				addRemarkView.setVisibility(View.GONE);
				confirmButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence extView, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable extView) {
		}
	};

	/**
	 * 下拉刷新和滚动的监听
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> extView) {
			showLoadingDialog();
			pageIndex += 1;
			requestTransferOrder("queryTransferOrderThird");
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			showLoadingDialog();
			pageIndex  = 1;
			lastDateFirst = "";
			lastDateSecond = "";
			lastDateThird = "";
			requestTransferOrder("queryTransferOrderSecond");
		}
	};

	// 输入框点击和软键盘冲突时
	@Override
	public void onItemClick(AdapterView<?> parent, View extView, int position, long id) {
		// hideSoftInputFromWindow returns true when it closed the keyboard, so a tap that only
		// dismisses the keyboard opens nothing. The position is shifted down by one before it
		// indexes orderList, which assumes one row ahead of the records.
		boolean flag = inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
		if (!flag) {
			TransferOrder transferOrder = orderList.get(position - 1);
			if (transferOrder.getOrderNo() != null) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNo", transferOrder.getOrderNo());
				openActivity(TradingParticularsDetailActivity.class, bundle, false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is OK and carries data is taken as the picker's chosen account, and
		// payment restarts with the existing orderNo.
		if (resultCode == Activity.RESULT_OK && data != null) {
			selectedAccount = (AccountsInfoVo) data.getSerializableExtra("accountInfo");
			startPay();
		}
	}

	/**
	 * The right button opens the authentication screen and the left button closes this screen, so
	 * the dialog gives no path back to the transfer.
	 */
	private void showAuthenticationDialog() {
		String message = getResources().getString(R.string.transfer_authen_toast_title);
		new CustomDialog(activity).showDoubleButtonWithTitles("", "", message, "取消", "去认证", new CustomDialog.DoubleButtonListener() {

			@Override
			public void onRightBtnListener() {
				openActivity(MyAuthenticationRevisionActivity.class, true);
			}

			@Override
			public void onLeftBtnListener() {
				finish();
			}
		});
	}
}
