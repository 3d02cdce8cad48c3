/*
 * Shows orders as list rows, each listing a limited number of goods sub-views with a "more" area
 * that lets the list grow. Each order stores its own preview count. bindItem clamps that count to
 * the number of goods, inflates that many sub-views, and shows the more area only while some goods
 * stay hidden. Clicking the more area calls showMore, which raises the count by three and calls
 * notifyDataSetChanged so that getView binds the row again.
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

public class ShoppingCartAdapter extends BaseAdapter {
	private List<OrderInfo2> items = new ArrayList<OrderInfo2>();
	private Context context;
	private LayoutInflater inflater;

	public ShoppingCartAdapter(Context context, List<OrderInfo2> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ShoppingCartViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shopping_cart, null);
			holder = new ShoppingCartViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ShoppingCartViewHolder) convertView.getTag();
		}
		holder.bindItem(items.get(position), position);
		// The listener is set on every bind because the final position it captures must match the
		// order the recycled view now shows.
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMore(position);
			}
		});
		return convertView;
	}

	/**
	 * Example: an order with 5 goods and a preview count of 3 shows 3 sub-views. One click sets
	 * the count to 6, and the next bind clamps it to 5 and hides the more area.
	 */
	private void showMore(int listPosition) {

		OrderInfo2 thisInfo = items.get(listPosition);
		thisInfo.setPreviewCount(thisInfo.getPreviewCount() + 3);
		notifyDataSetChanged();
	}

	class ShoppingCartViewHolder {
		private LinearLayout itemContainer;
		private LinearLayout moreLayout;

		public ShoppingCartViewHolder(View convertView) {

			itemContainer = (LinearLayout) convertView
					.findViewById(R.id.shopping_cart_item_container);

			moreLayout = (LinearLayout) convertView
					.findViewById(R.id.shopping_cart_more_layout);
		}

		public void bindItem(OrderInfo2 info, int position) {

			// Recycled rows still hold the previous order's sub-views, so they are cleared before
			// new ones are added.
			if (itemContainer.getChildCount() > 0) {
				itemContainer.removeAllViews();
			}

			// The clamp is written back to the order, so after a bind the stored preview count is
			// at most the goods count. An empty goods list gives a count of 0, no sub-views and no
			// more area.
			if (info.getPreviewCount() >= info.getGoodsItems().size()) {//数量
				info.setPreviewCount(info.getGoodsItems().size());
				moreLayout.setVisibility(View.GONE);
			} else {
				moreLayout.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < info.getPreviewCount(); i++) {
				View view = inflater.inflate(
						R.layout.item_shopping_cart_sub_view, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(layoutParams);
				// The divider under the last goods entry is hidden only when all entries are
				// shown; while more remain, it stays visible above the more area.
				if (i == (info.getGoodsItems().size() - 1)
						&& moreLayout.getVisibility() == View.GONE) {
					view.findViewById(R.id.item_shopping_last_divid_line)
							.setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.item_shopping_last_divid_line)
							.setVisibility(View.VISIBLE);
				}
				itemContainer.addView(view);
			}

		}
	};
}
