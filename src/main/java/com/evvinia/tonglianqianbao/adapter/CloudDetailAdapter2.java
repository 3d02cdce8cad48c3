/*
 * Turns CloudDetailRecord entries into list rows that are either a month summary or a single
 * transaction, using one shared layout and switching which sections are visible. The record's row
 * type decides which sections show; the rest are set to GONE so they take no space. Child views
 * are looked up once per inflated row and kept in a holder stored as the view's tag, and a
 * recycled row of either kind is rebound from the record at its position.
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
import com.evvinia.tonglianqianbao.util.FontUtils;

import java.util.List;

/**
 * 云账户明细适配器
 */
public class CloudDetailAdapter2 extends BaseAdapter {
	
	/**
	 * 记录列表
	 */
	private List<CloudDetailRecord> records = null;
	/**
	 * 上下文
	 */
	private Context context = null;
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param data 数据列表
	 */
	public CloudDetailAdapter2(Context context,List<CloudDetailRecord> data){
		super();
		this.context = context;
		// The list is kept by reference, not copied, so count and rows always follow the caller's
		// current contents.
		this.records = data;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudDetailViewHolder holder = null;
		if(null == convertView){
			holder = new CloudDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_line_cloud_detail,null);
			//更改字体样式
			FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
			holder.detailRow1 = convertView.findViewById(R.id.ime_cloud_detail_001);
			holder.detailRow2 = convertView.findViewById(R.id.ime_cloud_detail_002);
			holder.detailRow4 = convertView.findViewById(R.id.ime_cloud_detail_004);
			holder.monthRow = convertView.findViewById(R.id.ime_cloud_detail_003);
			holder.monthView = convertView.findViewById(R.id.ime_cloud_detail_month);
			holder.incomeView = convertView.findViewById(R.id.ime_cloud_detail_income);
			holder.expensesView = convertView.findViewById(R.id.ime_cloud_detail_expenses);
			holder.typeView = convertView.findViewById(R.id.ime_cloud_detail_type);
			holder.stateView = convertView.findViewById(R.id.ime_cloud_detail_state);
			holder.valueView = convertView.findViewById(R.id.ime_cloud_detail_value);
			holder.amountView = convertView.findViewById(R.id.ime_cloud_detail_amount);
			convertView.setTag(holder);
		}else{
			holder = (CloudDetailViewHolder)convertView.getTag();
		}
		
		CloudDetailRecord record = records.get(position);
		// A row of one type may be recycled for the other, so each branch sets the visibility of
		// all four sections, not only the ones it shows. The row type is unboxed here, so a null
		// type throws. A type equal to neither constant matches no branch, and the recycled view
		// keeps its previous texts and visibility.
		if (record.getRowType().intValue() == CloudDetailRecord.TYPE_DETAIL) {
			holder.monthRow.setVisibility(View.GONE);
			holder.detailRow1.setVisibility(View.VISIBLE);
			holder.detailRow2.setVisibility(View.GONE);
			holder.detailRow4.setVisibility(View.VISIBLE);
			
			holder.typeView.setText(record.getTypeName());
			holder.stateView.setText(record.getStateText());
			holder.valueView.setText(record.getValueText());
			holder.amountView.setText(record.getAmountText());
			// Any minus sign in the amount text picks ime_text_color_y, otherwise ime_text_color0:
			// "-12.00" takes the first and "12.00" the second. Both branches set a color so a
			// reused row never keeps the old one. A null amount text throws here.
			if(record.getAmountText().contains("-")){
				holder.amountView.setTextColor(context.getResources().getColor(R.color.ime_text_color_y));
			}else{
				holder.amountView.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
			}
		} else if (record.getRowType().intValue() == CloudDetailRecord.TYPE_MONTH) {
			holder.monthRow.setVisibility(View.VISIBLE);
			holder.detailRow1.setVisibility(View.GONE);
			holder.detailRow2.setVisibility(View.GONE);
			holder.detailRow4.setVisibility(View.GONE);
			
			// Month rows set only the month, income and expense texts; the detail texts keep their
			// last values but stay hidden.
			holder.monthView.setText(record.getMonthText());
			holder.incomeView.setText(record.getIncomeText());
			holder.expensesView.setText(record.getExpensesText());
			
		}
		
		
		return convertView;
	}
	
	/**
	 * 云账户明细holder
	 */
	class CloudDetailViewHolder{
		RelativeLayout monthRow = null;//月份Layout
		TextView monthView = null;//月份
		TextView incomeView = null;//收入
		TextView expensesView = null;//支出
		TextView typeView = null;//交易类型
		TextView stateView = null;//状态值
		TextView valueView = null;//明细值
		TextView amountView = null;//金额 
		LinearLayout detailRow1 = null;//明细Layout
		LinearLayout detailRow2 = null;//始终隐藏的Layout
		LinearLayout detailRow4 = null;//下一行Layout
	}
}
