package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 收支明细适配器: month header rows (type 1) and trade rows (types 0 and 2), on the same row layout
 * as the cloud account detail list. A wallet row (type 0) also shows the balance after the trade.
 */
public class TradeListAdapter extends BaseAdapter {

	private List<BudgetDetailItem> items = null;
	private Context context = null;

	public TradeListAdapter(Context context, List<BudgetDetailItem> items) {
		this.context = context;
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
		TradeViewHolder holder = null;
		if (null == convertView) {
			holder = new TradeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_line_cloud_detail, null);
			holder.detailRow = convertView.findViewById(R.id.ime_cloud_detail_001);
			holder.detailRow2 = convertView.findViewById(R.id.ime_cloud_detail_002);
			holder.detailRow4 = convertView.findViewById(R.id.ime_cloud_detail_004);
			holder.monthRow = convertView.findViewById(R.id.ime_cloud_detail_003);
			holder.monthView = convertView.findViewById(R.id.ime_cloud_detail_month);
			holder.incomeView = convertView.findViewById(R.id.ime_cloud_detail_income);
			holder.expensesView = convertView.findViewById(R.id.ime_cloud_detail_expenses);
			holder.typeView = convertView.findViewById(R.id.ime_cloud_detail_type);
			holder.stateView = convertView.findViewById(R.id.ime_cloud_detail_state);
			holder.valueView = convertView.findViewById(R.id.ime_cloud_detail_value);
			holder.amountView = convertView.findViewById(R.id.ime_cloud_detail_amount);
			convertView.setTag(holder);
		} else {
			holder = (TradeViewHolder) convertView.getTag();
		}

		BudgetDetailItem item = items.get(position);
		holder.detailRow2.setVisibility(View.GONE);
		if (item.getType() == 1) {
			holder.monthRow.setVisibility(View.VISIBLE);
			holder.detailRow.setVisibility(View.GONE);
			holder.detailRow4.setVisibility(View.GONE);
			holder.monthView.setText(item.getMonth());
			holder.incomeView.setText("");
			holder.expensesView.setText("");
		} else {
			holder.monthRow.setVisibility(View.GONE);
			holder.detailRow.setVisibility(View.VISIBLE);
			holder.detailRow4.setVisibility(View.VISIBLE);
			holder.typeView.setText(item.getLabel());
			holder.valueView.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
					DateTimeUtils.DATE_PATTERN, item.getValue()));
			holder.amountView.setText(formatAmount(item, item.getAmount()));
			holder.stateView.setText(item.getType() == 0 ? "余额" + formatAmount(item, item.getBalance()) : "");
			// A minus sign marks an expense.
			if (item.getAmount() != null && item.getAmount().contains("-")) {
				holder.amountView.setTextColor(context.getResources().getColor(R.color.ime_text_color_y));
			} else {
				holder.amountView.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
			}
		}
		return convertView;
	}

	/** Points stay whole numbers; money in fen is shown in yuan. */
	private String formatAmount(BudgetDetailItem item, String value) {
		return item.isInteger() ? value : MoneyFormat.fenToYuan(value);
	}

	class TradeViewHolder {
		RelativeLayout monthRow = null;
		TextView monthView = null;
		TextView incomeView = null;
		TextView expensesView = null;
		TextView typeView = null;
		TextView stateView = null;
		TextView valueView = null;
		TextView amountView = null;
		LinearLayout detailRow = null;
		LinearLayout detailRow2 = null;
		LinearLayout detailRow4 = null;
	}
}
