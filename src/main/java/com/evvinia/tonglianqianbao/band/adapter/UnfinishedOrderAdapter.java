/*
 * Binds each recharge order from the card SDK to the shared recycler row: the order id as title,
 * the time as detail and the amount as value.
 */
package com.evvinia.tonglianqianbao.band.adapter;

import android.content.Context;

import com.evvinia.tonglianqianbao.band.ui.base.widget.recycler.BaseRecyclerAdapter;

import java.util.List;
import java.util.Locale;

import cn.band.sdk.traffic.card.model.RechargeOrder;

/** The card's recharge orders not yet finished. */
public class UnfinishedOrderAdapter extends BaseRecyclerAdapter<RechargeOrder> {

	public UnfinishedOrderAdapter(Context context, List<RechargeOrder> orders, OnItemClickListener listener) {
		super(context, orders, listener);
	}

	@Override
	protected void bind(RowHolder row, RechargeOrder order) {
		row.title.setText(order.getOrderId());
		row.detail.setText(order.getTime());
		// The amount is treated as fen and divided by 100.0; for example, 500 becomes "5.00元".
		// Locale.CHINA keeps a dot as the decimal separator.
		row.value.setText(String.format(Locale.CHINA, "%.2f元", order.getAmount() / 100.0));
	}
}
