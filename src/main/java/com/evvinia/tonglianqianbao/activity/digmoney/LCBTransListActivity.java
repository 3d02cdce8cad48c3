/*
 * Shows the transaction history, page by page, for one org and optionally one product. setUpViews
 * reads the codes and loads page 1. Pulling down reloads page 1, and pulling up asks for the next
 * page. queryTransList calls one of two endpoints, chosen by whether a product code is present;
 * both use the same response flag. onSuccess replaces the rows on page 1 and appends them on later
 * pages, then sets which pull directions are allowed. onFailure rolls back the page number.
 * Tapping a row opens its detail screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.TransactionAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.LCBTransListVo;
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

/**
 * 理财宝--交易明细
 */
public class LCBTransListActivity  extends BaseActivity implements ApiCallback,
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private TextView emptyHintText;
	private TransactionAdapter adapter;

	private AipApplication app;
	private List<LCBTransListVo> transList = new ArrayList();
	/**
	 * The page size goes to the server as the MYTS string; pageIndex counts from 1 and is sent as
	 * YEMA.
	 */
	private String pageSize = "20";
	private int pageIndex = 1;
	private String orgCode = "", productCode = "";

	@Override
	public void initContentView() {
		setContentLayout(R.layout.activity_lcb_trans_list,
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		getTitleBar().setTitle("明细");
		listView = findViewById(R.id.lv_trans_list);
		emptyHintText = findViewById(R.id.tv_no_trans_hint);
		listView.setShowIndicator(false);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(refreshListener);
		adapter = new TransactionAdapter(activity, transList);
		listView.setAdapter(adapter);
		if (getIntent().getExtras() != null) {
			orgCode = getIntent().getStringExtra("JGBH");
			productCode = getIntent().getStringExtra("CPDM");
		}
		queryTransList();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {// 1响应onClick方法的参数 view 2响应onItemClick方法的第三个参数position
						// （点击的是第几个item）
		LCBTransDetailActivity.start(activity, transList.get(position - 1));
	}

	/**
	 * 上拉下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex = 1;
			queryTransList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request; onFailure steps it back, so the next
			// pull-up asks for the same page again.
			pageIndex++;
			queryTransList();
		}
	};

	private void queryTransList() {
		JsonObject jo = new JsonObject();
		jo.put("YHBH", app.constants.userId);
		jo.put("JGBH", orgCode);
		jo.put("YEMA", pageIndex + "");
		jo.put("MYTS", pageSize);
		// With a product code the per-product endpoint is used; otherwise the query covers the
		// whole org.
		if (!ObjectUtils.isEmpty(productCode)) {
			jo.put("CPDM", productCode);
			WalletApi.invokeR1007_0001_37(activity, jo , new ActionResponseHandler(
					this, "doQueryLCBTransList"));
		} else {
			WalletApi.invokeR1007_0001_28(activity, jo , new ActionResponseHandler(
					this, "doQueryLCBTransList"));
		}
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
		// This runs after every request, failed ones included, so the empty hint reflects whatever
		// transList holds at that point.
		if (transList.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyHintText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyHintText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(JsonObject response, String flag) {
		listView.onRefreshComplete();
		// Only a page-1 response clears the old rows; later pages are appended.
		if (pageIndex == 1) {
			transList.clear();
		}
		JsonArray json = response.optJSONArray("TXN");
		if (!ObjectUtils.isEmpty(json) && json.length() > 0) {
			for (int i = 0; i < json.length(); i++) {
				transList.add(new LCBTransListVo(json.optJSONObject(i)));
			}

			// ZTS defaults to Integer.MAX_VALUE and SFJS to "1" when absent. With ZTS 45 and SFJS
			// "1", 40 loaded rows give PULL_FROM_START and 45 give BOTH. The mode changes only
			// when this page returned at least one record.
			if (transList.size() < response.optLong("ZTS", Integer.MAX_VALUE)
					&& "1".equals(response.optString("SFJS", "1"))) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponse(String flag) {

	}

	@Override
	public void onFailure(JsonObject error, String flag) {
		listView.onRefreshComplete();
		// Page 1 is never decremented, so a failed refresh still leaves pageIndex at 1.
		if (pageIndex > 1) {
			pageIndex--;
		}
		CustomDialog.showMessage(activity, error.optString("message"));
	}

	/**
	 * These extra keys must match the ones setUpViews reads: JGBH and CPDM.
	 */
	public static void start(Activity activity, String orgCode,
			String productCode) {
		Intent intent = new Intent(activity, LCBTransListActivity.class);
		intent.putExtra("JGBH", orgCode);
		intent.putExtra("CPDM", productCode);
		activity.startActivity(intent);
	}
}
