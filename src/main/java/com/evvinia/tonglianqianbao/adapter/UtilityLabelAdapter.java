/*
 * Lists payment labels, one row per UtilityLableVo in the caller's list. Each row shows the label
 * name, a divider under every row except the last, and a state icon while the label is selected.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.UtilityLableVo;

import java.util.List;

/**
 * 缴费标签适配器
 */
public class UtilityLabelAdapter extends BaseAdapter {

	private Context context = null;

	private List<UtilityLableVo> labels = null;

	private LayoutInflater inflater = null;

	public UtilityLabelAdapter(Context ctx, List<UtilityLableVo> items) {

		this.context = ctx;

		this.labels = items;

		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {

		return labels.size();
	}

	@Override
	public Object getItem(int position) {

		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UtilityLabelHolder holder;

		// Child views are found once per inflated row and kept in its tag, and recycled rows reuse
		// them.
		if (convertView == null) {

			holder = new UtilityLabelHolder();

			convertView = inflater.inflate(R.layout.item_utility_lable, null);

			holder.labelName = convertView.findViewById(R.id.tv_lable_name);

			holder.divider = convertView.findViewById(R.id.v_labe_line);

			holder.stateIcon = convertView.findViewById(R.id.iv_lable_state);

			convertView.setTag(holder);

		} else {

			holder = (UtilityLabelHolder) convertView.getTag();
		}

		UtilityLableVo label = labels.get(position);

		// Only the last row hides its divider: with four labels, position 3 has none and positions
		// 0–2 show it. Both cases are set so a recycled row is correct.
		if (position == labels.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		holder.labelName.setText(label.getTagName());

		// The icon follows isSelect. The adapter never changes selection itself, so callers update
		// the flags and call notifyDataSetChanged.
		if (label.isSelect()) {
			holder.stateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.stateIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class UtilityLabelHolder {

		TextView labelName;

		View divider;

		ImageView stateIcon;
	}
}
