/*
 * Binds a list of bank-card records to list rows, giving each row a background and icon from a
 * static bank-code table, the card's name, type label and number, and a button strip shown only
 * for the selected card. The constructor fills the shared table through initBankStyles, and
 * getView reads it through getBankStyle; a code missing from the table falls back to a default
 * style. Clicks on either row button go to one CardClickListener set by the caller, along with
 * that row's position.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardAdapter extends BaseAdapter {

	/**
	 * One callback serves both row buttons; the view argument is the clicked button, so the
	 * receiver can tell the limit-info button from the delete button.
	 */
	public interface CardClickListener {
		void onClick(View view, int position);
	}

	/**
	 * Static, so every adapter instance and getBankStyle share one table keyed by the exact
	 * bank-code string.
	 */
	private static Map<String, BankStyle> bankStyles = new HashMap<String, BankStyle>();

	/**
	 * 布局
	 */
	private LayoutInflater inflater;

	/**
	 * 数据
	 */
	private List<AccountsInfoVo> cards;

	/**
	 * Null until setClickListener is called; button clicks before that do nothing.
	 */
	private CardClickListener clickListener = null;


	/**
	 * 构造函数
	 * @param context 上下文
	 * @param cards 列表
	 */
	public BankCardAdapter(Context context, List<AccountsInfoVo> cards) {
		this.cards = cards;
		this.inflater = LayoutInflater.from(context);
		// Refills the shared table on every construction; put replaces entries with equal keys, so
		// repeated calls leave the same contents.
		initBankStyles();
	}

	public void setClickListener(CardClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// The caller's list is held directly rather than copied, so the row count follows changes
		// made to that list.
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so they change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BankCardViewHolder holder;
		// On first use the row layout is inflated and its child views are cached in a holder; a
		// recycled row gets its holder back from the tag.
		if (null == convertView) {
			holder = new BankCardViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_card_list, null);
			holder.bankIconView = convertView.findViewById(R.id.iv_bank_icon);
			holder.xyzzIconView = convertView.findViewById(R.id.iv_xyzz_icon);
			holder.bankNameView = convertView.findViewById(R.id.tv_bank_name);
			holder.bankTypeView = convertView.findViewById(R.id.tv_bank_type);
			holder.bankNoView = convertView.findViewById(R.id.tv_bank_no);
			holder.btnsLayout = convertView.findViewById(R.id.ll_show_btns);
			holder.limitInfoButton = convertView.findViewById(R.id.btn_limit_info);
			holder.deleteButton = convertView.findViewById(R.id.btn_delete_card);
			convertView.setTag(holder);
		} else {
			holder = (BankCardViewHolder) convertView.getTag();
		}

		AccountsInfoVo item = cards.get(position);
		//是否选中
		if (item.isSelected()) {
			holder.btnsLayout.setVisibility(View.VISIBLE);
		} else {
			holder.btnsLayout.setVisibility(View.GONE);
		}

		// 设置银行样式
		BankStyle bankStyle = getBankStyle(item.getBankCode());
		// The style is either the shared table entry or a fresh default, and its background is
		// applied to the whole row.
		convertView.setBackgroundResource(bankStyle.backgroundRes);
		holder.bankIconView.setImageResource(bankStyle.iconRes);

		// 设置银行信息
		holder.bankNameView.setText(item.getBankName());
		holder.bankTypeView.setText(AppConstants.getCardTypeName(item.getCardType()));
		holder.bankNoView.setText(CardNumberFormatter.removeSpaces(item.getAccountNo()));


		// Listeners are attached on every bind, not only at inflation, so a recycled row reports
		// its current position rather than the one it was built for.
		holder.limitInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onClick(view, position);
				}
			}
		});

		// Same callback as the limit-info button; only the view passed differs.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onClick(view, position);
				}
			}
		});

		// The icon shows only when isSFXYK is true for the card, and it is hidden otherwise so a
		// recycled row does not keep it.
		if (item.isSFXYK()) {
			holder.xyzzIconView.setVisibility(View.VISIBLE);
		} else {
			holder.xyzzIconView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds two drawable resource ids: the row background and the bank icon.
	 */
	static class BankStyle {
		public BankStyle(int backgroundRes, int iconRes) {
			this.backgroundRes = backgroundRes;
			this.iconRes = iconRes;
		}

		int backgroundRes;
		int iconRes;
	}

	/**
	 * Child views are looked up once per inflated row and stored as its tag, so later binds skip
	 * findViewById.
	 */
	class BankCardViewHolder {
		ImageView bankIconView;
		ImageView xyzzIconView;
		TextView bankNameView;
		TextView bankTypeView;
		TextView bankNoView;
		LinearLayout btnsLayout;
		Button limitInfoButton;
		Button deleteButton;
	}


	/**
	 * Lookup is by exact match. A missing code, including null, yields a new default style object
	 * on each call. For example "0309" matches its own entry, but "03090001" is not in the table
	 * and gets the default, because no prefix matching is done.
	 */
	public static BankStyle getBankStyle(final String bankCode) {
		return bankStyles.get(bankCode) == null
				? new BankStyle(R.drawable.me_bar_blue, R.drawable.qcertification_icon_cmblogo_unidentification)
				: bankStyles.get(bankCode);
	}

	/**
	 * Keys differ in length (eight, seven and four digits) and several codes share a style; each
	 * key is matched only as a whole string.
	 */
	public static void initBankStyles() {
		bankStyles.put("01050001", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_ccbicon_blue));// 建设银行
		bankStyles.put("01059999", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_ccbicon_blue));// 建设银行
		bankStyles.put("01050000", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_ccbicon_blue));// 建设银行
		bankStyles.put("01040000", new BankStyle(R.drawable.me_bar_deepred, R.drawable.me_bar_bocicon_deepred));// 中国银行
		bankStyles.put("01030000", new BankStyle(R.drawable.me_bar_green, R.drawable.me_bar_abchinaicon_green));// 农业银行
		bankStyles.put("01030001", new BankStyle(R.drawable.me_bar_green, R.drawable.me_bar_abchinaicon_green));// 农业银行
		bankStyles.put("01020000", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar_icbcicon_red));// 工商银行
		bankStyles.put("01000000", new BankStyle(R.drawable.me_bar_green, R.drawable.me_bar_cposticon_green));// 邮政银行
		bankStyles.put("61000000", new BankStyle(R.drawable.me_bar_green, R.drawable.me_bar_cposticon_green));// 邮政银行
		bankStyles.put("03070010", new BankStyle(R.drawable.me_bar_yellow, R.drawable.me_bar_pinganicon_yellow));// 平安银行
		bankStyles.put("04105840", new BankStyle(R.drawable.me_bar_yellow, R.drawable.me_bar_pinganicon_yellow));// 平安银行
		bankStyles.put("4105840", new BankStyle(R.drawable.me_bar_yellow, R.drawable.me_bar_pinganicon_yellow));// 平安银行
		bankStyles.put("05105840", new BankStyle(R.drawable.me_bar_yellow, R.drawable.me_bar_pinganicon_yellow));// 平安银行
		bankStyles.put("03100000", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_spdicon_blue));// 浦发银行
		bankStyles.put("03090000", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_cibicon_blue));// 兴业银行
		bankStyles.put("03090010", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_cibicon_blue));// 兴业银行
		bankStyles.put("0309", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_cibicon_blue));// 兴业银行
		bankStyles.put("03080000", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar_cmbcicon_red));// 招商银行
		bankStyles.put("03080010", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar_cmbcicon_red));// 招商银行
		bankStyles.put("03060000", new BankStyle(R.drawable.me_bar_deepred, R.drawable.me_bar_cgbicon_deepred));// 广发银行
		bankStyles.put("03050000", new BankStyle(R.drawable.me_bar_green_mingsheng, R.drawable.me_bar_cmbcicon_green));// 民生银行
		bankStyles.put("03050001", new BankStyle(R.drawable.me_bar_green_mingsheng, R.drawable.me_bar_cmbcicon_green));// 民生银行
		bankStyles.put("03040000", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar__hxyhicon_red));// 华夏银行
		bankStyles.put("63040000", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar__hxyhicon_red));// 华夏银行
		bankStyles.put("03030000", new BankStyle(R.drawable.me_bar_yellow, R.drawable.me_bar_cebicon_yellow));// 光大银行
		bankStyles.put("63030000", new BankStyle(R.drawable.me_bar_yellow, R.drawable.me_bar_cebicon_yellow));// 光大银行
		bankStyles.put("03020000", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar_eciticicon_red));// 中信银行
		bankStyles.put("63020000", new BankStyle(R.drawable.me_bar_red, R.drawable.me_bar_eciticicon_red));// 中信银行
		bankStyles.put("03010000", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_commicon_blue));// 交通银行
		bankStyles.put("14012900", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_srcbicon_blue));// 上海农商银行
		bankStyles.put("04010000", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_icon_boslogo_shadow));// 上海银行
		bankStyles.put("04012900", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_icon_boslogo_shadow));// 上海银行
		bankStyles.put("04012902", new BankStyle(R.drawable.me_bar_blue, R.drawable.me_bar_icon_boslogo_shadow));// 上海银行
	}
}
