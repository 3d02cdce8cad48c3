/*
 * Lets the user pick a bank card for the merchant number given in the SHBH extra and hands it back
 * to the caller. start opens the screen for a result with request code 1. Every onResume reloads
 * the card list through WalletApi.invokeR1007_0001_23, whose ActionResponseHandler calls back into
 * this activity's ApiCallback methods. onSuccess refills the cards list that the adapter shows,
 * and tapping a row returns that card as the "item" extra. The right button opens AddCardActivity;
 * coming back from it passes through onResume, so the list reloads.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.DJSCardAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.DJSCardItem;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行卡列表
 */
public class DJSBindCardListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ApiCallback {
	private ListView cardListView;
	private DJSCardAdapter cardAdapter ;
	private AipApplication app;
	/**
	 * This same list is passed to the adapter. onSuccess clears and refills it in place, then
	 * calls notifyDataSetChanged.
	 */
	private List<DJSCardItem> cards = new ArrayList<DJSCardItem>();
	/**
	 * Empty unless extras exist. It is sent as SHBH in the card query and as CJF_SHBH to
	 * AddCardActivity.
	 */
	private String shbh = "";
	@Override
	public void initContentView() {
		setContentLayout(R.layout.activity_djs_bind_card_list, 3);
	}
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("银行卡");
		app = (AipApplication) getApplication();
		if(getIntent().getExtras()!=null){
			shbh = getIntent().getStringExtra("SHBH");
		}
		Button rightBtn = getTitlebarView().getRightBtn();
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_add_img);
		rightBtn.setOnClickListener(this);
		cardListView = findViewById(R.id.lv_djs_card_list);
		cardAdapter = new DJSCardAdapter(activity,cards);
		cardListView.setAdapter(cardAdapter);
		cardListView.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		// The query runs on every resume, so the list is fetched on first display and again after
		// returning from adding a card.
		super.onResume();
		//查询快捷支付卡列表
		queryBindCards();
	}
	
	/**
	 * 查询快捷支付卡列表
	 */
	private void queryBindCards() {
		// The request carries SHBH, XYLX "02" and the user token as YHBH. The
		// doQueryQuickPayCardList tag is how onSuccess recognises this response.
		JsonObject respJson = new JsonObject();
		respJson.put("SHBH", shbh);
		respJson.put("XYLX", "02");
		respJson.put("YHBH", app.constants.token);
		WalletApi.invokeR1007_0001_23(activity, respJson,
	     		new ActionResponseHandler(DJSBindCardListActivity.this, "doQueryQuickPayCardList"));
	}
	
	@Override
	public void onSuccess(JsonObject data, String actionId) {
		if("doQueryQuickPayCardList".equals(actionId)){
			JsonArray cardlist = data.optJsonArray("CARD");
			// A response without a CARD array leaves the current list untouched. An empty array
			// clears it.
			if(!ObjectUtils.isNull(cardlist)){
				cards.clear();
				for (int i = 0; i < cardlist.length(); i++) {
					DJSCardItem itemVo = new DJSCardItem(cardlist.optJsonObject(i));
					cards.add(itemVo);
				}
				cardAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onFailure(JsonObject data, String errorCode) {
		// The server's "message" field is shown in a dialog.
		CustomDialog.showMessage(activity, data.optString("message"));
	}

	@Override
	public void onResponse(String actionId) {
		// onResponse only shows the cancel string as a toast.
		showShortToast(getString(R.string.cancel));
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		// position indexes cards directly. The chosen DJSCardItem returns as the "item" extra with
		// RESULT_OK, which requires the item to be Serializable or Parcelable.
		intent.putExtra("item", cards.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			//添加银行卡
			Bundle bundle = new Bundle();
			// The phone number, the merchant number and this class's name are passed to
			// AddCardActivity.
			bundle.putString("account",app.constants.phoneNumber);
			bundle.putString("CJF_SHBH", shbh);
	    	bundle.putString("toBackActivity",DJSBindCardListActivity.class.getName());
	    	startActivity4(AddCardActivity.class, bundle, false);
			break;

		default:
			break;
		}
	}
	
	public static void start(Activity a,String shbh){
		 Intent i = new Intent(a, DJSBindCardListActivity.class);
		 i.putExtra("SHBH", shbh);
		 // The caller receives the result in onActivityResult with request code 1.
		 a.startActivityForResult(i, 1);
	}
}
