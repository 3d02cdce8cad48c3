/*
 * Shows a paged, pull-to-refresh list of either locked or in-transit amount records for one
 * product at one institution. The isBYB extra chooses which kind. setUpViews reads the extras,
 * sets the title and adapter, and loads page 1. Pulls reset or advance the shared pageNo and call
 * loadRecords, whose reply comes back through the ApiCallback methods. onSuccess fills the list
 * the adapter is bound to and turns pull-up on or off, while onRequestFinish swaps between the
 * list and the empty hint.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.BybLockRecordAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.TransactionDetail;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BYBLockRecordActivity extends BaseActivity implements
		ApiCallback {

	private TextView emptyHint; // 无数据提示
	private PullToRefreshListView recordList; // 明细列表
	private BybLockRecordAdapter adapter; // 数据适配器
	private List<TransactionDetail> records = new ArrayList<TransactionDetail>(); // 交易列表数据
	/**
	 * Shared by both pull directions and the callbacks: onSuccess clears the list only when it is
	 * 1, and onFailure steps it back after a failed next-page load.
	 */
	private int pageNo = 1; // 当前页码
	private int pageSize = 30; // 每页记录数
	private boolean inTransit = false; // 是否在途金额明细
	private String branchCode; // 机构编号
	private String productCode; // 产品代码
	private AipApplication app;
	/**
	 * Pull-down restarts at page 1 so the reply replaces the list; pull-up asks for the following
	 * page, which onSuccess appends. Pull-up is only available while onSuccess has left the mode
	 * at BOTH.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageNo = 1;
			loadRecords(pageNo);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageNo++;
			loadRecords(pageNo);
		}
	};

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_lock_record, 3);
	}

	@Override
	public void setUpViews() {
		// Without an intent there are no filters to query, so the screen closes before any view is
		// looked up.
		if (getIntent() == null) {
			finish();
		} else {
			app = (AipApplication) getApplication();
			recordList = findViewById(R.id.lv_record);
			emptyHint = findViewById(R.id.tv_no_trans_hint);

			recordList.setShowIndicator(false);
			recordList.setOnRefreshListener(refreshListener);

			// This flag drives the title, the adapter's display, the ZJLX type sent to the server
			// and the empty-state text.
			inTransit = getIntent().getBooleanExtra("isBYB", false);
			productCode = getIntent().getStringExtra("CPDM");
			branchCode = getIntent().getStringExtra("JGBH");

			if (inTransit) {
				getTitlebarView().setTitle("在途金额明细");
			} else {
				getTitlebarView().setTitle("锁定金额明细");
			}

			// The adapter holds the same records list instance that onSuccess clears and fills, so
			// notifyDataSetChanged is enough to refresh it.
			adapter = new BybLockRecordAdapter(activity, inTransit, records);
			recordList.setAdapter(adapter);
			loadRecords(pageNo);
		}
	}

	/**
	 * The parameter shadows the field, and callers pass the field's current value. ZJLX is 2 for
	 * in-transit and 1 for locked, and YEMA/MYTS ask for page pageNo of pageSize (30) rows.
	 */
	private void loadRecords(int pageNo) {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("JGBH", branchCode);
		json.put("CPDM", productCode);
		json.putInt("ZJLX", inTransit ? 2 : 1);
		json.putInt("YEMA", pageNo);
		json.putInt("MYTS", pageSize);

		// The handler routes the reply to this activity's ApiCallback methods, tagged with the
		// item code doGetLockRecord.
		WalletApi.invokeR1007_0001_40(activity, json,
				new ActionResponseHandler(this, "doGetLockRecord"));
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();

		// Visibility is decided from whatever records holds at this point, replacing the list with
		// a type-specific message when it is empty.
		if (records.isEmpty()) {
			recordList.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);

			if (inTransit) {
				emptyHint.setText("暂无在途金额记录");
			} else {
				emptyHint.setText("暂无锁定金额记录");
			}
		} else {
			recordList.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);
		}
	}

	/**
	 * 成功回调参数
	 */
	@Override
	public void onSuccess(JsonObject responseJson, String itemCode) {
		// Ends the pull animation first, so the list can be pulled again whatever the reply
		// contains.
		recordList.onRefreshComplete();

		// Page 1 replaces the old rows (initial load or pull-down); later pages are appended to
		// them.
		if (1 == pageNo) {
			records.clear();
		}

		JsonArray jsonArray = responseJson.optJsonArray("TXN");
		if (!ObjectUtils.isEmpty(jsonArray)) {
			for (int i = 0; i < jsonArray.length(); i++) {
				TransactionDetail data = new TransactionDetail(
						jsonArray.optJsonObject(i));
				records.add(data);
			}
		}

		// ZTS is the total row count. With ZTS 75 and 30 per page, pages 1 and 2 leave 30 and 60
		// rows, so pull-up stays on; page 3 reaches 75, so only pull-down remains.
		if (records.size() < responseJson.optInt("ZTS")) { // 是否可以加载更多
			recordList.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(JsonObject responseJson, String itemCode) {
		recordList.onRefreshComplete();
		// Undoes the pageNo++ from pull-up so the next pull-up retries the same page; page 1 is
		// not decremented.
		if (pageNo > 1) {
			pageNo--;
		}
		CustomDialog.showMessage(activity,
				responseJson.optString("message"));
	}

	@Override
	public void onResponse(String itemCode) {
	}

	public static void start(Activity activity, boolean inTransit,
							 String orgCode, String productCode) {
		// The extra keys match those read in setUpViews, and inTransit picks the record type.
		Intent intent = new Intent(activity, BYBLockRecordActivity.class);
		intent.putExtra("isBYB", inTransit);
		intent.putExtra("JGBH", orgCode);
		intent.putExtra("CPDM", productCode);
		activity.startActivity(intent);
	}
}
