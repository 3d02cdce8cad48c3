/*
 * Feeds a list with health-card transactions, each either a monthly summary row or a single
 * transaction row. Both kinds are drawn from one shared row layout. The list given to the
 * constructor is kept by reference, so getCount, getItem and getView always read its current
 * contents. getView inflates a row only when no recycled view is offered and caches its sub-views
 * in a holder stored as the view's tag. It then picks which sections to show and fill from each
 * record's status.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.TransactionRecord3;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**   
 * 医疗交易明细
 */

public class HealthCardDetailAdapter extends BaseAdapter{
	
	private Map<String,String> statusNames=new HashMap<String,String>();
	private List<TransactionRecord3> items=null;
	private Context context = null;
	
	public HealthCardDetailAdapter(Context context,List<TransactionRecord3> items){
		super();
		this.context = context;
		// The list is stored as given rather than copied; a null list makes getCount throw
		// NullPointerException.
		this.items = items;
		
		statusNames.put("0", "挂起");
		statusNames.put("1", "交易失败");
		statusNames.put("2", "交易成功");
		statusNames.put("3", "已冲正");
		statusNames.put("4", "已取消");
		statusNames.put("5", "退货");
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
		// Row ids are just positions, so an id does not stay attached to a record when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthCardDetailViewHolder holder;
		 if(convertView==null){
			 holder = new HealthCardDetailViewHolder();
			 // Inflating with a null parent means the layout parameters declared on the row root
			 // in XML are not applied.
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_list_health_card_detail, null);
			 // The font is applied only to newly inflated rows, once each; recycled rows already
			 // carry it.
			 FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
			 holder.incomeLayout = convertView.findViewById(R.id.ime_cloud_detail_001);
			 holder.expensesLayout = convertView.findViewById(R.id.ime_cloud_detail_002);
			 holder.transLayout = convertView.findViewById(R.id.ime_cloud_detail_004);
			 holder.monthLayout = convertView.findViewById(R.id.ime_cloud_detail_003);
			 holder.monthText = convertView.findViewById(R.id.ime_cloud_detail_month);
			 holder.incomeText = convertView.findViewById(R.id.ime_cloud_detail_income);
			 holder.expensesText = convertView.findViewById(R.id.ime_cloud_detail_expenses);
			 holder.transNameText = convertView.findViewById(R.id.ime_cloud_trans_name);
			 holder.transTypeText = convertView.findViewById(R.id.ime_cloud_trans_type);
			 holder.transDateText = convertView.findViewById(R.id.ime_cloud_trans_date);
			 holder.transAmountText = convertView.findViewById(R.id.ime_cloud_trans_amount);
			// The holder is stored as the tag so the else branch can recover it from a recycled
			// view without repeating the findViewById lookups.
			convertView.setTag(holder);
		 }else{
			 holder = (HealthCardDetailViewHolder)convertView.getTag();
		 }
		 
		TransactionRecord3 item = items.get(position);
		// 2：显示交易记录行；1：显示月份汇总行
		if(item.getStatus()==TransactionRecord3.STATUS_TRANSACTION_ROW){
			// Each branch sets the visibility of all four sections, because a recycled view may
			// still carry the layout of the other row type; a status matching neither constant
			// leaves the recycled view as it was.
			holder.monthLayout.setVisibility(View.GONE);
			holder.incomeLayout.setVisibility(View.VISIBLE);
			holder.expensesLayout.setVisibility(View.GONE);
			holder.transLayout.setVisibility(View.VISIBLE);
			
			holder.transNameText.setText(item.getHospitalName());
			holder.transTypeText.setText(item.getTransactionType());
			holder.transDateText.setText(item.getTransactionTime());
			// The amount is turned into its decimal string before MoneyFormat.fenToYuan and the
			// result is suffixed with 元; for a payment amount of -1500 the call receives "-1500".
			holder.transAmountText.setText(MoneyFormat.fenToYuan(item.getPaymentAmount()+"")+"元");
			
			// The color is set in both cases so a recycled row never keeps the other color; only
			// amounts below zero use ime_text_color_y, and zero takes the ordinary color.
			if(item.getPaymentAmount() < 0){
				holder.transAmountText.setTextColor(context.getResources().getColor(R.color.ime_text_color_y));
			}else{
				holder.transAmountText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
			}
		}else if(item.getStatus()==TransactionRecord3.STATUS_MONTH_ROW){
			holder.monthLayout.setVisibility(View.VISIBLE);
			holder.incomeLayout.setVisibility(View.GONE);
			holder.expensesLayout.setVisibility(View.GONE);
			holder.transLayout.setVisibility(View.GONE);
			
			// Summary rows reuse the record's category, subcategory and detail fields as the month
			// label and the two summary texts.
			holder.monthText.setText(item.getCategory());
			holder.incomeText.setText(item.getSubcategory());
			holder.expensesText.setText(item.getDetail());
			
		}
		return convertView;
	}
	
	 /**
	  * Caches the row's sub-views; every field is filled once in getView right after inflation and
	  * reused on every later bind of that view.
	  */
	 class HealthCardDetailViewHolder{
		RelativeLayout monthLayout = null;
		TextView monthText = null;
		TextView incomeText = null;
		TextView expensesText = null;
		
		TextView transNameText = null;// 消费名称
		TextView transTypeText = null;// 消费类型
		TextView transDateText = null;// 消费日期
		TextView transAmountText = null;// 消费金额
		
		LinearLayout incomeLayout = null;
		LinearLayout expensesLayout = null;
		LinearLayout transLayout = null;
	}

}
