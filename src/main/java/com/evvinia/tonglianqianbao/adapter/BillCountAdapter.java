package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountDataVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.OrderRecord2;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 账单统计适配器: one group a month (incomeList and payList share the index) with its income and
 * expenses, and that month's orders as children. An order of kind TYPE_ONE stands for a month
 * without orders.
 */
public class BillCountAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<BillCountDataVo> incomeList;
	private List<BillCountDataVo> payList;
	private List<List<OrderRecord2>> orderList;
	private BillSelectInfoVo selectedFilter;

	public BillCountAdapter(Context context, List<BillCountDataVo> incomeList,
			List<BillCountDataVo> payList, List<List<OrderRecord2>> orderList) {
		this.context = context;
		this.incomeList = incomeList;
		this.payList = payList;
		this.orderList = orderList;
	}

	/** The filter the figures were loaded under; its name heads each month. */
	public void setSelectedFilter(BillSelectInfoVo selectedFilter) {
		this.selectedFilter = selectedFilter;
	}

	@Override
	public int getGroupCount() {
		return Math.min(incomeList.size(), payList.size());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition >= orderList.size() || orderList.get(groupPosition) == null) {
			return 0;
		}
		return orderList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return incomeList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orderList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_count_group, null);
			holder.monthText = convertView.findViewById(R.id.tv_bill_month);
			holder.filterText = convertView.findViewById(R.id.tv_bill_filter);
			holder.incomeText = convertView.findViewById(R.id.tv_bill_income);
			holder.outpayText = convertView.findViewById(R.id.tv_bill_outpay);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		BillCountDataVo income = incomeList.get(groupPosition);
		BillCountDataVo pay = payList.get(groupPosition);
		holder.monthText.setText(DateTimeUtils.reformatTruncatedDate("yyyyMM", "yyyy年MM月", income.getDate()));
		holder.filterText.setText(selectedFilter == null ? "" : selectedFilter.getFilterName());
		holder.incomeText.setText("收入 " + MoneyFormat.fenToYuan("" + income.getIncome()));
		holder.outpayText.setText("支出 " + MoneyFormat.fenToYuan("" + pay.getOutpay()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_count_child, null);
			holder.nameText = convertView.findViewById(R.id.tv_order_name);
			holder.timeText = convertView.findViewById(R.id.tv_order_time);
			holder.amountText = convertView.findViewById(R.id.tv_order_amount);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		OrderRecord2 order = orderList.get(groupPosition).get(childPosition);
		if (order.getKind() != OrderRecord2.TYPE_TWO) {
			holder.nameText.setText("本月暂无交易记录");
			holder.timeText.setText("");
			holder.amountText.setText("");
			return convertView;
		}
		holder.nameText.setText(order.getOrderTitle());
		holder.timeText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
				"MM-dd HH:mm", order.getCreateDate()));
		holder.amountText.setText(MoneyFormat.fenToYuanWithSign("" + order.getAmount()));
		// Money paid out shows in the expense colour.
		holder.amountText.setTextColor(context.getResources().getColor(
				order.getAmount() < 0 ? R.color.ime_text_color_y : R.color.ime_text_color0));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		TextView monthText;
		TextView filterText;
		TextView incomeText;
		TextView outpayText;
	}

	class ChildHolder {
		TextView nameText;
		TextView timeText;
		TextView amountText;
	}
}
