/*
 * Lets the user choose a no-password payment limit from options the server returns, and saves the
 * choice. setUpViews requests the option list; onSuccess builds the rows, marks the one equal to
 * the current limit and sizes the list to show every row. A row tap moves the mark and
 * selectedAmount. Confirm sends the amount with the password and random value passed in through
 * start(). On success it stores the new limit in the shared constants, sets
 * PaycodeActivity.isNeedRefresh and closes.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.PaycodeActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.FreeAmountItem;
import com.evvinia.tonglianqianbao.adapter.FreeAmountListAdapter;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FreeAmountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ApiCallback {

	private AipApplication app;// app对象
	private ListView amountListView = null;// 免密额度列表
	private TextView amountText = null;// 免密额度
	private Button confirmButton = null;// 确定按钮
	private List<FreeAmountItem> amountItems = new ArrayList<FreeAmountItem>();// 免密额度列表数据
	private FreeAmountListAdapter amountAdapter = null;
	/**
	 * Amount of the marked row, which the label formatting treats as fen. It stays null until the
	 * server list contains the current limit or the user taps a row, and submitFreeAmount refuses
	 * to send while it is null.
	 */
	private Long selectedAmount = null;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_free_limit_setting, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.free_title);
		app = (AipApplication) getApplication();
		amountListView = findViewById(R.id.free_rl_001);
		amountAdapter = new FreeAmountListAdapter(this, amountItems);
		amountListView.setAdapter(amountAdapter);
		amountListView.setOnItemClickListener(this);
		amountText = findViewById(R.id.free_amount_001);
		amountText.setText("1000");
		confirmButton = findViewById(R.id.free_btn_ok);
		confirmButton.setOnClickListener(this);
		requestFreeQuotaList();
	}

	private void requestFreeQuotaList() {
		WalletApi.invokeR1006_0001_11(activity, new JsonObject(), new ActionResponseHandler(this, "getFreeQuotaList"));
	}

	private void submitFreeAmount() {
		if (this.selectedAmount == null) {
			showShortToast("免密金额未设置");
			return;
		}
		JsonObject context = new JsonObject();
		context.put("YHBH", app.constants.userId);
		context.putInt("SFMM", 1);
		// Password and random come from the extras set by start(); the random value is passed to
		// the keyed API call separately from the request body.
		context.put("ZFMM", getIntent().getStringExtra("pwd"));
		context.put("MMED", selectedAmount);
		WalletApi.invokeKeyedR1006_0001_09(activity, getIntent().getStringExtra("random"), context, new ActionResponseHandler(this, "setFree"));
	}

	@Override
	public void onSuccess(JsonObject dataObj, String method) {
		if ("setFree".equals(method)) {
			// Mirrors the saved setting in the shared constants and flags PaycodeActivity to
			// reload.
			app.constants.freePasswordEnabled = true;
			app.constants.noPwdPayLimit = selectedAmount;
			PaycodeActivity.isNeedRefresh = true;
			showShortToast("免密金额设置成功。");
			finish();
		} else if ("getFreeQuotaList".equals(method)) {
			Long freeAmount = app.constants.noPwdPayLimit;// 免密金额
			JsonArray edlb = dataObj.getJsonArray("EDLB");
			if (edlb == null || edlb.length() == 0) {
				showShortToast("免密金额未设置，请联系客服。");
				return;
			}
			int len = edlb.length();
			for (int i = 0; i < len; i++) {
				JsonObject item = edlb.getJsonObject(i);
				Long mmed = item.getLong("MMED");
				FreeAmountItem freeItem = new FreeAmountItem();
				freeItem.setLabel(MoneyFormat.fenToYuan("" + mmed) + "元以下免密码支付");
				// MMED is kept as the row's value string and parsed back with Long.valueOf when
				// the row is tapped.
				freeItem.setValue("" + mmed);
				// Long.equals compares values, so a null current limit marks no row and leaves
				// selectedAmount null.
				if (mmed.equals(freeAmount)) {
					freeItem.setMarked(true);
					this.selectedAmount = mmed;
				} else {
					freeItem.setMarked(false);
				}
				amountItems.add(freeItem);
			}
			int rowHeight = (int) getResources().getDimension(R.dimen.item_line_height);// 读取列表项高度
			ViewGroup.LayoutParams params = amountListView.getLayoutParams();
			// Sizes the list to fit every row plus one pixel for each gap between rows; e.g. 3
			// rows at 48 px give 146 px.
			params.height = rowHeight * amountItems.size() + amountItems.size() - 1;
			amountListView.setLayoutParams(params);
			amountAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject dataObj, String method) {
		CustomDialog.showMessage(activity, dataObj.getString("message"));
	}

	@Override
	public void onResponse(String response) {
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_btn_ok:
			submitFreeAmount();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears every mark first, so exactly one row stays marked.
		int len = amountItems.size();
		for (int i = 0; i < len; i++) {
			amountItems.get(i).setMarked(false);
		}
		amountItems.get(position).setMarked(true);
		this.selectedAmount = Long.valueOf(amountItems.get(position).getValue());
		amountAdapter.notifyDataSetChanged();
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
	 * Entry point; random and pwd must be supplied, because submitFreeAmount reads them from these
	 * extras.
	 */
	public static void start(Activity activity, String random, String pwd) {
		Intent intent = new Intent(activity, FreeAmountActivity.class);
		intent.putExtra("random", random);
		intent.putExtra("pwd", pwd);
		activity.startActivity(intent);
	}
}
