/*
 * Lists sub-departments by name, inflating the subks row layout only when no recycled view is
 * offered and caching its one text view in the view's tag. Unlike the department adapter, it
 * applies no selection state or background, so every row looks the same apart from its name.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.SubDepartmentInfo;

import java.util.List;

/**
 * 医院科室列表
 * 
 */
public class HospitalSubKsAdapter extends BaseAdapter {
	
	private Context context;
	private List<SubDepartmentInfo> items;
	
	public HospitalSubKsAdapter(Context context, List<SubDepartmentInfo> items){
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
		
		HospitalSubKsViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new HospitalSubKsViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_card_hospital_subks, null);
			viewHolder.ksName = convertView.findViewById(R.id.tv_ks_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (HospitalSubKsViewHolder)convertView.getTag();
		}
		SubDepartmentInfo subDepartment = items.get(position);
		
		// Set on every bind because a recycled row may still show another sub-department's name.
		viewHolder.ksName.setText(subDepartment.getSubDeptName());
		
		return convertView;
	}
	
	class HospitalSubKsViewHolder{
		TextView ksName;
	}

}
