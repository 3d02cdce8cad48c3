/*
 * Binds a list of CoupMenuRightVo items to submenu rows. Each row takes its label from one of
 * three name fields, chosen by the item's vType, and shows a check image only for the selected
 * item. It inflates a different row layout than the left menu. The caller's list is used directly,
 * and positions serve as item ids.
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
import com.evvinia.tonglianqianbao.adapter.bean.CoupMenuRightVo;

import java.util.List;

/**
 * 
 * @ClassName: MenuRightAdapter
 * @Description: 右菜单设置
 * 
 */
public class MenuRightAdapter extends BaseAdapter {

	/**
	 * Holds the label and the check image of a row and is stored in its tag for reuse.
	 */
	class MenuRightViewHolder {
		TextView nameView;
		ImageView selectedView;
	}

	private Context context;
	private List<CoupMenuRightVo> subMenuList;

	public MenuRightAdapter(Context context, List<CoupMenuRightVo> subMenuList) {
		this.context = context;
		this.subMenuList = subMenuList;
	}

	@Override
	public int getCount() {
		return subMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		return subMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuRightViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MenuRightViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dropdown_submenu_list, null);
			viewHolder.nameView = convertView.findViewById(R.id.tv_sub_menu_name);
			viewHolder.selectedView = convertView.findViewById(R.id.iv_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MenuRightViewHolder) convertView.getTag();
		}

		CoupMenuRightVo subMenuItem = subMenuList.get(position);
		// 1: 距离, 2: 区域, 3: 商圈
		switch (subMenuItem.getvType()) {
			case 1:
				viewHolder.nameView.setText(subMenuItem.getDistanceName());
				break;
			case 2:
				viewHolder.nameView.setText(subMenuItem.getArea_name());
				break;
			case 3:
				viewHolder.nameView.setText(subMenuItem.getArea_business_name());
				break;
			default:
				break;
		}
		// GONE, rather than INVISIBLE, removes the check image from layout on unselected rows, and
		// setting both states clears a reused row's earlier mark.
		if (subMenuItem.getIsSelected()) {
			viewHolder.selectedView.setVisibility(View.VISIBLE);// 选中
		} else {
			viewHolder.selectedView.setVisibility(View.GONE); // 未选中
		}
		return convertView;
	}

}
