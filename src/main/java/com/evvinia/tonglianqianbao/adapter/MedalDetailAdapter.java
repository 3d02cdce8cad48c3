/*
 * Renders medal-detail rows in which each MedalDetail's type picks one of four sections from a
 * single row layout: plain text, a strip of three icon-and-name items, a text block inside a
 * relative layout, or a second text view. getView inflates the layout once per recycled view,
 * hides every section, then shows and fills only the section that the type selects.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.MedalDetail;

import java.util.List;

public class MedalDetailAdapter extends BaseAdapter {

	private Context context;
	private List<MedalDetail> detailList;

	public MedalDetailAdapter(Context context, List<MedalDetail> detailList) {
		this.context = context;
		this.detailList = detailList;
	}

	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MedalDetailViewHolder holder = null;

		if (convertView == null) {
			holder = new MedalDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medal_detail, null);
			holder.singleText = convertView.findViewById(R.id.tv_one);

			holder.twoItemsLayout = convertView.findViewById(R.id.ll_two);

			holder.iconOne = convertView.findViewById(R.id.iv_icon_one);
			holder.iconTwo = convertView.findViewById(R.id.iv_icon_two);
			holder.iconThree = convertView.findViewById(R.id.iv_icon_three);
			holder.nameOne = convertView.findViewById(R.id.tv_name_one);
			holder.nameTwo = convertView.findViewById(R.id.tv_name_two);
			holder.nameThree = convertView.findViewById(R.id.tv_name_three);

			holder.threeItemsLayout = convertView.findViewById(R.id.rl_three);
			holder.threeText = convertView.findViewById(R.id.tv_three);

			holder.fourText = convertView.findViewById(R.id.tv_four);

			convertView.setTag(holder);
		} else {
			holder = (MedalDetailViewHolder) convertView.getTag();
		}

		// All four sections are hidden before the switch because rows are recycled; without this,
		// a row could keep the section left over from an earlier type.
		holder.singleText.setVisibility(View.GONE);
		holder.twoItemsLayout.setVisibility(View.GONE);
		holder.threeItemsLayout.setVisibility(View.GONE);
		holder.fourText.setVisibility(View.GONE);

		MedalDetail medalDetail = detailList.get(position);
		switch (medalDetail.type) {
		case 1:
			holder.singleText.setVisibility(View.VISIBLE);
			holder.singleText.setText(medalDetail.text);
			break;
		// Type 2 reads items 0, 1 and 2 by index, so its item list must hold at least three
		// entries or get throws IndexOutOfBoundsException; entries past the third are ignored.
		case 2:
			holder.twoItemsLayout.setVisibility(View.VISIBLE);
			holder.iconOne.setImageResource(medalDetail.items.get(0).icon);
			holder.nameOne.setText(medalDetail.items.get(0).name);
			holder.iconTwo.setImageResource(medalDetail.items.get(1).icon);
			holder.nameTwo.setText(medalDetail.items.get(1).name);
			holder.iconThree.setImageResource(medalDetail.items.get(2).icon);
			holder.nameThree.setText(medalDetail.items.get(2).name);
			break;
		case 3:
			holder.threeItemsLayout.setVisibility(View.VISIBLE);
			holder.threeText.setText(medalDetail.text);
			break;
		case 4:
			holder.fourText.setVisibility(View.VISIBLE);
			holder.fourText.setText(medalDetail.text);
			break;
		// Any type other than 1 to 4 leaves every section hidden, so the row draws empty.
		default:
			break;
		}

		return convertView;
	}

	class MedalDetailViewHolder {
		TextView singleText;

		LinearLayout twoItemsLayout;
		ImageView iconOne;
		ImageView iconTwo;
		ImageView iconThree;
		TextView nameOne;
		TextView nameTwo;
		TextView nameThree;

		RelativeLayout threeItemsLayout;
		TextView threeText;

		TextView fourText;

	}

}
