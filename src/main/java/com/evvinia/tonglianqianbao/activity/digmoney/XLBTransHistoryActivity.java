/*
 * Shows a cooperating-institution finance screen: header amounts from the PersonalAssetsVo passed
 * in the intent, and a paged transaction history fetched through WalletApi. Each request carries a
 * record offset (pageIndex) and page size, plus a response id that encodes type and direction. The
 * callbacks use that id to decide whether to replace or append. A pull-down resets the offset to 1
 * and replaces the list, while a pull-up advances the offset by one page and appends. If a pull-up
 * fails, the advance is undone. onRequestFinish then shows either the list or the empty layout,
 * depending on how many items are held.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.TransDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.XLBTransDetailItem;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史交易
 */
public class XLBTransHistoryActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	/********************************************************
	 * 变量定义
	 *******************************************************/
	private PersonalAssetsVo personalAssets;
	/**
	 * Cast application object; its constants.userId is sent as YHBH in every trade-list request.
	 */
	private AipApplication app;
	private TextView totalMoneyText;
	private TextView fundFeeText;
	private TextView boundAccountText;
	private LinearLayout noHistoryLayout;
	/**
	 * The same list object is handed to historyAdapter; onSuccess clears and appends to it in
	 * place, then notifies the adapter.
	 */
	private List<XLBTransDetailItem> transDetails = new ArrayList<XLBTransDetailItem>();
	private PullToRefreshListView historyList;
	private TransDetailAdapter historyAdapter;
	/** 每页条数 */
	private Long pageSize = 20L;
	/** 起始条数 */
	private Long pageIndex = 1L;
	/** 页数记录 */
	private Map<String, Long> pageCounters = new HashMap<String, Long>();
	/**
	 * These constants are joined into the response id, e.g. "getTradeList_" + "all" + "_" + "up"
	 * gives "getTradeList_all_up", which onSuccess and onFailure compare literally.
	 */
	private final String typeAll = "all";
	private final String directionUp = "up";
	private final String directionDown = "down";

	/********************************************************
	 * 生命周期
	 *******************************************************/
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_xzb_finance_info, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("合作机构理财");
		app = (AipApplication) getApplication();
		totalMoneyText = findViewById(R.id.tv_total_money);
		fundFeeText = findViewById(R.id.tv_jjfe);
		boundAccountText = findViewById(R.id.tv_shyhzh);
		historyList = findViewById(R.id.prlv_fund_history);// 历史交易
		historyList.setShowIndicator(false);
		noHistoryLayout = findViewById(R.id.rl_no_history);
		boundAccountText.setOnClickListener(this);
		// Hidden until a request finishes; onRequestFinish decides between the list and
		// noHistoryLayout.
		historyList.setVisibility(View.GONE);
		// 历史交易适配器
		historyAdapter = new TransDetailAdapter(this, transDetails);
		historyList.setAdapter(historyAdapter);
		historyList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restart from record 1 with direction up, so the matching success clears the list
				// before adding.
				pageCounters.put(typeAll, 1L);
				pageIndex = 1L;
				requestTradeList(typeAll, directionUp, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset counts records, not pages: starting at 1 with pageSize 20, pull-ups
				// request 21, then 41; onFailure subtracts pageSize again if the down request
				// fails.
				pageIndex = pageIndex + pageSize;
				requestTradeList(typeAll, directionDown, false);
			}
		});
		// Seeds the counter key so the get in onSuccess finds a value; the first load uses the up
		// direction and therefore replaces the list.
		pageCounters.put(typeAll, 1L);
		requestTradeList(typeAll, directionUp, true);
		initAssetsInfo();
	}

	@Override
	public void onClick(View v) {
		// Opens the bank screen only once initAssetsInfo has stored assets from the intent;
		// otherwise the click does nothing.
		if (!ObjectUtils.isEmpty(personalAssets))
			XLBSHBankActivity.startActivity(activity, personalAssets.getLCZH(), personalAssets.getZHYE(),
					personalAssets.getKYJJFE(), personalAssets.getKYYE(), personalAssets.getLCSH());
	}

	/**
	 * @param assets	个人行资产信息
	 */
	public static void start(Activity activity, PersonalAssetsVo assets) {
		Intent intent = new Intent(activity, XLBTransHistoryActivity.class);
		// Stored under "assets", the key initAssetsInfo reads back with getSerializableExtra.
		intent.putExtra("assets", assets);
		activity.startActivity(intent);
	}

	/********************************************************
	 * 业务处理
	 *******************************************************/
	private void initAssetsInfo() {
		if (getIntent().getExtras() != null) {
			Serializable data = getIntent().getSerializableExtra("assets");
			// A missing or differently typed extra leaves personalAssets null and the header texts
			// as the layout set them.
			if (data != null && data instanceof PersonalAssetsVo) {
				personalAssets = (PersonalAssetsVo) data;
				// Each amount is turned into a string by concatenation before
				// MoneyFormat.fenToYuan formats it.
				totalMoneyText.setText(MoneyFormat.fenToYuan(personalAssets.getKYYE() + ""));
				fundFeeText.setText(MoneyFormat.fenToYuan(personalAssets.getKYJJFE() + ""));
				boundAccountText.setText(MoneyFormat.fenToYuan(personalAssets.getZHYE() + ""));
			}
		}
	}

	/** 查询交易明细 */
	private void requestTradeList(String type, String directon, boolean isDismiss) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.put("YHBH", app.constants.userId);
		jsonObject.put("KSRQ", "20150101");
		// The end date is the fixed test date when the test flag is set, otherwise today in the
		// compact date pattern.
		String endDate = AppConstants.Environment2.IS_TEST ? "20171229" : DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN);
		jsonObject.put("JSRQ", endDate);		
		jsonObject.put("CPCS", "201701010102");
		jsonObject.put("MYTS", pageSize);
		// QSTS carries the record offset kept by the refresh listeners, MYTS the page size.
		jsonObject.put("QSTS", pageIndex);
		// The handler id built from type and direction is what routes the callbacks below.
		WalletApi.invokeR1007_0001_06(activity, jsonObject, new ActionResponseHandler(this, "getTradeList_" + type + "_"
				+ directon));
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		// Visibility follows the held list, not the last response, so a failed pull-up keeps
		// earlier items on screen.
		if (transDetails == null || transDetails.isEmpty()) {
			noHistoryLayout.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
		} else {
			noHistoryLayout.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
		}
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String responseId) {
		if ("getTradeList_all_up".equals(responseId) || "getTradeList_all_down".equals(responseId)) {// 交易明细
			historyList.onRefreshComplete();
			// Only the up direction replaces; down appends to the items already shown.
			if ("getTradeList_all_up".equals(responseId))
				transDetails.clear();

			JsonArray jsonArray = response.optJsonArray("TXN");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JsonObject jsonObject = jsonArray.optJsonObject(i);
					XLBTransDetailItem transDetailItem = new XLBTransDetailItem(jsonObject);
					transDetails.add(transDetailItem);
				}
			}
			// An empty page restricts the list to pull-down, stopping further pull-ups; any
			// non-empty page re-enables both, e.g. 20 items gives BOTH, a following empty page
			// gives PULL_FROM_START.
			if (jsonArray == null || jsonArray.length() == 0)
				historyList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				historyList.setMode(PullToRefreshBase.Mode.BOTH);
			historyAdapter.notifyDataSetChanged();
			// Pull-down resets this counter to 1; each successful trade-list response adds one.
			long pageCounter = pageCounters.get(typeAll);
			pageCounters.put(typeAll, pageCounter + 1L);
		}
	}

	@Override
	public void onFailure(JsonObject response, String responseId) {
		if ("getTradeList_all_up".equals(responseId) || "getTradeList_all_down".equals(responseId))
			historyList.onRefreshComplete();
		// Undo the pull-up advance so the next pull-up asks for the same offset again, e.g. 21
		// fails and falls back to 1.
		if ("getTradeList_all_down".equals(responseId))
			pageIndex = pageIndex - pageSize;
		// The response's message text is shown for any failing request, not only trade-list ones.
		CustomDialog.showMessage(activity, response.optString("message"));
	}

	@Override
	public void onResponse(String content) {
		// Shows the cancel string resource as a short toast.
		showShortToast(getString(R.string.cancel));
	}

}
