/*
 * Turns a list of AccountsInfoVo into list rows that show each account's label and, depending on
 * its aType, either a balance with a unit or a single name line. getView reuses recycled rows
 * through a PayCodeViewHolder stored as the view tag, so findViewById runs only when a row is
 * first inflated. On each call it picks amountRow or labelRow from the aType and the sign of the
 * amount, and hides the other. It then sets the unavailable or SMS hint from the account's flags.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

public class PayCodeAdapter extends BaseAdapter {
	private List<AccountsInfoVo> accounts = null;
	private Context context = null;

	/**
	 * The adapter keeps the caller's list itself, not a copy; getCount and getItem read it on
	 * every call, so the list must not be null.
	 */
	public PayCodeAdapter(Context context, List<AccountsInfoVo> accounts) {
		this.context = context;
		this.accounts = accounts;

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
		// The row id is simply the position, so ids do not follow an account if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayCodeViewHolder viewHolder = null;
		// A null convertView means no row is available for reuse: one is inflated, its views are
		// looked up once and cached in a holder attached as the tag; otherwise the holder is read
		// back from the tag.
		if (convertView == null) {
			viewHolder = new PayCodeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_line_pay_code, null);

			// The font is applied only when a row is inflated; reused rows keep whatever was set
			// then.
			FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
			viewHolder.labelText = (TextView) convertView
					.findViewById(R.id.pay_code_setting_item_01);
			viewHolder.amountText = (TextView) convertView
					.findViewById(R.id.pay_code_setting_item_02);
			viewHolder.unitText = (TextView) convertView
					.findViewById(R.id.pay_code_setting_item_03);
			viewHolder.unavailableText = (TextView) convertView
					.findViewById(R.id.pay_code_setting_item_04);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.pay_code_setting_item_05);
			viewHolder.smsHintText = (TextView) convertView
					.findViewById(R.id.pay_code_setting_item_06);
			viewHolder.amountRow = (RelativeLayout) convertView
					.findViewById(R.id.pay_code_setting_item_rl_01);
			viewHolder.labelRow = (RelativeLayout) convertView
					.findViewById(R.id.pay_code_setting_item_rl_02);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PayCodeViewHolder) convertView.getTag();
		}

		AccountsInfoVo vo = accounts.get(position);

		// Branch on aType: types 1 and 2, and 3 or 5 with a non-negative amount, use amountRow;
		// type 4, any unlisted type, and 3 or 5 with a negative amount use labelRow. Each branch
		// sets both row visibilities because the view may be recycled from a row of another type.
		if (vo.getaType() == 1) {

			// 现金账户
			viewHolder.amountRow.setVisibility(View.VISIBLE);
			viewHolder.labelRow.setVisibility(View.GONE);
			viewHolder.labelText.setText(vo.getLable());
			// Shows the spendable part: amount minus freezeAmount is turned into a string and
			// passed to fenToYuan, e.g. amount 1050 with freeze 50 passes "1000".
			viewHolder.amountText.setText(MoneyFormat.fenToYuan(""
					+ (vo.getAmount() - vo.getFreezeAmount())));
			viewHolder.labelText.setVisibility(View.VISIBLE);
			viewHolder.amountText.setVisibility(View.VISIBLE);
			viewHolder.unitText.setVisibility(View.VISIBLE);
			viewHolder.unitText.setText("元");
			if (vo.isAvailableState()) {
				viewHolder.unavailableText.setVisibility(View.GONE);
			} else {
				viewHolder.unavailableText.setVisibility(View.VISIBLE);
			}

		} else if (vo.getaType() == 2) {
			// 积分账户
			viewHolder.amountRow.setVisibility(View.VISIBLE);
			viewHolder.labelRow.setVisibility(View.GONE);
			viewHolder.labelText.setText(vo.getLable());
			// Unlike type 1, the raw amount is shown as is, with no freeze deduction and no
			// fenToYuan conversion.
			viewHolder.amountText.setText(vo.getAmount() + "");
			viewHolder.labelText.setVisibility(View.VISIBLE);
			viewHolder.amountText.setVisibility(View.VISIBLE);
			viewHolder.unitText.setVisibility(View.VISIBLE);
			viewHolder.unitText.setText("点");
			if (vo.isAvailableState()) {
				viewHolder.unavailableText.setVisibility(View.GONE);
			} else {
				viewHolder.unavailableText.setVisibility(View.VISIBLE);
			}

		} else if (vo.getaType() == 3) {

			if (vo.getAmount() < 0) {
				//余额为负值时不显示数字，只显示名称
				viewHolder.amountRow.setVisibility(View.GONE);
				viewHolder.labelRow.setVisibility(View.VISIBLE);
				viewHolder.smsHintText.setVisibility(View.GONE);
				viewHolder.nameText.setText(vo
						.getLable());
			}else{
				viewHolder.amountRow.setVisibility(View.VISIBLE);
				viewHolder.labelRow.setVisibility(View.GONE);
				viewHolder.labelText.setText(vo.getLable());
				// For type 3 the full amount goes to fenToYuan, with no freeze deduction.
				viewHolder.amountText.setText(MoneyFormat.fenToYuan("" + vo.getAmount()));
				viewHolder.labelText.setVisibility(View.VISIBLE);
				viewHolder.amountText.setVisibility(View.VISIBLE);
				viewHolder.unitText.setVisibility(View.VISIBLE);
				viewHolder.unitText.setText("元");
			}
			if (vo.isAvailableState()) {
				viewHolder.unavailableText.setVisibility(View.GONE);
			} else {
				viewHolder.unavailableText.setVisibility(View.VISIBLE);
			}
		} else if (vo.getaType() == 5) {
			if (vo.getAmount() < 0) {
				//余额为负值时不显示数字，只显示名称
				viewHolder.amountRow.setVisibility(View.GONE);
				viewHolder.labelRow.setVisibility(View.VISIBLE);
				viewHolder.smsHintText.setVisibility(View.GONE);
				viewHolder.nameText.setText(vo
						.getLable());
			}else{

				// 积分账户
				viewHolder.amountRow.setVisibility(View.VISIBLE);
				viewHolder.labelRow.setVisibility(View.GONE);
				viewHolder.labelText.setText(vo.getLable());
				// Type 5 shows the raw amount like type 2, but with its own unit.
				viewHolder.amountText.setText(vo.getAmount() + "");
				viewHolder.labelText.setVisibility(View.VISIBLE);
				viewHolder.amountText.setVisibility(View.VISIBLE);
				viewHolder.unitText.setVisibility(View.VISIBLE);
				viewHolder.unitText.setText("欢乐值");
			}
			if (vo.isAvailableState()) {
				viewHolder.unavailableText.setVisibility(View.GONE);
			} else {
				viewHolder.unavailableText.setVisibility(View.VISIBLE);
			}
		}  else if (vo.getaType() == 4) {
			viewHolder.amountRow.setVisibility(View.GONE);
			viewHolder.labelRow.setVisibility(View.VISIBLE);
			// Label followed by the account number, with spaces removed, in parentheses.
			viewHolder.nameText.setText(vo.getLable() + " ("
					+ CardNumberFormatter.removeSpaces(vo.getAccountNo()) + ")");
			// For this type the SMS hint follows isSmsPayVerify rather than the availability flag.
			if(vo.isSmsPayVerify()){
				viewHolder.smsHintText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.smsHintText.setVisibility(View.GONE);
			}
		} else {
			viewHolder.amountRow.setVisibility(View.GONE);
			viewHolder.labelRow.setVisibility(View.VISIBLE);
			viewHolder.nameText.setText(vo.getLable());
			// For unlisted types the availability flag drives smsHintText, which is shown when the
			// account is not available.
			if (vo.isAvailableState()) {
				viewHolder.smsHintText.setVisibility(View.GONE);
			} else {
				viewHolder.smsHintText.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's views so getView can rebind a reused row without searching the view tree
	 * again.
	 */
	class PayCodeViewHolder {
		RelativeLayout amountRow = null;
		RelativeLayout labelRow = null;
		TextView labelText = null;
		TextView amountText = null;
		TextView unitText = null;
		TextView unavailableText = null;
		TextView nameText = null;
		TextView smsHintText = null;
	}
}
