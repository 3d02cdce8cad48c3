package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.R;

import java.util.List;

/**
 * 账单筛选适配器: one cell a filter, its name in the filter's chart colour.
 */
public class BillSelectAdapter extends BaseAdapter {

	private Context context;
	private List<BillSelectInfoVo> filters;

	public BillSelectAdapter(Context context, List<BillSelectInfoVo> filters) {
		this.context = context;
		this.filters = filters;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_select, null);
			nameText = convertView.findViewById(R.id.tv_filter_name);
			convertView.setTag(nameText);
		} else {
			nameText = (TextView) convertView.getTag();
		}
		BillSelectInfoVo filter = filters.get(position);
		nameText.setText(filter.getFilterName());
		// A colour the server sends malformed leaves the default text colour.
		try {
			nameText.setTextColor(Color.parseColor(filter.getColorCode()));
		} catch (RuntimeException e) {
			nameText.setTextColor(context.getResources().getColor(R.color.ime_text_color));
		}
		return convertView;
	}
}
