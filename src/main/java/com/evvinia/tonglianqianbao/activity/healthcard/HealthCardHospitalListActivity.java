/*
 * Lists the hospitals that accept the health card, one server page at a time, and opens
 * HealthCardHospitalDetailActivity for a tapped row. queryHospitals sends the user id and the
 * current pageNo. Pulling down resets pageNo to 1, pulling up increments it, and onFailure undoes
 * that increment. Every successful response replaces the whole list with the rows it carries, and
 * its SFWY value decides whether pulling up stays enabled.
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
import com.evvinia.tonglianqianbao.adapter.HospitalListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.HospitalInfo;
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
 * 健康卡支持医院列表页面
 * 
 */
public class HealthCardHospitalListActivity extends BaseActivity implements ApiCallback, OnRefreshListener2<ListView>{
	
	private PullToRefreshListView hospitalListView;//医院列表
	private HospitalListAdapter hospitalAdapter;
	private List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();//医院列表
	/**
	 * Page number sent as YEMA. It starts at 1 and changes only in the two pull handlers and in
	 * onFailure.
	 */
	private Long pageNo = 1L;
	
	private AipApplication app;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_hospital_list, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.healthcard_hospital_list_title);
		app = (AipApplication)getApplication();
		
		hospitalListView = findViewById(R.id.lv_hospital_list);
		hospitalListView.setDividerDrawable(null);
		hospitalListView.setOnRefreshListener(this);
		hospitalListView.setShowIndicator(false);
		hospitalAdapter = new HospitalListAdapter(activity, hospitals);
		hospitalListView.setAdapter(hospitalAdapter);
		
		//加载数据
		queryHospitals();
		
		// 列表项点击事件
		hospitalListView.setOnItemClickListener(new OnItemClickListener() {
					
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positison, long id) {
				// The incoming extras are reused, so whatever this screen was started with is
				// forwarded to the detail screen along with the four hospital values.
				Bundle bundle = getIntent().getExtras();
				// Positions run one higher than hospitals indexes: tapping position 1 opens
				// hospitals.get(0). The four keys are the ones HealthCardHospitalDetailActivity
				// reads in setUpViews.
				bundle.putString("yyCode", hospitals.get(positison - 1)
						.getHospitalCode());
				bundle.putString("yyLngLat", hospitals.get(positison - 1)
						.getHospitalLocation());
				bundle.putString("yyAdd", hospitals.get(positison - 1)
						.getHospitalAddress());
				bundle.putString("yyName", hospitals.get(positison - 1)
						.getHospitalName());
				
				startActivity4(HealthCardHospitalDetailActivity.class, bundle, false);
			}
		});
	}
	
	private void queryHospitals() {
		//支持医院查询
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		// The page number goes out with the user id, so the server returns only that page's rows.
		json.put("YEMA", pageNo);
		
		// The result comes back through this activity's ApiCallback methods, under the name given
		// to ActionResponseHandler.
		WalletApi.invokeR1006_0006_07(activity, json, new ActionResponseHandler(this, "queryHealthCardSupportHosp"));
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
		hospitalListView.onRefreshComplete();
		// The list is cleared, not appended to: after pulling up from page 1 to page 2 it shows
		// only page 2's rows.
		hospitals.clear();
		JsonArray hospitalArr = body.optJsonArray("YYLB");
		Long pages  = body.optLong("SFWY");//是否为末页
		if(hospitalArr != null ){
			for(int i=0; i<hospitalArr.length(); i++){
				HospitalInfo hfo = new HospitalInfo(hospitalArr.optJsonObject(i));
				hospitals.add(hfo);
			}
		}
		
		// An SFWY value of 1 leaves only PULL_FROM_START enabled. Any other value enables pulling in
		// both directions.
		if (pages == 1) {
			hospitalListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			hospitalListView.setMode(PullToRefreshBase.Mode.BOTH);
		} 
		
		hospitalAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求失败
	 */
	@Override
	public void onFailure(JsonObject bodyError, String stateMessage) {
		hospitalListView.onRefreshComplete();
		// Rolls back the increment made by onPullUpToRefresh, so the next pull-up asks for the
		// same page again. Example: a failed request for page 3 leaves pageNo at 2. The guard
		// keeps pageNo at 1 or above, so a failed first page is not decremented.
		if (pageNo > 1) {
			pageNo--;
		}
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
		// Pull-down always restarts from the first page.
		pageNo = 1L;
		queryHospitals();
	}

	/**
	 * 加载下一页
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// Incremented before the request is sent; onFailure reverts it if the request fails.
		pageNo++;
		queryHospitals();
	}
	
}
