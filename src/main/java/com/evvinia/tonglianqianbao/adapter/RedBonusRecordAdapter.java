/*
 * Shows red-bonus exchange records (OrderInfo) as rows with exchange time, a type name and an
 * amount whose unit depends on the business code. The type name comes from one of two name maps in
 * AppConstants, with the record's trade note as the fallback.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.OrderInfo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 红包兑换记录的adapter
 */
public class RedBonusRecordAdapter extends BaseAdapter {

	private Context context;
	private List<OrderInfo> bonuses;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param bonuses 红包记录数据
	 */
	public RedBonusRecordAdapter(Context context, List<OrderInfo> bonuses) {
		this.context = context;
		this.bonuses = bonuses;
	}
	
	@Override
	public int getCount() {
		return bonuses.size();
	}

	@Override
	public Object getItem(int position) {
		// Delegates to getBonus, which gives callers the typed OrderInfo without a cast.
		return getBonus(position);
	}

	public OrderInfo getBonus(int position){
		return bonuses.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedBonusViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_red_bonus_record, null);
			viewHolder = new RedBonusViewHolder();
			viewHolder.timeText = convertView.findViewById(R.id.tv_get_bonus_time);
			viewHolder.typeText = convertView.findViewById(R.id.tv_bonus_type);
			viewHolder.amountUnitText = convertView.findViewById(R.id.tv_bonus_amount_unit);
			viewHolder.amountText = convertView.findViewById(R.id.tv_bonus_amount);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (RedBonusViewHolder)convertView.getTag();
		}
		OrderInfo bonus = bonuses.get(position);
		
		viewHolder.timeText.setText("兑换时间："+bonus.getCreateTime());
		
		// Business type 2 looks the name up by businessCode in billTypeNames; any other type looks
		// it up by businessTypeCode in fundTypeNames.
		String typeStr = bonus.getBusinessTypeCode()==2 ? AppConstants.billTypeNames.get(bonus.getBusinessCode()) :
			AppConstants.fundTypeNames.get(bonus.getBusinessTypeCode());
		// When the lookup gives nothing usable, the record's own trade note is shown instead.
		if(ObjectUtils.isEmpty(typeStr)){
			typeStr = bonus.getTradeNote();
		}
		
		viewHolder.typeText.setText(typeStr);
		// Code 16 is converted with fenToYuan and shown in 元; code 17 is shown raw in 点; any other
		// code is shown raw with the unit cleared, which also wipes a unit left on a recycled row.
		if(16==bonus.getBusinessCode()){
			viewHolder.amountUnitText.setText("元");
			viewHolder.amountText.setText(MoneyFormat.fenToYuan(""+bonus.getOrderAmount()));
		}else if(17==bonus.getBusinessCode()){
			viewHolder.amountUnitText.setText("点");
			viewHolder.amountText.setText(""+bonus.getOrderAmount());
		}else{
			viewHolder.amountUnitText.setText("");
			viewHolder.amountText.setText(""+bonus.getOrderAmount());
		}
		
		return convertView;
	}

	class RedBonusViewHolder{
		TextView timeText;
		TextView typeText;
		TextView amountUnitText;
		TextView amountText;
	}
}
