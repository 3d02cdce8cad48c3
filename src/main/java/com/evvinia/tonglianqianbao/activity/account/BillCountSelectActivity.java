/*
 * Lets the user pick one bill filter. It lists the filter conditions carried by the
 * BillCountInfoVo it was started with, adds an "全部" entry with code -1, and returns the tapped
 * entry as its result. The same extra key, "selectData", carries the summary in and the chosen
 * filter out.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.BillSelectAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单统计筛选页面
 */
public class BillCountSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView gvSelect;// 筛选条件控件

	private BillSelectAdapter adapter;// 筛选适配器

	private List<BillSelectInfoVo> selectList = new ArrayList<BillSelectInfoVo>();// 筛选数据

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_bill_count_select, 3);

	}

	@Override
	public void setUpViews() {

		getTitlebarView().setTitle("筛选");

		gvSelect = findViewById(R.id.gv_select);

		Intent intent = getIntent();

		if (intent == null) {
			showShortToast("选择数据为空");
			finish();
		} else {

			// The summary is read as a BillCountInfoVo, and its filter conditions are copied into
			// selectList.
			BillCountInfoVo billCountInfo = (BillCountInfoVo) intent
					.getSerializableExtra("selectData");
			selectList.clear();
			selectList.addAll(billCountInfo.getFilterCondition());
			// The all entry is always placed last, after the server-supplied conditions. Its code
			// -1 makes BillCountActivity send no filter.
			selectList.add(new BillSelectInfoVo(-1, "全部", "#333333"));
			adapter = new BillSelectAdapter(activity, selectList);
			gvSelect.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			gvSelect.setOnItemClickListener(this);

		}

	}

	/**
	 * 点击筛选条件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		intent.putExtra("selectData", selectList.get(position));
		// The chosen item returns under "selectData", which BillCountActivity
		// reads for request code 1001.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 跳转筛选
	 */
	public static void start(Activity activity, int requestCode,
			BillCountInfoVo billCountInfo) {

		Intent intent = new Intent(activity, BillCountSelectActivity.class);
		intent.putExtra("selectData", billCountInfo);
		// The screen is started for a result, so the caller's onActivityResult receives the choice
		// under this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

}
