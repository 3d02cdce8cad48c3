/*
 * Lists fixed-term finance products and opens the chosen one. setUpViews needs intent extras and
 * closes the screen without them; otherwise it fires one list query. onSuccess rebuilds
 * productItems, which the adapter shows, from the LCCP array. A tapped product opens either a web
 * page or the native detail screen, depending on its isSFJR flag.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.FinanceProductAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定期理财产品列表
 */
public class DJSFinanceListActivity extends BaseActivity implements AdapterView.OnItemClickListener,ApiCallback {
	private ListView financeListView;
	private FinanceProductVo financeProduct;
	private AipApplication app;
	private FinanceProductAdapter productAdapter;
	private List<FinanceProductVo> productItems = new ArrayList<FinanceProductVo>();
	
	@Override
	public void initContentView() {
		
		setContentLayout(R.layout.activity_djs_finance_list, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("定期理财");
		app = (AipApplication)getApplication();
		financeListView = findViewById(R.id.ll_finance_list_all);
		productAdapter = new FinanceProductAdapter(activity, productItems, R.layout.item_djs_finance_list);
		financeListView.setAdapter(productAdapter);
		financeListView.setOnItemClickListener(this);
		// The query is sent only when extras exist. The request itself is empty and does not use
		// the product read here.
		if (getIntent().getExtras() != null) {
			financeProduct = (FinanceProductVo)getIntent().getSerializableExtra("finance");
			//加载产品列表
			queryFinanceList();
		} else {
			//参数错误
			finish();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FinanceProductVo proVo = productItems.get(position);
		// When isSFJR is false the product's BJRDZ address opens in MerchantWebActivity. Otherwise
		// DJSProductDetailActivity receives its name, code, type, LCJG and LCSH.
		if(!proVo.isSFJR()){//不进入自己页面
			MerchantWebActivity.openWithUrl(activity, proVo.getBJRDZ());
		}else{
			DJSProductDetailActivity.start(activity, productItems.get(position).getCPMC(),
					productItems.get(position).getCPDM(),productItems.get(position).getCPLX(),
					productItems.get(position).getLCJG(),productItems.get(position).getLCSH());
		}
	}
	
	/**
	 * 加载定期理财产品列表
	 */
	private void queryFinanceList() {
		JsonObject json = new JsonObject();
		// The request body is an empty JSON object.
		WalletApi.invokeR1007_0002_01(activity, json,
         		new ActionResponseHandler(DJSFinanceListActivity.this, "doGetDJSFinanceList"));
	}
	
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}
	
	@Override
	public void onSuccess(JsonObject data, String actionId) {
		// onSuccess does not check actionId, so any successful response is handled as the product
		// list.
		JsonArray financeList = data.optJsonArray("LCCP");
		// A missing or empty LCCP array shows "返回数据为空" (empty data) and keeps the items already
		// listed.
		if(!ObjectUtils.isNull(financeList) && financeList.length() > 0){
			productItems.clear();
			for (int i = 0; i < financeList.length(); i++) {
				FinanceProductVo productVo = new FinanceProductVo(2,financeList.optJsonObject(i));
				productItems.add(productVo);
			}
			productAdapter.notifyDataSetChanged();
		}else{
			CustomDialog.showMessage(activity, "返回数据为空");
		}
	}
	
	@Override
	public void onFailure(JsonObject data, String errorCode) {
		// The server's "message" field is shown in a dialog.
		CustomDialog.showMessage(activity, data.optString("message"));
	}
	
	@Override
	public void onResponse(String actionId) {
		showShortToast(R.string.cancel);
	}

	public static void start(Activity a, FinanceProductVo bean) {
		 Intent i = new Intent(a, DJSFinanceListActivity.class);
		 // The product travels as a Serializable extra and is read back with getSerializableExtra.
		 i.putExtra("finance", bean);
		 a.startActivity(i);
	}
}
