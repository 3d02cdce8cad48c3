package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountDataPieVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountDataVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 云账单: the months of the bill summary with their income and pay, each split into its categories
 * (the pie slices of BillCountDataVo). Tapping a category returns it as the filter ("selectData",
 * RESULT_OK), as the filter screen does.
 */
public class CloudBillActivity extends BaseActivity {

	private BillCountInfoVo billCountInfo;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_cloud_bill, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("云账单");
		billCountInfo = (BillCountInfoVo) getIntent().getSerializableExtra("billCount");
		LinearLayout content = findViewById(R.id.ll_cloud_bill);
		List<BillCountDataVo> payList = billCountInfo.getPayList();
		List<BillCountDataVo> incomeList = billCountInfo.getIncomeList();
		for (int i = 0; i < Math.max(payList.size(), incomeList.size()); i++) {
			BillCountDataVo month = i < payList.size() ? payList.get(i) : incomeList.get(i);
			TextView header = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_cloud_bill_month, content, false);
			header.setText(month.getDate() + "  收入 " + MoneyFormat.fenToYuan(String.valueOf(month.getIncome())) + "  支出 "
					+ MoneyFormat.fenToYuan(String.valueOf(month.getOutpay())));
			content.addView(header);
			if (i < incomeList.size()) addCategories(content, incomeList.get(i).getCountList());
			if (i < payList.size()) addCategories(content, payList.get(i).getCountList());
		}
	}

	private void addCategories(LinearLayout content, List<BillCountDataPieVo> slices) {
		for (final BillCountDataPieVo slice : slices) {
			View row = LayoutInflater.from(activity).inflate(R.layout.item_cloud_bill_category, content, false);
			try {
				row.findViewById(R.id.v_category_color).setBackgroundColor(Color.parseColor(slice.getColor()));
			} catch (RuntimeException e) {
				row.findViewById(R.id.v_category_color).setBackgroundColor(Color.GRAY);
			}
			((TextView) row.findViewById(R.id.tv_category_name)).setText(slice.getName());
			((TextView) row.findViewById(R.id.tv_category_amount)).setText(MoneyFormat.fenToYuan(String.valueOf(slice.getMoney())));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("selectData", new BillSelectInfoVo(slice.getFilterCode(), slice.getName(), slice.getColor()));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			content.addView(row);
		}
	}

	/**
	 * 启动云账单页面
	 */
	public static void start(Activity activity, BillCountInfoVo billCountInfo, int requestCode) {
		Intent intent = new Intent(activity, CloudBillActivity.class);
		intent.putExtra("billCount", billCountInfo);
		activity.startActivityForResult(intent, requestCode);
	}
}
