package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.OrderSummary;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 电影订单适配器: name, time, amount in yuan and the status name of each order.
 */
public class MovieOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderSummary> orders;

	public MovieOrderAdapter(Context context, List<OrderSummary> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder holder;
		if (convertView == null) {
			holder = new OrderHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_movie_order, null);
			holder.nameText = convertView.findViewById(R.id.tv_order_name);
			holder.timeText = convertView.findViewById(R.id.tv_order_time);
			holder.amountText = convertView.findViewById(R.id.tv_order_amount);
			holder.statusText = convertView.findViewById(R.id.tv_order_status);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}
		OrderSummary order = orders.get(position);
		holder.nameText.setText(order.getOrderName());
		holder.timeText.setText(order.getOrderTime());
		holder.amountText.setText(MoneyFormat.fenToYuan("" + order.getOrderAmount()) + "元");
		holder.statusText.setText(order.getOrderStatusName());
		return convertView;
	}

	class OrderHolder {
		TextView nameText;
		TextView timeText;
		TextView amountText;
		TextView statusText;
	}
}
