/*
 * Binds a list of CoupMenuLeftVo items to dropdown menu rows. Each row's label comes from one of
 * four text fields, chosen by the item's vType, and its background colour comes from the selection
 * flag. The caller's list is kept directly, so later changes to it appear on the next redraw, and
 * the position doubles as the item id.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMenuLeftVo;

import java.util.List;

/**
 * 
 * @ClassName: MenuLeftAdapter
 * @Description: 左菜单设置
 * 
 */
public class MenuLeftAdapter extends BaseAdapter {

	/**
	 * Row view cache kept in the row's tag; only the name view is needed for this menu.
	 */
	class MenuLeftViewHolder {
		TextView nameView;
	}

	private Context context;
	private List<CoupMenuLeftVo> menuList;

	public MenuLeftAdapter(Context context, List<CoupMenuLeftVo> menuList) {
		this.context = context;
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuLeftViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MenuLeftViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dropdown_menu_list,
					null);
			viewHolder.nameView = convertView.findViewById(R.id.tv_menu_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MenuLeftViewHolder) convertView.getTag();
		}

		CoupMenuLeftVo menuItem = menuList.get(position);

		// Setting the colour in both branches resets recycled rows that last showed a selected
		// item.
		if (menuItem.getIsSelected()) {
			convertView.setBackgroundResource(R.color.white);// 选中
		} else {
			convertView.setBackgroundResource(R.color.comment_bg); // 未选中
		}

		// 1: 距离, 2: 区域, 3: 城市, 4: 排序
		switch (menuItem.getvType()) {
			case 1:
				viewHolder.nameView.setText(menuItem.getDistanceText());
				break;
			case 2:
				viewHolder.nameView.setText(menuItem.getArea_text());
				break;
			case 3:
				viewHolder.nameView.setText(menuItem.getCity_text());
				break;
			case 4:
				viewHolder.nameView.setText(menuItem.getSort_text());
				break;
			default:
				break;
		}
		return convertView;
	}

}
