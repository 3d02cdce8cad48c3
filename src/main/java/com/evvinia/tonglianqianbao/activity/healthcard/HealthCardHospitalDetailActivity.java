/*
 * Shows one health-card hospital with a two-level department list fetched from the server.
 * setUpViews reads the hospital code, coordinates, address and name from the launching extras,
 * binds both lists to adapters backed by deptList and subDeptList, then sends the detail query.
 * onSuccess rebuilds the departments from the response and fills the sub-department list from the
 * first one. Tapping a department in onItemClick moves the selection and refills the
 * sub-department list from that entry. The navigation icon parses the stored coordinate string and
 * opens the map screen.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.merchant.BaiduMapActivity;
import com.evvinia.tonglianqianbao.adapter.HospitalKsAdapter;
import com.evvinia.tonglianqianbao.adapter.HospitalSubKsAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.DepartmentInfo;
import com.evvinia.tonglianqianbao.adapter.bean.SubDepartmentInfo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康卡支持医院详情页面
 * 
 */
public class HealthCardHospitalDetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener, ApiCallback{
	
	/**
	 * Filled from the "yyCode" extra that HealthCardHospitalListActivity writes, and sent as YYBH
	 * in the detail query.
	 */
	private String hospitalCode = null;//医院编码
	/**
	 * Expected as two numbers separated by a comma; onClick splits it at the first comma.
	 */
	private String hospitalLngLat = null;//医院经纬度
	private String hospitalAddress = null;//医院地址
	private String hospitalName = null;//医院名称
	
	private TextView hospitalNameView;//医院名称
	private TextView hospitalAddrView;//医院地址
	private ListView deptListView;//科室列表
	private ListView subDeptListView;//子科室列表
	private ImageView naviImageView;//导航按钮
	/**
	 * Passed to deptAdapter and never reassigned; every change to it is followed by
	 * deptAdapter.notifyDataSetChanged.
	 */
	private List<DepartmentInfo> deptList = new ArrayList<DepartmentInfo>();
	/**
	 * Passed to subDeptAdapter and never reassigned; it always holds the sub-departments of the
	 * one selected department.
	 */
	private List<SubDepartmentInfo> subDeptList = new ArrayList<SubDepartmentInfo>();
	private HospitalKsAdapter deptAdapter;
	private HospitalSubKsAdapter subDeptAdapter;
	
	private AipApplication app;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_hospital_detail, 3);
	}
	
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.healthcard_hospital_detail_title);
		app = (AipApplication)getApplication();
		
		Bundle bundle = getIntent().getExtras();
		// Without extras all four fields stay null, and the query is then sent with a null YYBH.
		if(!ObjectUtils.isEmpty(bundle)){
			hospitalCode = bundle.getString("yyCode");
			hospitalLngLat = bundle.getString("yyLngLat");
			hospitalAddress = bundle.getString("yyAdd");
			hospitalName = bundle.getString("yyName");
		}
		
		//初始化控件
		hospitalNameView = findViewById(R.id.tv_hospital_name);
		hospitalAddrView = findViewById(R.id.tv_hospital_addr);
		naviImageView = findViewById(R.id.iv_hospital_navi);
		naviImageView.setOnClickListener(this);
		
		hospitalNameView.setText(hospitalName);
		hospitalAddrView.setText("地址:" + hospitalAddress );
		
		deptListView = findViewById(R.id.lv_hospital_dept);
		subDeptListView = findViewById(R.id.lv_hospital_subdept);
		deptListView.setOnItemClickListener(this);
		// Both adapters are attached before queryHospitalDetail runs, so the response only has to
		// refill the two lists and notify.
		deptAdapter = new HospitalKsAdapter(activity, deptList);
		deptListView.setAdapter(deptAdapter);
		subDeptAdapter = new HospitalSubKsAdapter(activity, subDeptList);
		subDeptListView.setAdapter(subDeptAdapter);
		
		//加载数据
		queryHospitalDetail();
	}
	
	private void queryHospitalDetail() {
		//医院详情查询
		JsonObject json = new JsonObject();
		// Request body: the logged-in user id under YHBH and the hospital code under YYBH.
		json.put("YHBH", app.constants.userId);
		json.put("YYBH", hospitalCode);
		
		// ActionResponseHandler is given this activity as its ApiCallback, so the outcome arrives
		// through onRequestStart, onSuccess, onFailure and the other callbacks below.
		WalletApi.invokeR1006_0006_08(activity, json, new ActionResponseHandler(this, "queryHealthCardSupportHospDetail"));
	}

	/**
	 * 点击科室
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// Cleared first, so a department without a sub-department array leaves the second list
		// empty instead of showing the previous department's entries.
		subDeptList.clear();
		
		//将点击到的科室选中状态修改为true,其余修改为false
		for (int i = 0; i < deptList.size(); i++) {
			if(i==pos){
				deptList.get(i).setSelected(true);
			}else{
				deptList.get(i).setSelected(false);
			}
		}
		deptAdapter.notifyDataSetChanged();
		
		//填充子科室
		JsonArray subDept = deptList.get(pos).getSubDeptList();
		if(subDept!=null){
			for (int i = 0; i < subDept.length(); i++) {
				SubDepartmentInfo sdfo = new SubDepartmentInfo(subDept.optJsonObject(i));
				subDeptList.add(sdfo);
			}
		}
		subDeptAdapter.notifyDataSetChanged();
	}

	/**
	 * 导航
	 */
	@Override
	public void onClick(View arg0) {
		// With an empty coordinate string the tap does nothing.
		if (!ObjectUtils.isEmpty(hospitalLngLat)) {
			// 解析医院坐标
			int index = hospitalLngLat.indexOf(",");
			Double lat = Double.parseDouble(hospitalLngLat.substring(0, index));
			Double lng = Double.parseDouble(hospitalLngLat.substring(index + 1).trim());
			
			// The map title is the name currently shown in the header, not re-read from the
			// extras.
			BaiduMapActivity.start(activity, lat, lng, hospitalNameView.getText().toString());
		}
	}
	
	/**
	 * 网络请求事件
	 */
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
		// Each response replaces the whole department list. The first department is preselected,
		// giving the same state onItemClick produces for position 0.
		deptList.clear();
		JsonArray deptLists = body.optJsonArray("KSLB");
		if (deptLists != null) {
			for (int i = 0; i < deptLists.length(); i++) {
				DepartmentInfo dfo = new DepartmentInfo(deptLists.optJsonObject(i));
				deptList.add(dfo);
			}

			if (!deptList.isEmpty()) {
				deptList.get(0).setSelected(true);
			}
			deptAdapter.notifyDataSetChanged();
		}
		
		subDeptList.clear();
		// With no departments subDept is null, so the sub-department list is only cleared.
		JsonArray subDept = deptList.isEmpty() ? null : deptList.get(0).getSubDeptList();
		if(subDept!=null){
			for (int i = 0; i < subDept.length(); i++) {
				SubDepartmentInfo sdfo = new SubDepartmentInfo(subDept.optJsonObject(i));
				subDeptList.add(sdfo);
			}
			subDeptAdapter.notifyDataSetChanged();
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
	
}
