/*
 * Shows asset totals taken from the AssetsInfo extra, and a paged transaction history in a
 * pull-to-refresh list. Pulling down resets the page counter to 1 and sends a request tagged with
 * the "up" direction; that response clears the records before adding the new ones. Pulling up
 * sends the current counter under the "down" tag, and that response appends. Each successful list
 * response advances the counter. The size of the response decides whether pulling up stays
 * enabled. Clicking the bank balance opens the bank-detail screen with the loaded asset values.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.TransDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.XLBTransDetailItem;
import com.evvinia.tonglianqianbao.adapter.bean.AssetsInfo;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.Mode;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.OnRefreshListener2;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 薪利宝资产信息及交易记录
 */
public class XLBFinanceInfoActivity extends BaseActivity implements OnClickListener, ApiCallback {

	private AipApplication app;
	private TextView totalMoneyText;// 资产总额
	private TextView jjfeText;// 基金份额
	private TextView bankAccountText;// 银行账户余额

	private PullToRefreshListView historyList;// 交易记录
	private TransDetailAdapter historyAdapter;
	private LinearLayout noHistoryLayout;// 没有交易历史

	private AssetsInfo assetsInfo;

	private List<XLBTransDetailItem> records = new ArrayList<XLBTransDetailItem>();
	/**
	 * Sent as MYTS with every list request, and compared with the response size to decide whether
	 * another page may exist.
	 */
	private Long pageSize = 50L;
	/**
	 * Keyed by list type, though only TYPE_ALL is used. The value is sent as QSTS and goes up by
	 * one after each successful list response: it starts at 1, becomes 2 after the first page, and
	 * a pull-up then sends 2.
	 */
	private Map<String, Long> pageCounters = new HashMap<String, Long>();
	private final String TYPE_ALL = "all";
	private final String DIRECTION_UP = "up";
	private final String DIRECTION_DOWN = "down";
	
	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_xzb_finance_info, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle("薪利宝");
		app = (AipApplication) getApplication();
		totalMoneyText = findViewById(R.id.tv_total_money);
		jjfeText = findViewById(R.id.tv_jjfe);
		bankAccountText = findViewById(R.id.tv_shyhzh);

		historyList = findViewById(R.id.prlv_fund_history);
		// The pull indicator is hidden.
		historyList.setShowIndicator(false);
		noHistoryLayout = findViewById(R.id.rl_no_history);
		bankAccountText.setOnClickListener(this);

		// 显示历史存取款动作
		historyList.setVisibility(View.GONE);
		// The adapter is given this same records list, so changes to records appear after
		// notifyDataSetChanged.
		historyAdapter = new TransDetailAdapter(this, records);
		historyList.setAdapter(historyAdapter);

