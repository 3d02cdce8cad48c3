/*
 * Binds a list of CreditCard items to rows that show a bank icon and background, the bank name, a
 * tail-number line and a repay button. getView reuses recycled rows through a CardViewHolder kept
 * in the row's tag, looks up the bank's style by bank code and fills the views from the card at
 * that position. Taps on the repay button go to the OnButtonClickListener given to setListener.
 * The prefix given to setPrefix is put before the tail-number text of every row bound after that
 * call.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.fltbonus.CreditCard;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;

import java.util.List;

/**
 * 使用CreditCard的list作为数据源的BaseAdapter。
 */
public class CardListAdapter extends BaseAdapter {
	private Context context;
	private List<CreditCard> items;
	private String prefix = "";
	private OnButtonClickListener listener = null;

	public CardListAdapter(Context context, List<CreditCard> items) {
		this.context = context;
		this.items = items;
		// Called in the constructor, so it runs before any getView call looks up a style through
		// getBankStyle.
		BankCardAdapter.initBankStyles();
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
		// The position doubles as the id, so an id does not stay with its card if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			holder = new CardViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_flt_cc_list, null);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_bank_icon);
			holder.bankInfo = (TextView) convertView
					.findViewById(R.id.tv_bank_info);
			holder.bankName = (TextView) convertView
					.findViewById(R.id.tv_bank_name);
			holder.repayButton = (Button) convertView
					.findViewById(R.id.btn_repayment);
			convertView.setTag(holder);

		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		CreditCard item = items.get(position);
		BankCardAdapter.BankStyle style = BankCardAdapter.getBankStyle(item.getBankCode());
		holder.icon.setImageResource(style.iconRes);
		convertView.setBackgroundResource(style.backgroundRes);

		holder.bankName.setText(item.getBankName());
		// With the default empty prefix, the line begins directly with the full-width bracket.
		holder.bankInfo.setText(prefix + "（尾号"
				+ CardNumberFormatter.removeSpaces(item.getCardNo()) + "）");
		// The button carries its card in its tag, so the listener can read which card was tapped
		// from the view it receives.
		holder.repayButton.setTag(item);
		holder.repayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read when the click happens, so a listener set after the
				// rows are bound still gets the tap; with none set, the tap is ignored.
				if (listener != null) {
					listener.onButtonClick(v);
				}
			}
		});

		return convertView;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	class CardViewHolder {
		ImageView icon;
		TextView bankName;
		TextView bankInfo;
		Button repayButton;
	}

	public OnButtonClickListener getListener() {
		return listener;
	}

	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public interface OnButtonClickListener {
		void onButtonClick(View v);
	}

}
