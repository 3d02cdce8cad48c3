/*
 * Shows the billed lines of one outpatient visit, paged from the server. setUpViews reads the
 * hospital, disease, department and visit code from the extras written by
 * HealthCardMenzhenListActivity, fills the header views and sends the first page query. Without
 * extras nothing on the screen is set up. onSuccess rebuilds the details list and tags each line
 * as either the start of a group or a continuation, judged by prescribing doctor and time. The
 * pull handlers move pageNo and re-query, and onFailure steps a pulled-up page back.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.MenzhenDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BillItem2;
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
 * 门诊详情页面
 * 
 */
public class HealthCardMenzhenDetailActivity extends BaseActivity implements ApiCallback, OnRefreshListener2<ListView>{
	
	private TextView hospitalNameView;//医院名称
	private TextView diseaseNameView;//疾病名称
	private TextView departNameView;//科室名称
	private PullToRefreshListView detailListView;//消费列表
	private MenzhenDetailAdapter detailAdapter;
	/**
	 * Filled only by onSuccess, with BillItem2 entries of type 1 or type 2.
	 */
	private List<BillItem2> details = new ArrayList<BillItem2>();//消费列表
	private String hospitalName = null;//医院名称
	private String diseaseName = null;//疾病名称
	private String visitCode = null;//门诊编码
	private String departName = null;//科室
	/**
	 * Page number sent as YEMA; reset by pull-down, raised by pull-up, lowered again by onFailure.
	 */
	private Long pageNo = 1L;
	
	private AipApplication app;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_menzhen_detail, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.healthcard_menzhen_detail_title);
		app = (AipApplication)getApplication();
		
		Bundle bundle = getIntent().getExtras();
		// Every view lookup, listener and the query sit inside this check, so a launch without
		// extras leaves all of them unset.
		if(bundle!=null){
			hospitalName = bundle.getString("yyName");
			diseaseName = bundle.getString("jbName");
			departName = bundle.getString("zyRyks");
			visitCode = bundle.getString("mzCode");
			
			//初始化控件
			hospitalNameView = findViewById(R.id.tv_hospital_name);
			hospitalNameView.setText(hospitalName);
			
			diseaseNameView = findViewById(R.id.tv_disease_name);
			// The disease name is shown after a dash prefix, next to the hospital name above it.
			diseaseNameView.setText("——" + diseaseName);
			
			departNameView = findViewById(R.id.tv_depart_name);
			departNameView.setText(departName);
			
			detailListView = findViewById(R.id.ptlv_menzhen_detail);
			detailListView.setOnRefreshListener(this);
			detailListView.setShowIndicator(false);
			
			//加载门诊详情查询
			queryVisitDetail();
			
			detailAdapter = new MenzhenDetailAdapter(activity, details);
			detailListView.setAdapter(detailAdapter);
		}
	}
	
	private void queryVisitDetail() {
		//门诊详情查询
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		// The visit code from the "mzCode" extra selects the visit, together with the user id and
		// the page.
		json.put("ZYBM", visitCode);
		json.put("YEMA", pageNo);
		
		WalletApi.invokeR1006_0006_04(activity, json, new ActionResponseHandler(this, "queryHealthCardMenzhenDetail"));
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
		detailListView.onRefreshComplete();
		
		// Each response replaces all rows rather than appending to them.
		details.clear();
		
		JsonArray items = body.optJsonArray("MXLB");
		Long pages  = body.optLong("SFWY");//是否为末页
		
		if(items != null ){
			// Both markers start at "-1", so the first row counts as a new group unless its CFYS
			// and CFSJ are both exactly "-1".
			String lastDate = "-1";
			String lastPerson = "-1";
			for(int i = 0; i<items.length();i++){
				//按处方医生和处方时间区分列表项类型
				if(!lastPerson.equals(items.optJsonObject(i).optString("CFYS")) || !lastDate.equals(items.optJsonObject(i).optString("CFSJ"))){
					details.add(new BillItem2(1, items.optJsonObject(i)));
					lastPerson = items.optJsonObject(i).optString("CFYS");
					lastDate = items.optJsonObject(i).optString("CFSJ");
				}else{
					// Both branches store the current row's values, so the next row is always
					// compared with this one.
					lastPerson = items.optJsonObject(i).optString("CFYS");
					lastDate = items.optJsonObject(i).optString("CFSJ");
					details.add(new BillItem2(2,items.optJsonObject(i)));
				}
			}
			
		}
		// Notified even when MXLB is absent, so the emptied list is redrawn.
		detailAdapter.notifyDataSetChanged();

		// An SFWY value of 1 leaves only PULL_FROM_START enabled. Any other value enables pulling in
		// both directions.
		if (pages == 1) {
			detailListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			detailListView.setMode(PullToRefreshBase.Mode.BOTH);
		} 
	}

	/**
	 * 请求失败
	 */
	@Override
	public void onFailure(JsonObject bodyError, String stateMessage) {
		detailListView.onRefreshComplete();
		// Undoes the pull-up increment, so a failed request for page 3 leaves pageNo at 2. The
		// guard keeps pageNo at 1 or above.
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
	 * 刷新当前页，重新获取数据
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// Pull-down always asks for the first page again.
		pageNo = 1L;
		queryVisitDetail();
	}

	/**
	 * 加载下一页
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// Incremented before the request is sent; onFailure reverts it on error.
		pageNo++;
		queryVisitDetail();
	}
	
}