		historyList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter is reset before the request because that request reads it for QSTS.
				pageCounters.put(TYPE_ALL, 1L);
				requestTradeList(TYPE_ALL, DIRECTION_UP, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current counter is sent as QSTS, and the response is appended under the
				// "down" tag.
				requestTradeList(TYPE_ALL, DIRECTION_DOWN, false);
			}
		});
		// The counter must exist before the first request, because requestTradeList unboxes it.
		pageCounters.put(TYPE_ALL, 1L);
		requestTradeList(TYPE_ALL, DIRECTION_UP, true);
		
		// The totals come only from the intent extra; no request is made for them here.
		showAssetsInfo();
	}

	@Override
	public void onSuccess(JsonObject response, String tag) {
		// These tags must match the requestTag string built in requestTradeList from type and direction.
		if (("getTradeList_" + TYPE_ALL + "_" + DIRECTION_UP).equals(tag)
				|| ("getTradeList_" + TYPE_ALL + "_" + DIRECTION_DOWN).equals(tag)) {
			// 全部记录
			historyList.onRefreshComplete();
			// Only the "up" response clears the records, so a pull-up response is added after the
			// ones already shown.
			if (("getTradeList_" + TYPE_ALL + "_" + DIRECTION_UP).equals(tag)) {
				records.clear();
			}
			JsonArray dataList = response.getJsonArray("TXN");
			// A missing or empty TXN array leaves the current records in place. The no-history
			// view replaces the list only when nothing is left to show.
			if (dataList != null && dataList.length() > 0) {
				int count = dataList.length();
				for (int i = 0; i < count; i++) {
					JsonObject dataMap = dataList.getJsonObject(i);
					XLBTransDetailItem item = new XLBTransDetailItem(dataMap);
					records.add(item);
				}
				historyList.setVisibility(View.VISIBLE);
				noHistoryLayout.setVisibility(View.GONE);
			} else if (records.isEmpty()) {
				// An empty response with no records left to show hides the list and shows the
				// no-history view.
				noHistoryLayout.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.GONE);
			}
			// A full page keeps pulling up enabled; a shorter one leaves only pull-down. With a
			// page size of 50, a response of 50 gives BOTH and a response of 30 gives
			// PULL_FROM_START.
			if (dataList != null && dataList.length() >= pageSize) {
				historyList.setMode(Mode.BOTH);
			} else {
				historyList.setMode(Mode.PULL_FROM_START);
			}
			historyAdapter.notifyDataSetChanged();
			pageCounters.put(TYPE_ALL, pageCounters.get(TYPE_ALL) + 1);
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		// Ends the refresh animation so a failed request does not leave the list stuck in its
		// loading state.
		historyList.onRefreshComplete();
		ToastUtil.show(activity, response.getString("message"));
	}

	@Override
	public void onRequestStart() {
		showLoading();
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}

	@Override
	public void onClick(View v) {
		// Only bankAccountText has this listener. The click does nothing until showAssetsInfo has
		// loaded assetsInfo from the intent.
		if (!ObjectUtils.isEmpty(assetsInfo)) {
			XLBSHBankActivity.startActivity(activity, assetsInfo.getBankAccountNo(), assetsInfo.getBankBalance(),
					assetsInfo.getFundShare(), assetsInfo.getTotalAmount(), "");
		}
	}

	/**
	 * 启动薪利宝
	 * 
	 * @param activity
	 * @param assets
	 *            薪利宝信息
	 */
	public static void launch(Activity activity, AssetsInfo assets) {
		Intent intent = new Intent(activity, XLBFinanceInfoActivity.class);
		intent.putExtra("assets", assets);
		activity.startActivity(intent);
	}

	/**
	 * 交易列表
	 */
	private void requestTradeList(String type, String direction, boolean createDialog) {
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		// The start date and the CPCS value are fixed. The end date is today, in the compact
		// pattern.
		params.put("KSRQ", "20150101");
		params.put("JSRQ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
		params.put("CPCS", "201701010102");
		params.put("MYTS", pageSize);
		params.putInt("QSTS", pageCounters.get(type).intValue());
		// The tag is built from type and direction; onSuccess compares against these same strings.
		String requestTag = "getTradeList_" + type + "_" + direction;
		WalletApi.invokeR1007_0001_06(activity, params, new ActionResponseHandler(this, requestTag));
	}
	
	private void showAssetsInfo() {
		if (getIntent() != null) {
			Serializable serial = getIntent().getSerializableExtra("assets");
			// The instanceof test also rejects null. On return, the three amount views keep their
			// layout text and assetsInfo stays null.
			if (serial == null || !(serial instanceof AssetsInfo)) {
				return;
			}
			assetsInfo = (AssetsInfo) serial;
			totalMoneyText.setText(MoneyFormat.fenToYuan(assetsInfo.getTotalAmount() + ""));
			jjfeText.setText(MoneyFormat.fenToYuan(assetsInfo.getFundShare() + "")); // 基金份额
			bankAccountText.setText(MoneyFormat.fenToYuan(assetsInfo.getBankBalance() + ""));
		}
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}
}
