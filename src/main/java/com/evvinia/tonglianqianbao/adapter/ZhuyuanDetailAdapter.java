/*
 * Lists the charge items of a hospital stay, each row showing the item's name, total, spec,
 * quantity and unit price under an optional prescribing-doctor header. Items of type TYPE_FIRST
 * show the header and TYPE_SECOND items hide it, so the item types decide where each doctor's
 * group starts. Rows are inflated only when no recycled view is offered, and their views are
 * cached in a holder kept as the view's tag.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ChargeItem;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 *  就诊详情
 * 
 */
public class ZhuyuanDetailAdapter extends BaseAdapter {
	
	private Context context;
	private List<ChargeItem> items;
	
	public ZhuyuanDetailAdapter(Context context, List<ChargeItem> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ZhuyuanDetailViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ZhuyuanDetailViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_card_zhuyuan_detail, null);
			viewHolder.doctorHeadLayout = convertView.findViewById(R.id.ll_doctor_headview);
			viewHolder.doctorName = convertView.findViewById(R.id.tv_doctor_name);
			viewHolder.doctorDate = convertView.findViewById(R.id.tv_doctor_date);
			viewHolder.medicineName = convertView.findViewById(R.id.tv_medicine_name);
			viewHolder.medicineSum = convertView.findViewById(R.id.tv_medicine_sum);
			viewHolder.medicineSpec = convertView.findViewById(R.id.tv_medicine_spec);
			viewHolder.medicineQuantity = convertView.findViewById(R.id.tv_medicine_quantity);
			viewHolder.medicinePrice = convertView.findViewById(R.id.tv_medicine_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ZhuyuanDetailViewHolder)convertView.getTag();
		}
		ChargeItem chargeItem = items.get(position);
		// Visibility is set on each bind because rows are recycled; an item whose type is neither
		// constant keeps whatever visibility the reused view last had.
		if(chargeItem.getType()==ChargeItem.TYPE_FIRST){
			viewHolder.doctorHeadLayout.setVisibility(View.VISIBLE);
		}else if(chargeItem.getType()==ChargeItem.TYPE_SECOND){
			viewHolder.doctorHeadLayout.setVisibility(View.GONE);
		}
		
		// The header texts are filled even while hidden, so a reused view that shows the header
		// never displays an earlier item's doctor.
		viewHolder.doctorName.setText("处方医生："+ chargeItem.getPrescriber());
		viewHolder.doctorDate.setText(chargeItem.getPrescribeTime());
		viewHolder.medicineName.setText(chargeItem.getItemName());
		
		// Money values reach MoneyFormat.fenToYuan as decimal strings; an amount of 250 is passed
		// as "250" and the result gets the 元 suffix.
		viewHolder.medicineSum.setText(MoneyFormat.fenToYuan(chargeItem.getAmount()+"")+"元");
		viewHolder.medicineSpec.setText("规格:"+chargeItem.getItemSpec());
		// String concatenation shows the quantity in its string form, and a null quantity as
		// "null".
		viewHolder.medicineQuantity.setText("数量:"+chargeItem.getItemQuantity()+"");
		viewHolder.medicinePrice.setText("单价:"+ MoneyFormat.fenToYuan(chargeItem.getUnitPrice()+"")+"元");
		
		return convertView;
	}
	
	/**
	 * Caches the row's views; all eight are looked up once right after inflation.
	 */
	class ZhuyuanDetailViewHolder{
		LinearLayout doctorHeadLayout;//医生头部信息区域
		TextView doctorName;
		TextView doctorDate;
		
		TextView medicineName;
		TextView medicineSum;
		
		TextView medicineSpec;//规格
		TextView medicineQuantity;//数量
		TextView medicinePrice;
	}

}
