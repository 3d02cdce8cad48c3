/*
 * Shows a list of product purchase records: product name, a status label, purchase amount and
 * expected income passed through MoneyFormat.fenToYuan, and purchase and expiry dates formatted
 * with DOT_DATE_PATTERN. Expiry status "4" relabels the revenue caption as actual revenue and
 * hides both the pay-time row and the status label. Any other status shows the expected-revenue
 * caption and the pay-time row. Rows are recycled through a holder kept in each row's tag.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ProductPurchase;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 列表适配器，数据源为List<ProductPurchase>
 */
public class DjsTransListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Held by reference, so count and items always reflect the caller's current list.
	 */
	private List<ProductPurchase> items;

	public DjsTransListAdapter(Context context, List<ProductPurchase> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DjsTransViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows take the cached
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_djs_trans_list,
					null);
			holder = new DjsTransViewHolder();
			holder.name = convertView.findViewById(R.id.tv_name);
			holder.state = convertView.findViewById(R.id.tv_state);
			holder.money = convertView.findViewById(R.id.tv_money);
			holder.bonus = convertView.findViewById(R.id.tv_bonus);
			holder.time = convertView.findViewById(R.id.tv_time);
			holder.dueDate = (TextView) convertView
					.findViewById(R.id.tv_due_date);
			holder.finalRevenue = (TextView) convertView
					.findViewById(R.id.tv_final_invennue);
			holder.payTimeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_pay_time);
			convertView.setTag(holder);
		} else {
			holder = (DjsTransViewHolder) convertView.getTag();
		}
		ProductPurchase pp = items.get(position);
		// Both branches set caption and visibility because a recycled row keeps the last row's
		// state; a row first bound with status "4" and reused for status "2" must show the
		// pay-time row again.
		if ("4".equals(items.get(position).getExpiryStatus())) {
			// 实际收益
			holder.finalRevenue.setText("实际收益（元）");
			holder.payTimeLayout.setVisibility(View.GONE);
		} else {
			// 预期收益
			holder.finalRevenue.setText("预期收益（元）");
			holder.payTimeLayout.setVisibility(View.VISIBLE);
		}
		holder.name.setText(pp.getProductName());
		// Called on every bind because it also sets the status view's visibility as a side effect,
		// not just the text.
		String stateText = getStateText(holder.state, pp.getExpiryStatus());
		holder.state.setText(stateText);
		// The amount is turned into a String by concatenation before conversion, since fenToYuan
		// is given a String here.
		holder.money.setText(MoneyFormat.fenToYuan(pp.getPurchaseAmount() + ""));
		holder.bonus.setText(MoneyFormat.fenToYuan(pp.getExpectedIncome() + ""));
		holder.time.setText(DateTimeUtils.convertCompactDate(
				DateTimeUtils.DOT_DATE_PATTERN, pp.getPurchaseDate()));
		holder.dueDate.setText(DateTimeUtils.convertCompactDate(
				DateTimeUtils.DOT_DATE_PATTERN, pp.getExpiryDate()));
		return convertView;
	}

	// 根据状态码返回状态文字，并设置状态控件的可见性
	private String getStateText(View view, String expiryStatus) {
		// Stays empty for unknown codes, so an unrecognised or null status shows no label and
		// hides the view.
		String stateText = "";
		// Comparing literal-first keeps a null status from throwing.
		if ("1".equals(expiryStatus)) {
			view.setVisibility(View.VISIBLE);
			stateText = "已受理";
		} else if ("2".equals(expiryStatus)) {
			view.setVisibility(View.VISIBLE);
			stateText = "投资中";
		} else if ("3".equals(expiryStatus)) {
			view.setVisibility(View.VISIBLE);
			stateText = "申购失败";
		} else if ("4".equals(expiryStatus)) {
			// Status "4" hides the label, matching the actual-revenue caption chosen in getView.
			view.setVisibility(View.GONE);
			stateText = "";
		} else {
			view.setVisibility(View.GONE);
		}
		return stateText;
	}

	class DjsTransViewHolder {
		TextView name;
		TextView state;
		TextView money;
		TextView bonus;
		TextView time;
		TextView dueDate;
		TextView finalRevenue;
		RelativeLayout payTimeLayout;
	}
}
