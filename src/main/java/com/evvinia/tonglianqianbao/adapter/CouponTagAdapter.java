/*
 * Binds a list of CoupTagVo items to dropdown menu rows. Each row shows the item's name, an icon
 * fetched from its image URL, and a background colour that marks whether the item is selected. The
 * adapter keeps the caller's list itself, so count and rows follow that list on each redraw, and
 * the item id is simply the position.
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
import com.evvinia.tonglianqianbao.adapter.bean.CoupTagVo;
import com.evvinia.tonglianqianbao.util.ImageLoaderHelper;

import java.util.List;

/**
 * 
  * @ClassName: CouponTagAdapter
  * @Description: 标签菜单设置
  *
 */
public class CouponTagAdapter extends BaseAdapter {
	
	/**
	 * Caches a row's child views; it is stored in the row's tag so recycled rows skip the view
	 * lookups.
	 */
	class CouponTagViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	private Context context;
	private List<CoupTagVo> tagList;

	public CouponTagAdapter(Context context,List<CoupTagVo> tagList) {
		this.context = context;
		this.tagList = tagList;
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponTagViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CouponTagViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dropdown_menu_list, null);
			viewHolder.nameView = convertView.findViewById(R.id.tv_menu_name);
			viewHolder.iconView = convertView.findViewById(R.id.iv_menu_name);
			// Storing the holder as the tag is what lets the else branch below recover it from a
			// recycled row.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponTagViewHolder) convertView.getTag();
		}

		CoupTagVo menuItem = tagList.get(position);
		// 设置名称
		viewHolder.nameView.setText(menuItem.getTag_name());
		// 设置小图片
		viewHolder.iconView.setVisibility(View.VISIBLE);
		// A fresh loader helper is built on every bind, aimed at this row's icon view, and it
		// requests the image for the current item's URL.
		ImageLoaderHelper ih = new ImageLoaderHelper(context, viewHolder.iconView);
		ih.getImageLoader().get(menuItem.getImg_url(), ih.getImageListener());
		// Both branches set the background, so a recycled row never keeps the previous item's
		// selection colour.
		if (menuItem.getIsSelected()) {
			convertView.setBackgroundResource(R.color.white);//选中
		} else {
			convertView.setBackgroundResource(R.color.comment_bg);	//未选中
		}
		return convertView;
	}

}
