/*
 * Lists the bill items of a clinic visit, each row showing the item's name, total, spec, quantity
 * and unit price under an optional prescribing-doctor header. The header is shown for items of
 * type TYPE_FIRST and hidden for TYPE_SECOND, so the types set on the items decide where headers
 * appear. Rows are inflated only when no recycled view is offered, and their views are cached in a
 * holder kept as the view's tag.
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
import com.evvinia.tonglianqianbao.adapter.bean.BillItem2;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 *  就诊详情
 * 
 */
public class MenzhenDetailAdapter extends BaseAdapter {
	
	private Context context;
	private List<BillItem2> items;
	
	public MenzhenDetailAdapter(Context context, List<BillItem2> items){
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
		
		MenzhenDetailViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new MenzhenDetailViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_card_menzhen_detail, null);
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
			viewHolder = (MenzhenDetailViewHolder)convertView.getTag();
		}
		BillItem2 billItem2 = items.get(position);
		// Visibility is set on each bind because rows are recycled; an item of any other type
		// keeps whatever visibility the reused view last had.
		if(billItem2.getType()==BillItem2.TYPE_FIRST){
			viewHolder.doctorHeadLayout.setVisibility(View.VISIBLE);
		}else if(billItem2.getType()==BillItem2.TYPE_SECOND){
			viewHolder.doctorHeadLayout.setVisibility(View.GONE);
		}
		
		// Doctor name and date are filled even when the header is hidden, so the header is current
		// whenever a reused view shows it.
		viewHolder.doctorName.setText("处方医生："+ billItem2.getPrescriber());
		viewHolder.doctorDate.setText(billItem2.getPrescribeTime());
		viewHolder.medicineName.setText(billItem2.getItemName());
		
		// Money values reach MoneyFormat.fenToYuan as decimal strings; an amount of 250 is passed
		// as "250" and the result gets the 元 suffix.
		viewHolder.medicineSum.setText(MoneyFormat.fenToYuan(billItem2.getAmount()+"")+"元");
		viewHolder.medicineSpec.setText("规格:"+billItem2.getItemSpec());
		// The quantity is joined to the label through string concatenation, so whatever
		// getItemQuantity returns is shown in its string form, with null shown as "null".
		viewHolder.medicineQuantity.setText("数量:"+billItem2.getItemQuantity()+"");
		viewHolder.medicinePrice.setText("单价:"+MoneyFormat.fenToYuan(billItem2.getUnitPrice()+"")+"元");
		
		return convertView;
	}
	
	/**
	 * Caches the row's views; all eight are looked up once right after inflation.
	 */
	class MenzhenDetailViewHolder{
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
