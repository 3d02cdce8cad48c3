/*
 * Binds a list of credit cards to list rows, each showing a bank icon chosen from the card's bank
 * code, a "bank name (尾号 card number)" label with an optional suffix, and a delete button. The
 * delete button carries its row's CreditCard as its tag and forwards clicks to an optional
 * OnDeleteClickListener, which can read the card back with v.getTag(). Rows are recycled: the
 * child views are looked up once per inflated row and cached in a holder stored in the row's tag.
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
 * 使用CreditCard的list作为数据源的BaseAdapter，每项带删除按钮。
 */
public class CardManageAdapter extends BaseAdapter {
	private Context context;
	private List<CreditCard> items;
	/**
	 * Appended right after the closing parenthesis of every row's label; null appends nothing.
	 */
	private String suffix;
	/**
	 * May be null, in which case delete clicks are ignored.
	 */
	private OnDeleteClickListener listener;

	public CardManageAdapter(Context context,
			List<CreditCard> actList) {
		this.context = context;
		items = actList;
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
		// The id is just the position, so it does not stay with a card when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardManageViewHolder holder;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			holder = new CardManageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_flt_cc_list_manage, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_bank_icon);

			holder.cardInfo = (TextView) convertView
					.findViewById(R.id.tv_card_info);

			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete);

			convertView.setTag(holder);
		} else {
			holder = (CardManageViewHolder) convertView.getTag();
		}
		CreditCard entity = items.get(position);
		BankCardAdapter.BankStyle style = BankCardAdapter.getBankStyle(entity.getBankCode());
		holder.icon.setImageResource(style.iconRes);

		// With a null suffix the label ends at ")", and a non-null suffix such as "x" gives "…)x".
		holder.cardInfo.setText(entity.getBankName() + "(尾号"
				+ CardNumberFormatter.removeSpaces(entity.getCardNo()) + ")" + (suffix != null ? suffix : ""));

		// Reset on every bind because a recycled button would otherwise still carry the previous
		// row's card.
		holder.deleteButton.setTag(entity);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after rows are bound still
				// receives clicks.
				if (listener != null) {
					listener.onButtonClick(v);
				}
			}
		});

		return convertView;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @param suffix
	 *            the suffix to set
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	class CardManageViewHolder {
		ImageView icon;
		TextView cardInfo;
		Button deleteButton;
	}

	public OnDeleteClickListener getListener() {
		return listener;
	}

	public void setListener(OnDeleteClickListener listener) {
		this.listener = listener;
	}

	public interface OnDeleteClickListener {
		void onButtonClick(View v);
	}

}
