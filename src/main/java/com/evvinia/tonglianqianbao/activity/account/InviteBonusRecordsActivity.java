/*
 * Shows the invite bonus records for one phone hash, loaded page by page from the server. A
 * pull-down reloads page one and replaces the list, while a pull-up fetches the next page and
 * appends it. Each response also refreshes the phone and total bonus texts and uses its end flag
 * to decide whether pulling up is still offered.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.InviteBonusAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.ScoreRecord;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class InviteBonusRecordsActivity extends BaseActivity implements ApiCallback{
	private AipApplication app;
	private TextView phoneText;
	private TextView totalBonusText;
	private PullToRefreshListView listView;
	private InviteBonusAdapter adapter;
	/**
	 * Backing list for the adapter. onSuccess clears it or appends to it, then notifies the
	 * adapter built from it.
	 */
	private List<ScoreRecord> records = new ArrayList<ScoreRecord>();
	/**
	 * pageIndex is the page number sent with the next request and starts at 1. pageSize is the
	 * fixed number of entries per page.
	 */
	private int pageIndex = 1, pageSize = 30;
	private String phoneMd5 = "";

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_invite_bouns_records, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("邀请记录");
		app = (AipApplication) getApplication();
		// Hash passed in by start and sent with every page request.
		phoneMd5 = getIntent().getStringExtra("SJHM_MD5");
		phoneText = findViewById(R.id.tv_phoneno);
		totalBonusText = findViewById(R.id.tv_total_bonus);
		listView = findViewById(R.id.lv_invite_bonus_records);
		adapter = new InviteBonusAdapter(this, records);
		listView.setAdapter(adapter);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(refreshListener);
		// The first page loads as soon as the views exist.
		queryBonusRecords();
	}
	
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			showLoadingDialog();
			pageIndex = 1;
			queryBonusRecords();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is advanced before the request. onFailure steps it back, so the same
			// page is requested again on the next pull.
			pageIndex++;
			queryBonusRecords();
		}

	};
	
	/**
	 * Builds the page request for the current pageIndex.
	 */
	private void queryBonusRecords(){
		JsonObject paramObject = new JsonObject();
		paramObject.put("YHBH", app.constants.userId);
		paramObject.put("SJHM_MD5", phoneMd5);
		paramObject.put("YEMA", pageIndex);
		paramObject.put("MYTS", pageSize);
		WalletApi.invokeR1006_0001_29(activity, paramObject, new ActionResponseHandler(this, "getInvitedBonusDetail"));
	}
	
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		// Ends the pull animation whether the request succeeded or failed.
		dismissLoadingDialog();
		listView.onRefreshComplete();
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		phoneText.setText(response.optString("SJHM", ""));
		totalBonusText.setText(response.optString("LJJL", ""));
		JsonArray array = response.getJsonArray("JLLB");
		// Page one replaces the list and later pages append to it. For example, after a full first
		// page of 30 entries, a full page 2 brings the list to 60.
		if (pageIndex == 1) {
			records.clear();
		}
		for (int i = 0; array != null && i < array.length(); i++) {
			records.add(new ScoreRecord(array.getJsonObject(i)));
		}
		// An SFJS of 1 marks the last page, so only pull-down stays enabled; otherwise both
		// directions are.
		if ("1".equals(response.getString("SFJS"))) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		// For example, a failed page 3 sets pageIndex back to 2, so the next pull-up asks for page
		// 3 again. A failed page 1 stays at 1.
		if (pageIndex > 1) {
			pageIndex--;
		}
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String action) {

	}
	
	public static void start(Activity activity, String phoneMd5) {
        Intent intent = new Intent(activity, InviteBonusRecordsActivity.class);
        intent.putExtra("SJHM_MD5", phoneMd5);
        activity.startActivity(intent);
	}
}
