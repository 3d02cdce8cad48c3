/*
 * Lists hospitalization records, showing hospital, admitting department, diagnosis, stay cost and
 * discharge time on each row. Rows are inflated only when no recycled view is offered, and their
 * five text views are cached in a holder kept as the view's tag. The record list is kept by
 * reference and read on every call.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.HospitalizationRecord;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 住院记录
 * 
 */
public class ZhuyuanListAdapter extends BaseAdapter {
	private Context context;

	private List<HospitalizationRecord> items;

	public ZhuyuanListAdapter(Context context, List<HospitalizationRecord> items){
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
		ZhuyuanListViewHolder zhuyuanListViewHolder = null;
		if(convertView==null){
			zhuyuanListViewHolder = new ZhuyuanListViewHolder();
			// With a null parent the row root's XML layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_card_zhuyuan_list, null);
			
			zhuyuanListViewHolder.hospitalName = convertView.findViewById(R.id.tv_hospital_name);
			zhuyuanListViewHolder.departName = convertView.findViewById(R.id.tv_depart_name);
			zhuyuanListViewHolder.diseaseName = convertView.findViewById(R.id.tv_disease_name);
			zhuyuanListViewHolder.diagnosisAmount = convertView.findViewById(R.id.tv_diagnosis_amount);
			zhuyuanListViewHolder.diagnosisDate = convertView.findViewById(R.id.tv_diagnosis_date);
			
			convertView.setTag(zhuyuanListViewHolder);
		}else{
			zhuyuanListViewHolder = (ZhuyuanListViewHolder)convertView.getTag();
		}
		
		// All five text views are rewritten here, so a recycled row keeps nothing from the record
		// it showed before.
		HospitalizationRecord hospitalizationRecord = items.get(position);
		
		zhuyuanListViewHolder.hospitalName.setText(hospitalizationRecord.getHospitalName());
		zhuyuanListViewHolder.departName.setText(hospitalizationRecord.getAdmitDepartment());
		// The diagnosis name gets a dash prefix; a null name shows as "——null" because string
		// concatenation turns null into text.
		zhuyuanListViewHolder.diseaseName.setText("——" + hospitalizationRecord.getDiagnosisName());
		// The stay cost reaches MoneyFormat.fenToYuan as a decimal string, for example 350000 as
		// "350000", and the result is framed by the 就诊金额 label and the 元 suffix.
		zhuyuanListViewHolder.diagnosisAmount.setText("就诊金额:  "  + MoneyFormat.fenToYuan(hospitalizationRecord.getHospitalizationCost()+"") + "元");
		// The discharge time is shown after its label exactly as the record supplies it.
		zhuyuanListViewHolder.diagnosisDate.setText("出院时间:  "+hospitalizationRecord.getDischargeTime());
		
		return convertView;
	}
	
	class ZhuyuanListViewHolder{
		TextView hospitalName;
		TextView diseaseName;
		TextView diagnosisAmount;
		TextView diagnosisDate;
		
		TextView departName;
	}

}
