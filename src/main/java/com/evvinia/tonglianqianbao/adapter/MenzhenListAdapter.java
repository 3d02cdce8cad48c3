/*
 * Lists clinic visit records, showing hospital, department, diagnosis, visit cost and visit time
 * on each row. Rows are inflated only when no recycled view is offered, and their five text views
 * are cached in a holder kept as the view's tag. The record list is read by reference on every
 * call.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ClinicRecord;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 门诊记录
 * 
 */
public class MenzhenListAdapter extends BaseAdapter {
	private Context context;

	private List<ClinicRecord> items;

	public MenzhenListAdapter(Context context, List<ClinicRecord> items) {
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
		MenzhenListViewHolder menzhenListViewHolder = null;
		if (convertView == null) {
			menzhenListViewHolder = new MenzhenListViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_health_card_menzhen_list, null);
			menzhenListViewHolder.hospitalName = convertView.findViewById(R.id.tv_hospital_name);
			menzhenListViewHolder.diseaseName = convertView.findViewById(R.id.tv_disease_name);
			menzhenListViewHolder.departName = convertView.findViewById(R.id.tv_depart_name);
			menzhenListViewHolder.diagnosisAmount = convertView.findViewById(R.id.tv_diagnosis_amount);
			menzhenListViewHolder.diagnosisDate = convertView.findViewById(R.id.tv_diagnosis_date);
			convertView.setTag(menzhenListViewHolder);
		}else{
			menzhenListViewHolder = (MenzhenListViewHolder)convertView.getTag();
		}
		
		// Every text view is rewritten here, so nothing from the record previously shown in a
		// recycled row is left behind.
		ClinicRecord clinicRecord = items.get(position);
		
		menzhenListViewHolder.hospitalName.setText(clinicRecord.getHospitalName());
		menzhenListViewHolder.departName.setText(clinicRecord.getDepartment());
		// The diagnosis name gets a dash prefix; a null name shows as "——null" because string
		// concatenation turns null into text.
		menzhenListViewHolder.diseaseName.setText("——" + clinicRecord.getDiagnosisName());
		// The visit cost reaches MoneyFormat.fenToYuan as a decimal string, for example 12000 as
		// "12000", and the result is framed by the 就诊金额 label and the 元 suffix.
		menzhenListViewHolder.diagnosisAmount.setText("就诊金额:  " + MoneyFormat.fenToYuan(clinicRecord.getVisitCost()+"") + "元");
		// The visit time is shown as the record supplies it, without any formatting.
		menzhenListViewHolder.diagnosisDate.setText(clinicRecord.getVisitTime());
		return convertView;
	}
	
	class MenzhenListViewHolder{
		TextView hospitalName;
		TextView diseaseName;
		TextView diagnosisAmount;
		TextView diagnosisDate;
		TextView departName;
	}
}
