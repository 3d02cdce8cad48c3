package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.CustomMenuVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义菜单适配器: the account functions that can sit on the two shortcut places, two a row
 * under their group heading; the ones now chosen (leftId, rightId) carry a mark.
 */
public class CustomMenuAdapter extends BaseAdapter {

	private Context context;
	private int leftId;
	private int rightId;
	private List<CustomMenuVo> menus = new ArrayList<CustomMenuVo>();

	public CustomMenuAdapter(Context context, int leftId, int rightId) {
		this.context = context;
		this.leftId = leftId;
		this.rightId = rightId;
		menus.add(new CustomMenuVo(CustomMenuVo.TYPE_TAG, "资金", 0, null, 0, null));
		menus.add(new CustomMenuVo(CustomMenuVo.TYPE_ITEM, null, R.id.ACCT0002, "充值", R.id.ACCT0003, "提现"));
		menus.add(new CustomMenuVo(CustomMenuVo.TYPE_ITEM, null, R.id.ACCT1007, "余额账户", R.id.ACCT1031, "优惠券"));
		menus.add(new CustomMenuVo(CustomMenuVo.TYPE_TAG, "卡券", 0, null, 0, null));
		menus.add(new CustomMenuVo(CustomMenuVo.TYPE_ITEM, null, R.id.ACCT1009, "通联卡", R.id.ACCT1011, "健康卡"));
		menus.add(new CustomMenuVo(CustomMenuVo.TYPE_ITEM, null, R.id.ACCT1008, "通联积分", R.id.ACCT1006, "卡入口"));
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuHolder holder;
		if (convertView == null) {
			holder = new MenuHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_custom_menu, null);
			holder.tagText = convertView.findViewById(R.id.tv_menu_tag);
			holder.itemsLayout = convertView.findViewById(R.id.ll_menu_items);
			holder.leftText = convertView.findViewById(R.id.tv_menu_left);
			holder.leftMark = convertView.findViewById(R.id.iv_menu_left);
			holder.rightText = convertView.findViewById(R.id.tv_menu_right);
			holder.rightMark = convertView.findViewById(R.id.iv_menu_right);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}
		CustomMenuVo menu = menus.get(position);
		if (menu.getvType() == CustomMenuVo.TYPE_TAG) {
			holder.tagText.setVisibility(View.VISIBLE);
			holder.itemsLayout.setVisibility(View.GONE);
			holder.tagText.setText(menu.getvTypeName());
		} else {
			holder.tagText.setVisibility(View.GONE);
			holder.itemsLayout.setVisibility(View.VISIBLE);
			holder.leftText.setText(menu.getLeftText());
			holder.rightText.setText(menu.getRightText());
			holder.leftMark.setVisibility(isChosen(menu.getLeftId()) ? View.VISIBLE : View.GONE);
			holder.rightMark.setVisibility(isChosen(menu.getRightId()) ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	private boolean isChosen(int id) {
		return id == leftId || id == rightId;
	}

	class MenuHolder {
		TextView tagText;
		View itemsLayout;
		TextView leftText;
		ImageView leftMark;
		TextView rightText;
		ImageView rightMark;
	}
}
