/*
 * Shows one hospital stay: the header fields come from intent extras and the charge list from a
 * paged query keyed by the stay's postCode. initData sends the user id, postCode and pageNo.
 * onSuccess replaces the whole list with the returned page and marks each row as either starting a
 * prescription group or continuing the previous one. Pull-down returns to page 1, pull-up moves to
 * the next page, and a failed request steps pageNo back.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.ZhuyuanDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.ChargeItem;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院详单界面
 *
 */
public class HealthCardZhuyuanDetailActivity extends BaseActivity implements ApiCallback, PullToRefreshBase.OnRefreshListener2<ListView> {

	private AipApplication app;

	private TextView hospitalNameView; // 医院名称
	private TextView diseaseNameView; // 疾病名称
	private TextView departNameView; // 科室名称,顶部
	private TextView ryDepartView; // 入院科室
	private TextView ryDateView; // 入院日期
	private TextView cyDepartView; // 出院科室
	private TextView cyDateView; // 出院日期
	private PullToRefreshListView detailList; // 详单

	private ZhuyuanDetailAdapter adapter;
	private Long pageNo = 1l; // 查询的页码

	private String hospitalName = null;
	private String diseaseName = null;
	private String postCode = null;

	private String ryDepart = null;
	private String ryDate = null;
	private String cyDepart = null;
	private String cyDate = null;

	private List<ChargeItem> items = new ArrayList<ChargeItem>(); // 住院的流水需按处方分好组

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_zhuyuan_detail, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.healthcard_zhuyuan_detail_title);
		app = (AipApplication) getApplication();

		Bundle bundle = getIntent().getExtras();
		// Without extras no view is bound and no query is sent.
		if (bundle != null) {
			hospitalName = bundle.getString("yyName");
			diseaseName = bundle.getString("jbName");
			ryDepart = bundle.getString("zyRyks");
			ryDate = bundle.getString("zyRyDate");
			cyDepart = bundle.getString("zyCyks");
			cyDate = bundle.getString("zyCyDate");

			postCode = bundle.getString("postCode");

			hospitalNameView = findViewById(R.id.tv_hospital_name);
			hospitalNameView.setText(hospitalName);
			diseaseNameView = findViewById(R.id.tv_disease_name);
			diseaseNameView.setText("——" + diseaseName);

			departNameView = findViewById(R.id.tv_depart_name);
			departNameView.setText(ryDepart);
			ryDepartView = findViewById(R.id.tv_ry_depart);
			ryDepartView.setText(ryDepart);
			ryDateView = findViewById(R.id.tv_ry_date);
			ryDateView.setText(ryDate);
			cyDepartView = findViewById(R.id.tv_cy_depart);
			cyDepartView.setText(cyDepart);
			cyDateView = findViewById(R.id.tv_cy_date);
			cyDateView.setText(cyDate);

			detailList = findViewById(R.id.ptlv_zhuyuan_detail);
			detailList.setOnRefreshListener(this);
			detailList.setShowIndicator(false);

			initData();

			adapter = new ZhuyuanDetailAdapter(activity, items);
			detailList.setAdapter(adapter);

		}
	}

	/**
	 * Queries the current pageNo, so callers set pageNo before calling.
	 */
	private void initData() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("ZYBM", postCode);
		json.put("YEMA", pageNo);
		WalletApi.invokeR1006_0006_06(activity, json, new ActionResponseHandler(this, "queryHealthCardZhuyuanDetail"));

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
	public void onSuccess(JsonObject response, String tag) {
		// Every reply replaces the list, so a pull-up shows only the next page rather than
		// appending to it.
		detailList.onRefreshComplete();
		items.clear();
		JsonArray ja = response.getJsonArray("MXLB");
		Long sfwy = response.getLong("SFWY");

		if (ja != null) {

			// The -1 seeds make the first row open a group, unless its CFYS and CFSJ are both -1.
			String lastCfys = "-1";
			String lastCfsj = "-1";

			for (int i = 0; i < ja.length(); i++) {

				// 与上一条属于同一处方
				if (lastCfys.equals(ja.getJsonObject(i).getString("CFYS")) && lastCfsj.equals(ja.getJsonObject(i).getString("CFSJ"))) {
					lastCfys = ja.getJsonObject(i).getString("CFYS");
					lastCfsj = ja.getJsonObject(i).getString("CFSJ");
					items.add(new ChargeItem(2, ja.getJsonObject(i)));
				} else { // 新的处方
					lastCfys = ja.getJsonObject(i).getString("CFYS");
					lastCfsj = ja.getJsonObject(i).getString("CFSJ");
					items.add(new ChargeItem(1, ja.getJsonObject(i)));
				}
			}

		}
		adapter.notifyDataSetChanged();
		// When SFWY is 1 only pull-from-start stays enabled. Any other value enables both
		// directions.
		if (sfwy == 1l) {
			detailList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			detailList.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		detailList.onRefreshComplete();
		// Undoes the increment made in onPullUpToRefresh so the next pull-up retries the same
		// page; pageNo never drops below 1.
		if (pageNo > 1) {
			pageNo--;
		}
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// Returning to page 1 while onSuccess replaces the list gives a fresh first page.
		pageNo = 1l;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		showLoadingDialog();
		// onFailure steps this back if the request fails.
		pageNo = pageNo + 1;
		initData();
	}

}
