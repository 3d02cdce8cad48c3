/*
 * Binds a list of transaction records to rows of one shared layout, where each record is shown
 * either as a month header or as a detail line. getView inflates a row only when no recycled view
 * is passed in. It caches the row's child views in a CloudDetailViewHolder stored as the view's
 * tag, and later calls reuse them. The record's index then picks which layout blocks are visible
 * and which texts are filled. Amounts pass through MoneyFormat.fenToYuan before "元" is appended.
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
import com.evvinia.tonglianqianbao.adapter.bean.TransactionRecord;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDetailAdapter extends BaseAdapter {
	/**
	 * Status code strings "0" to "5" mapped to Chinese labels. It is filled in the constructor,
	 * and each adapter instance gets its own copy.
	 */
	private Map<String, String> statusTexts = new HashMap<String, String>();
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current list
	 * contents.
	 */
	private List<TransactionRecord> items = null;
	private Context context = null;

	public CloudDetailAdapter(Context context, List<TransactionRecord> items) {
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
		// The row id is just the position, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CloudDetailViewHolder holder = null;
		// Inflation, font setup and the findViewById lookups run only for new rows. A recycled row
		// gets its holder back from the tag set below.
		if (convertView == null) {
			holder = new CloudDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_line_cloud_detail, null);
			// The font is applied once at inflation, and recycled rows keep it.
			FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
			holder.detailTopLayout = (LinearLayout) convertView
					.findViewById(R.id.ime_cloud_detail_001);
			holder.detailMiddleLayout = (LinearLayout) convertView
					.findViewById(R.id.ime_cloud_detail_002);
			holder.detailBottomLayout = (LinearLayout) convertView
					.findViewById(R.id.ime_cloud_detail_004);
			holder.monthLayout = (RelativeLayout) convertView
					.findViewById(R.id.ime_cloud_detail_003);
			holder.monthText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_month);

			holder.incomeText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_income);
			holder.expensesText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_expenses);

			holder.typeText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_type);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_state);
			holder.valueText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_value);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.ime_cloud_detail_amount);
			convertView.setTag(holder);
		} else {
			holder = (CloudDetailViewHolder) convertView.getTag();
		}

		TransactionRecord item = items.get(position);
		// Index 2 marks a detail row and index 1 a month header. Any other value changes neither
		// visibility nor text, so the row keeps what its recycled view last showed.
		if (item.getIndex() == 2) {

			holder.monthLayout.setVisibility(View.GONE);
			holder.detailTopLayout.setVisibility(View.VISIBLE);
			holder.detailMiddleLayout.setVisibility(View.GONE);
			holder.detailBottomLayout.setVisibility(View.VISIBLE);

			// The label comes from AppConstants.billTypeNames, keyed by the record's business
			// type.
			holder.typeText.setText(AppConstants.billTypeNames.get(item
					.getBusinessType()));

			holder.stateText.setText(item.getTransactionTime());

			// The balance is concatenated with "" because fenToYuan takes a string.
			holder.valueText.setText("余额:"
					+ MoneyFormat.fenToYuan(item.getBalance() + "") + "元");

			// Both branches set text and color, because a recycled row would otherwise keep the
			// previous record's styling. Finished records get a "-" prefix, and the others get no
			// sign.
			if (item.isFinished()) {
				holder.amountText.setText("-"
						+ MoneyFormat.fenToYuan(item.getTransactionAmount() + "")+ "元");
				holder.amountText.setTextColor(context.getResources().getColor(
						R.color.ime_text_color_y));
			} else {
				holder.amountText.setText(MoneyFormat.fenToYuan(item.getTransactionAmount() + "")+ "元");
				holder.amountText.setTextColor(context.getResources().getColor(
						R.color.ime_text_color0));
			}
		} else if (item.getIndex() == 1) {
			// For a header row, only the month block is visible, and it shows the label, detail
			// and memo fields.
			holder.monthLayout.setVisibility(View.VISIBLE);
			holder.detailTopLayout.setVisibility(View.GONE);
			holder.detailMiddleLayout.setVisibility(View.GONE);
			holder.detailBottomLayout.setVisibility(View.GONE);
			holder.monthText.setText(item.getLabel());
			holder.incomeText.setText(item.getDetail());
			holder.expensesText.setText(item.getMemo());
		}

		return convertView;
	}

	class CloudDetailViewHolder {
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
