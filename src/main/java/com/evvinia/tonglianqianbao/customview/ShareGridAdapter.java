/*
 * Supplies the cells of a share grid, pairing each icon resource with the label at the same index:
 * four default entries, or the arrays passed to the second constructor. getCount follows the icons
 * array, so labels must be at least as long or getView throws an index error. getView inflates a
 * new share_friends_item view on every call. getItem returns null and getItemId returns 0 for
 * every position.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

/**
 * 显示分享项的适配器
 */
class ShareGridAdapter extends BaseAdapter {
	// 图标和名称
	private Integer[] icons = { R.drawable.more_icon_weibo_nor,
			R.drawable.more_icon_wechat_nor, R.drawable.more_icon_fri_nor,
			R.drawable.logo_email_normal };
	/**
	 * Matched to icons by index, so position 0 shows the first icon with the first label.
	 */
	private String[] labels = { "新浪微博", "微信好友", "朋友圈", "短信" };

	private Context context;

	public ShareGridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The arrays are held by reference, so later changes to them reach subsequent getView calls.
	 */
	public ShareGridAdapter(Context context, Integer[] icons, String[] labels) {
		this.context = context;
		this.icons = icons;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// viewGroup是最外层控件
		View shareView = LayoutInflater.from(context).inflate(
				R.layout.share_friends_item, null);
		ImageView icon = (ImageView) shareView
				.findViewById(R.id.sharefriends_img);
		TextView label = (TextView) shareView
				.findViewById(R.id.sharefriends_text);
		icon.setImageResource(icons[i]);
		label.setText(labels[i]);
		return shareView;
	}

}
