/*
 * Lists the user's outpatient visit records page by page and opens HealthCardMenzhenDetailActivity
 * for a tapped record. queryVisits sends the user id and pageNo. Pulling down resets pageNo to 1
 * and pulling up increments it. Each successful response replaces the list with the records under
 * SS, and SFWY decides whether pulling up stays enabled.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.MenzhenListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.ClinicRecord;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.OnRefreshListener2;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊记录列表页面
 * 
 */
public class HealthCardMenzhenListActivity extends BaseActivity implements ApiCallback, OnRefreshListener2<ListView>{
	
	private PullToRefreshListView menzhenListView;//就诊列表
	private MenzhenListAdapter menzhenAdapter;
	private List<ClinicRecord> menzhens = new ArrayList<ClinicRecord>();//就诊列表
	/**
	 * Page number sent as YEMA; set to 1 by pull-down and raised by pull-up.
	 */
	private Long pageNo = 1L;
	
	private AipApplication app;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_menzhen_list, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.healthcard_menzhen_list_title);
		app = (AipApplication)getApplication();
		
		menzhenListView = findViewById(R.id.ptlv_menzhen_list);
		menzhenListView.setOnRefreshListener(this);
		menzhenListView.setShowIndicator(false);

		//加载数据
		queryVisits();
		
		menzhenAdapter = new MenzhenListAdapter(activity, menzhens);
		menzhenListView.setAdapter(menzhenAdapter);
		
		// 列表项点击事件
		menzhenListView.setOnItemClickListener(new OnItemClickListener() {
					
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positison, long id) {
				// The incoming extras are reused, so anything this screen was started with also
				// reaches the detail screen.
				Bundle bundle = getIntent().getExtras();
				// Positions run one higher than menzhens indexes: tapping position 1 reads
				// menzhens.get(0).
				bundle.putString("mzCode", menzhens.get(positison - 1).getOutpatientNo());
				bundle.putString("yyName", menzhens.get(positison - 1).getHospitalName());
				bundle.putString("zyRyks", menzhens.get(positison - 1).getDepartment());
				bundle.putString("jbName", menzhens.get(positison - 1).getDiagnosisName());
				// The key names written here must match the keys HealthCardMenzhenDetailActivity
				// reads in setUpViews.
				startActivity4(HealthCardMenzhenDetailActivity.class, bundle, false);
			}
		});
	}
	
	private void queryVisits() {
		//门诊列表查询
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		// The user id and page number are the whole request; the server returns that page of
		// visits.
		json.put("YEMA", pageNo);
		
		WalletApi.invokeR1006_0006_03(activity, json, new ActionResponseHandler(this, "queryHealthCardMenzhen"));
	}
	
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	/**
	 * 请求成功
	 */
	@Override
	public void onSuccess(JsonObject body, String stateMessage) {
		menzhenListView.onRefreshComplete();
		
		// The list is cleared on every success, so pulling up to page 2 shows only page 2's
		// records.
		menzhens.clear();
		
		JsonArray items = body.optJsonArray("SS");
		Long pages  = body.optLong("SFWY");//是否为末页
		
		// The adapter is notified only when SS is present in the response.
		if(items != null ){
			for(int i = 0; i<items.length();i++){
				menzhens.add(new ClinicRecord(items.optJsonObject(i)));
			}
			
			menzhenAdapter.notifyDataSetChanged();
		}

		// An SFWY value of 1 leaves only PULL_FROM_START enabled. Any other value enables pulling in
		// both directions.
		if (pages == 1) {
			menzhenListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			menzhenListView.setMode(PullToRefreshBase.Mode.BOTH);
		} 
	}

	/**
	 * 请求失败
	 */
	@Override
	public void onFailure(JsonObject bodyError, String stateMessage) {
		// Shows the error body's message field in a dialog.
		CustomDialog.showMessage(activity, bodyError.optString("message"));
	}

	/**
	 * 响应
	 */
	@Override
	public void onResponse(String stateMessage) {
		showShortToast(R.string.cancel);
	}
	
	/**
	 * 刷新，重新获取数据
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// Pull-down always restarts from page 1.
		pageNo = 1L;
		queryVisits();
	}

	/**
	 * 加载下一页
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// Incremented before the request, so the query carries the new page number.
		pageNo++;
		queryVisits();
	}
	
}
