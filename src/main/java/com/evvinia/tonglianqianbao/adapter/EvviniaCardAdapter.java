/*
 * Binds a list of AccountsInfoVo card entries to list rows that show the card number with spaces,
 * the balance in 元 and a valid-until date. An action strip appears only on entries marked
 * selected. getView inflates a row once, keeps its views in a CardViewHolder stored as the view's
 * tag, and then rebinds every value on each call. Both buttons report to one CardClickListener
 * with the row position, so the listener tells them apart by the View it receives.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

public class EvviniaCardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AccountsInfoVo> accounts;
	/**
	 * Stays null until setClickListener is called. Until then, button taps are ignored.
	 */
	private CardClickListener clickListener = null;

	public EvviniaCardAdapter(Context context, List<AccountsInfoVo> accounts) {
		// The list is held by reference, not copied, so later changes by its owner show up in
		// getCount and getView.
		this.accounts = accounts;
		this.inflater = LayoutInflater.from(context);
	}

	public void setClickListener(CardClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the entries
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardViewHolder viewHolder = null;
		// A null convertView means a new row is needed. Otherwise the holder saved in the tag
		// below is reused and its lookups are skipped.
		if (convertView == null) {
			viewHolder = new CardViewHolder();
			convertView = this.inflater.inflate(
					R.layout.item_evvinia_card_list, null);
			viewHolder.cardNoText = (TextView) convertView
					.findViewById(R.id.tv_card_no);
			viewHolder.moneyText = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.buttonsLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_show_btns);
			viewHolder.transDetailButton = (Button) convertView
					.findViewById(R.id.btn_trans_detail);
			viewHolder.deleteCardButton = (Button) convertView
					.findViewById(R.id.btn_delete_card);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CardViewHolder) convertView.getTag();
		}

		AccountsInfoVo vo = accounts.get(position);
		// Both branches set visibility because a recycled row may still carry the strip state of
		// another entry.
		if (vo.isSelected()) {
			viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.buttonsLayout.setVisibility(View.GONE);
		}
		viewHolder.cardNoText.setText(CardNumberFormatter
				.formatWithSpaces(vo.getAccountNo()));
		// Amounts of -1 and -2 mean no usable balance and get a placeholder. Any other value goes
		// to fenToYuan as its decimal string, so 1234 is passed as "1234".
		if(vo.getAmount() == -2 || vo.getAmount() == -1){
			viewHolder.moneyText.setText("-.-- 元");
		}else{
			viewHolder.moneyText.setText(MoneyFormat.fenToYuan(""
					+ vo.getAmount()) + " 元");
		}
		viewHolder.dateText
				.setText("有效日期至 "
						+ DateTimeUtils.convertCompactDate(
								DateTimeUtils.DATE_PATTERN, vo.getValidDate()));
		// New listeners are attached on every bind so that they capture this call's position
		// rather than the position left over from a recycled row.
		viewHolder.transDetailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// Both buttons make the same call, so the receiver must branch on v, for
					// example on its id.
					clickListener.onClick(v, position);
				}
			}
		});
		viewHolder.deleteCardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v, position);
				}
			}
		});

		return convertView;
	}

	public interface CardClickListener {
		public void onClick(View v, int position);
	}

	class CardViewHolder {
		TextView cardNoText;
		TextView moneyText;
		TextView dateText;
		LinearLayout buttonsLayout;
		Button transDetailButton;
		Button deleteCardButton;
	}
}
