/*
 * Shows department names in a list, inflating a row only when no recycled view is offered and
 * caching its name view in a holder kept as the view's tag. Each row's background reflects the
 * department's selected flag: white when true, the comment_bg color otherwise.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.DepartmentInfo;

import java.util.List;

/**
 * 医院科室列表
 * 
 */
public class HospitalKsAdapter extends BaseAdapter {
	
	private Context context;
	private List<DepartmentInfo> items;
	
	public HospitalKsAdapter(Context context, List<DepartmentInfo> items){
		this.context = context;
		// The list is kept by reference, so changes to it, including selection flags, appear once
		// the list redraws its rows.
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
		
		HospitalKsViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new HospitalKsViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_card_hospital_ks, null);
			viewHolder.ksName = convertView.findViewById(R.id.tv_ks_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (HospitalKsViewHolder)convertView.getTag();
		}
		DepartmentInfo department = items.get(position);
		// Both branches set the background because a recycled row may still carry the other state;
		// a changed flag only shows when getView runs again for that position.
		if(department.getSelected()){
			convertView.setBackgroundResource(R.color.white);
		}else{
			convertView.setBackgroundResource(R.color.comment_bg);
		}
		
		// The name is set on every bind, since the recycled view may hold another department's
		// text.
		viewHolder.ksName.setText(department.getDeptName());
		
		return convertView;
	}
	
	class HospitalKsViewHolder{
		TextView ksName;
	}

}
