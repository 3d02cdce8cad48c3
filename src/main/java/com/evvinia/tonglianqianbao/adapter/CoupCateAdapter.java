/*
 * Turns a list of coupon categories into dropdown submenu rows that show each category's name and
 * a check icon for the selected entry. The adapter keeps the caller's list itself rather than a
 * copy, so selection changes made on that list appear once the owning view refreshes.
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
import com.evvinia.tonglianqianbao.adapter.bean.CoupCateVo;

import java.util.List;

public class CoupCateAdapter extends BaseAdapter {
	private Context context;
	private List<CoupCateVo> cates;
	
	public CoupCateAdapter(Context context, List<CoupCateVo> categories) {
		this.context = context;
		this.cates = categories;
	}
	
	@Override
	public int getCount() {
		return cates.size();
	}

	@Override
	public Object getItem(int position) {
		return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoupCateViewHolder holder;
		// A new row is inflated only when there is no recycled view; its child views are cached in
		// a holder stored as the tag so later binds skip the lookups.
		if (convertView == null) {
			holder = new CoupCateViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dropdown_submenu_list, null);
			holder.nameText = convertView.findViewById(R.id.tv_sub_menu_name);
			holder.checkIcon = convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (CoupCateViewHolder)convertView.getTag();
		}
		CoupCateVo cate = cates.get(position);
		holder.nameText.setText(cate.getC1_name());
		// Both branches set visibility, because a recycled row may still show the icon from the
		// position it held before.
		if (cate.getIsSelected()) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class CoupCateViewHolder {
		TextView nameText;
		ImageView checkIcon;
	}

}
