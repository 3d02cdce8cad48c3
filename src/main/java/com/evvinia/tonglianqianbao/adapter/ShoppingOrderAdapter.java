/*
 * Lists shopping orders, one row each. A row's container gets one inflated sub-view for each goods
 * item in the order. getView reuses or creates a ShoppingOrderViewHolder and calls bindOrder,
 * which rebuilds the container's children from scratch on each call.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.OrderInfo2;

import java.util.ArrayList;
import java.util.List;

public class ShoppingOrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This initial empty list is replaced by the constructor argument.
	 */
	private List<OrderInfo2> orders = new ArrayList<OrderInfo2>();
	private LayoutInflater inflater;

	public ShoppingOrderAdapter(Context context, List<OrderInfo2> orders) {
		super();
		this.context = context;

		// The inflater is created once here and reused by getView and by every holder's bindOrder.
		inflater = LayoutInflater.from(context);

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
		ShoppingOrderViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_mine_shopping_order, null);

			viewHolder = new ShoppingOrderViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShoppingOrderViewHolder) convertView.getTag();
		}

		OrderInfo2 order = orders.get(position);

		viewHolder.bindOrder(order, position);

		return convertView;
	}

	class ShoppingOrderViewHolder {

		private LinearLayout orderContainer;

		public ShoppingOrderViewHolder(View view) {
			orderContainer = view.findViewById(R.id.mine_order_container);
		}

		public void bindOrder(OrderInfo2 order, int position) {

			int itemCount = order.getGoodsItems().size();

			// Clearing the container first keeps a recycled row from stacking the previous order's
			// items on top of the new ones.
			if (orderContainer.getChildCount() > 0) {
				orderContainer.removeAllViews();
			}

			// Adds exactly one sub-view per goods item, so an order with no items leaves the
			// container empty.
			for (int i = 0; i < itemCount; i++) {
				View itemView = inflater.inflate(R.layout.item_shopping_cart_sub_view, null);
				// 设置布局参数
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Layout params are set by hand because inflating with a null parent drops the
				// root layout attributes of the sub-view's XML; each item fills the container's
				// width and wraps its height.
				itemView.setLayoutParams(params);
				orderContainer.addView(itemView);
			}
		}
	}
}
