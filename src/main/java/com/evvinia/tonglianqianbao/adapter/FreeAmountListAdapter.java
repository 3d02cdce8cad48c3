package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.FontUtils;

import java.util.List;

/**
 * 免密金额的通用列表
 * 
 */
public class FreeAmountListAdapter extends BaseAdapter {

	/**
	 * 列表数据源
	 */
	private List<FreeAmountItem> items = null;

	/**
	 * 上下文环境
	 */
	private Context context = null;

	/**
	 * 构造方法
	 * 
	 * @param context 上下文环境
	 * @param items 数据源
	 */
	public FreeAmountListAdapter(Context context, List<FreeAmountItem> items) {
		super();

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

		FreeAmountViewHolder holder;
		if (convertView == null) {
			holder = new FreeAmountViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_free_amount_list_line,
					null);

			// 字体设置
			FontUtils.applyFont(context, convertView, "font/scyahei.ttf");

			holder.labelView = convertView.findViewById(R.id.item_line_tv);

			holder.iconView = convertView.findViewById(R.id.item_line_iv);

			holder.defaultBackground = convertView.getBackground();

			convertView.setTag(holder);
		} else {
			holder = (FreeAmountViewHolder) convertView.getTag();
		}

		FreeAmountItem item = items.get(position);

		// The first row gets the top background and the last row the bottom one. With a single
		// item only the top background is set, and middle rows get the layout's own background.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.ime_bg_02);
		} else if (position == (getCount() - 1)) {
			convertView.setBackgroundResource(R.drawable.ime_bg_03);
		} else {
			convertView.setBackgroundDrawable(holder.defaultBackground);
		}

		// 设置名称
		holder.labelView.setText(item.getLabel());

		// 设置图标字样
		if (item.isMarked()) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class FreeAmountViewHolder {

		// 名称字样
		TextView labelView;

		// 已选图标
		ImageView iconView;

		// 布局原有背景
		Drawable defaultBackground;
	}
}
