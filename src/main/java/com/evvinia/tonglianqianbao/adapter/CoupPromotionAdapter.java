/*
 * Shows a merchant's promotions as rows with a title, an optional bank-limit line, the remaining
 * stock and an icon chosen by account type. Rows are built once and then recycled through a holder
 * kept in the view tag, so each bind must reset every view whose state varies by item.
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
import com.evvinia.tonglianqianbao.adapter.bean.CoupPromotionVo;

import java.util.List;

public class CoupPromotionAdapter extends BaseAdapter {
	private Context context;
	private List<CoupPromotionVo> promotions;
	
	public CoupPromotionAdapter(Context context, List<CoupPromotionVo> promotions) {
		this.context = context;
		this.promotions = promotions;
	}
	
	@Override
	public int getCount() {
		return promotions.size();
	}

	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UtilityItemViewHolder holder;
		if (convertView == null) {
			holder = new UtilityItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coup_promotion_in_merchant, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_merchant_hui_name);
			holder.subText = (TextView)convertView.findViewById(R.id.tv_merchant_hui_memo);
			holder.valueText = (TextView)convertView.findViewById(R.id.tv_merchant_hui_remain);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_merchant_hui_icon);
			convertView.setTag(holder);
		} else {
			holder = (UtilityItemViewHolder)convertView.getTag();
		}
		CoupPromotionVo promotion = promotions.get(position);
		holder.titleText.setText(promotion.getPromotion_name());
		// The bank-limit line is shown only when the promotion has a limit bank; otherwise it is
		// hidden so a recycled row drops the previous item's text.
		if (!com.dratania.ofa.utils.ObjectUtils.isEmpty(promotion.getLimit_bank())) {
			holder.subText.setVisibility(View.VISIBLE);
			holder.subText.setText(promotion.getLimit_bank());
		} else {
			holder.subText.setVisibility(View.GONE);
		}
		// Stock is wrapped in fixed text, so an inventory of 3 displays as 还剩3份.
		holder.valueText.setText("还剩" + promotion.getInventory() + "份");
		// Type 2 selects one icon and type 1 another; any other value sets no image, so the row
		// keeps whatever icon it already had.
		if (promotion.getAccount_type() == 2) {
			holder.icon.setImageResource(R.drawable.ios_hxf_yin);
		} else if (promotion.getAccount_type() == 1){
			holder.icon.setImageResource(R.drawable.ios_hxf_hui);
		}
		return convertView;
	}

}
