/*
 * Lists hospitals by name, inflating a row only when no recycled view is offered and caching its
 * single text view in a holder kept as the view's tag. The list passed to the constructor is read
 * by reference on every call.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.HospitalInfo;

import java.util.List;

/**
 * 医院列表
 * 
 */
public class HospitalListAdapter extends BaseAdapter {
	
	private Context context;
	private List<HospitalInfo> items;
	
	public HospitalListAdapter(Context context, List<HospitalInfo> items){
		this.context = context;
		// Not copied, so a null list makes getCount throw NullPointerException.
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
		HospitalListViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new HospitalListViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_card_hospital_list, null);
			viewHolder.hospitalName = convertView.findViewById(R.id.tv_hospital_name);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (HospitalListViewHolder)convertView.getTag();
		}
		
		HospitalInfo hospital = items.get(position);
		// Only the hospital name is bound, so it is the one view that must be refreshed each time
		// a row is reused.
		viewHolder.hospitalName.setText(hospital.getHospitalName());
		
		return convertView;
	}
	
	class HospitalListViewHolder{
		TextView hospitalName;
	}
	

}
