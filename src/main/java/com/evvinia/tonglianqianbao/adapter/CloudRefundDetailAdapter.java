/*
 * Binds a list of TransactionRecord2 records to Android list rows, using one row layout that holds
 * both a month summary block and a transaction detail block. getView inflates that layout only for
 * views it cannot recycle and caches the child views in CloudRefundDetailViewHolder through the
 * view tag. It then shows one block or the other depending on each record's type code. Detail rows
 * get a status label from the statusTexts map built in the constructor, a reformatted trade time,
 * and an amount whose sign and colour follow the record's selected flag.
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
import com.evvinia.tonglianqianbao.adapter.bean.TransactionRecord2;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudRefundDetailAdapter extends BaseAdapter {
	/**
	 * Maps the trade status code strings "0" to "5" to their display labels; it is filled once in
	 * the constructor and only read afterwards.
	 */
	private Map<String, String> statusTexts = new HashMap<String, String>();
	private List<TransactionRecord2> items = null;
	private Context context = null;

	/**
	 * Keeps the caller's list itself rather than a copy, so the caller can change it and call
	 * notifyDataSetChanged to refresh the rows.
	 */
	public CloudRefundDetailAdapter(Context context, List<TransactionRecord2> items) {
		this.context = context;
		this.items = items;
		statusTexts.put("0", "挂起");
		statusTexts.put("1", "交易失败");
		statusTexts.put("2", "交易成功");
		statusTexts.put("3", "已冲正");
		statusTexts.put("4", "已取消");
		statusTexts.put("5", "退货");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CloudRefundDetailViewHolder holder = null;
		// A row is inflated only when there is no view to recycle, so the font is applied once per
		// inflated view and the found children are stored in the tag for later binds.
		if (convertView == null) {
			holder = new CloudRefundDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_line_cloud_detail, null);
			FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
			holder.detailTopLayout = convertView.findViewById(R.id.ime_cloud_detail_001);
			holder.detailMiddleLayout = convertView.findViewById(R.id.ime_cloud_detail_002);
			holder.detailBottomLayout = convertView.findViewById(R.id.ime_cloud_detail_004);
			holder.monthLayout = convertView.findViewById(R.id.ime_cloud_detail_003);
			holder.monthText = convertView.findViewById(R.id.ime_cloud_detail_month);
			holder.incomeText = convertView.findViewById(R.id.ime_cloud_detail_income);
			holder.expensesText = convertView.findViewById(R.id.ime_cloud_detail_expenses);
			holder.typeText = convertView.findViewById(R.id.ime_cloud_detail_type);
			holder.stateText = convertView.findViewById(R.id.ime_cloud_detail_state);
			holder.valueText = convertView.findViewById(R.id.ime_cloud_detail_value);
			holder.amountText = convertView.findViewById(R.id.ime_cloud_detail_amount);
			convertView.setTag(holder);
		} else {
			holder = (CloudRefundDetailViewHolder) convertView.getTag();
		}
		TransactionRecord2 item = items.get(position);
		// Type code 2 shows the top and bottom detail blocks and hides the month and middle
		// blocks. Each visibility is set explicitly because a recycled view may come from a row of
		// the other type.
		if(item.getTypeCode() == 2){
			holder.monthLayout.setVisibility(View.GONE);
			holder.detailTopLayout.setVisibility(View.VISIBLE);
			holder.detailMiddleLayout.setVisibility(View.GONE);
			holder.detailBottomLayout.setVisibility(View.VISIBLE);
			holder.typeText.setText(item.getTradeName());
			String status = statusTexts.get(item.getTradeStatus());
			// Status "2" on trade type "B0071" replaces the map's label with a fixed text; any
			// other pair uses the label from statusTexts.
			if("2".equals(item.getTradeStatus()) && "B0071".equals(item.getTradeType())){
				holder.stateText .setText("退款成功");
			}else{
				holder.stateText.setText(status);
			}
			// Converts the trade time from DateTimeUtils' compact pattern to its display pattern.
			holder.valueText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, DateTimeUtils.DATE_TIME_PATTERN, item.getTradeTime()));
			
			// The selected flag picks the sign and colour. For amount 500, a selected record shows
			// "-" plus fenToYuan("500") plus "元", and an unselected record shows the same text
			// with "+". The int amount becomes a string by concatenation before conversion.
			if(item.isSelected()){
				holder.amountText.setText("-" + MoneyFormat.fenToYuan(item.getAmount() + "")+ "元");
				holder.amountText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
			}else{
				holder.amountText.setText("+" + MoneyFormat.fenToYuan(item.getAmount() + "")+ "元");
				holder.amountText.setTextColor(context.getResources().getColor(R.color.ime_text_color_y));
			}
		}else if(item.getTypeCode() == 1){
			holder.monthLayout.setVisibility(View.VISIBLE);
			holder.detailTopLayout.setVisibility(View.GONE);
			holder.detailMiddleLayout.setVisibility(View.GONE);
			holder.detailBottomLayout.setVisibility(View.GONE);
			holder.monthText.setText(item.getSummary());
			holder.incomeText.setText(item.getExtraInfo());
			holder.expensesText.setText(item.getExtraInfo2());
		}
		return convertView;
	}

	class CloudRefundDetailViewHolder {
		RelativeLayout monthLayout = null;
		TextView monthText = null;

		TextView incomeText = null;
		TextView expensesText = null;

		TextView typeText = null;
		TextView stateText = null;
		TextView valueText = null;
		TextView amountText = null;

		LinearLayout detailTopLayout = null;
		LinearLayout detailMiddleLayout = null;
		LinearLayout detailBottomLayout = null;
	}
}
