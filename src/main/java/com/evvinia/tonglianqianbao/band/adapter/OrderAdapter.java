/*
 * Binds each Order to a row of the shared recycler adapter: the order number as title, the trade
 * date as detail and the amount as value.
 */
package com.evvinia.tonglianqianbao.band.adapter;

import android.content.Context;

import com.evvinia.tonglianqianbao.band.model.Order;
import com.evvinia.tonglianqianbao.band.ui.base.widget.recycler.BaseRecyclerAdapter;

import java.util.List;
import java.util.Locale;

/** Paid wallet orders still to be written to the card. */
public class OrderAdapter extends BaseRecyclerAdapter<Order> {

	public OrderAdapter(Context context, List<Order> orders, OnItemClickListener listener) {
		super(context, orders, listener);
	}

	@Override
	protected void bind(RowHolder row, Order order) {
		row.title.setText(order.orderNo);
		row.detail.setText(order.tradeDate);
		// The amount in fen is divided by 100.0 and printed with two decimals and 元; for example,
		// 1250 becomes "12.50元".
		row.value.setText(String.format(Locale.CHINA, "%.2f元", order.amount / 100.0));
	}
}
