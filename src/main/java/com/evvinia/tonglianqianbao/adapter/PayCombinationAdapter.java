/*
 * Builds the rows of a pay-combination list in which each AccountsInfoVo is either a title row
 * (vType 1) or an account detail row (vType 0). getView reuses rows through a
 * PayCombinationViewHolder kept in the view tag. It first resets the loading image, fee row, limit
 * hint and pay text, then fills either the title part or the detail part. Detail rows are grouped
 * by aType into balance accounts, accounts that show an account number, and type 10, which is
 * driven by its XLH, YHBT and YHJE values. In the first two groups, isLock greys the row and adds
 * a state message, while isSelected shows the amount to pay. A title labelled "快捷支付" shows a limit
 * detail link that forwards clicks to the SubItemClickListener.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

public class PayCombinationAdapter extends BaseAdapter {
	private List<AccountsInfoVo> accounts = null;
	private Context context = null;
	/**
	 * Receives clicks on the limit detail link of the "快捷支付" title row; it is read inside the
	 * click handler, so it must be set before such a title can be clicked.
	 */
	private SubItemClickListener subItemListener;

	public PayCombinationAdapter(Context context, List<AccountsInfoVo> accounts) {
		this.context = context;
		this.accounts = accounts;
	}

	/**
	 * 子条目的点击事件
	 * @param subItemListener
	 */
	public void setSubItemListener(SubItemClickListener subItemListener){
		this.subItemListener = subItemListener;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayCombinationViewHolder viewHolder = null;
		// A fresh row is inflated and its views are looked up once; reused rows get the holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new PayCombinationViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pay_combination_pinned, null);
			viewHolder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_pay_combination_title);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tv_pay_combination_title);
			viewHolder.limitDetailText = convertView.findViewById(R.id.tv_limit_detail);
			viewHolder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_pay_combination_detail002);
			viewHolder.detailNameText = (TextView) convertView
					.findViewById(R.id.tv_pay_combination_detail002_name);
			viewHolder.detailFormText = (TextView) convertView
					.findViewById(R.id.tv_pay_combination_detail002_form);
			viewHolder.detailNumText = (TextView) convertView
					.findViewById(R.id.tv_pay_combination_detail002_num);
			viewHolder.payLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_pay_combination_detail002_pay);
			viewHolder.payAmountText = (TextView) convertView
					.findViewById(R.id.tv_pay_combination_detail002_pay_amount);
			viewHolder.payText = (TextView) convertView
					.findViewById(R.id.tv_pay_combination_detail002_pay);
			viewHolder.feeLayout = convertView.findViewById(R.id.rl_fee_info);
			viewHolder.feeRateText = convertView.findViewById(R.id.tv_fee_rate);
			viewHolder.feeInfoText = convertView.findViewById(R.id.tv_fee_info);

			viewHolder.stateText = (TextView) convertView
					.findViewById(R.id.tv_account_state);
			viewHolder.loadingImage = convertView.findViewById(R.id.iv_get_amout_animotion);
			viewHolder.limitHintText = convertView.findViewById(R.id.tv_acc_limit_hint);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PayCombinationViewHolder) convertView.getTag();
		}

		AccountsInfoVo vo = accounts.get(position);
		// These resets run for every row because a reused view may still show the loading image,
		// fee row, limit hint or hidden pay text of the row it last displayed.
		viewHolder.loadingImage.setVisibility(View.GONE);
		viewHolder.feeLayout.setVisibility(View.GONE);
		viewHolder.limitHintText.setVisibility(View.GONE);
		viewHolder.payText.setVisibility(View.VISIBLE);

		((AnimationDrawable)viewHolder.loadingImage.getDrawable()).stop();
		// vType 1：标题行，0：账户明细行
		if(vo.getvType()==1){
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.detailLayout.setVisibility(View.GONE);
			viewHolder.titleText.setText(vo.getLable());
			viewHolder.limitDetailText.setVisibility(View.GONE);
			// Only the title whose label equals "快捷支付" shows the limit detail link; a new listener
			// is attached on every bind and replaces the previous one.
			if("快捷支付".equals(vo.getLable())){
				viewHolder.limitDetailText.setVisibility(View.VISIBLE);
				viewHolder.limitDetailText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						subItemListener.OnSubItemClicked(v);
					}
				});
			}

		}else if(vo.getvType()==0){
			viewHolder.titleLayout.setVisibility(View.GONE);
			// Balance-style accounts: types 1, 2, 5, 6 and 12 show a balance line and no form
			// text.
			if(1==vo
					.getaType() ||
					2==vo
							.getaType() ||
					5==vo
							.getaType() ||
					6==vo
							.getaType() || 12==vo.getaType()){
				viewHolder.detailLayout.setVisibility(View.VISIBLE);
				viewHolder.detailNumText.setVisibility(View.VISIBLE);
				viewHolder.detailNameText.setText(vo
						.getLable());


				// The amount's sign chooses the balance text: zero or more shows the balance,
				// exactly -1 shows the loading animation instead, and any other negative value
				// shows "余额 ---".
				if(vo.getAmount()>=0){
					// Every type in this group except 5 shows amount minus freezeAmount, e.g.
					// amount 500 with freeze 200 passes "300" to fenToYuan; type 5 shows the full
					// amount.
					if(1==vo
							.getaType() ||
							2==vo
									.getaType() ||
							6==vo
									.getaType() ||
							12==vo
									.getaType()){
						viewHolder.detailNumText.setText("余额"
								+ MoneyFormat.fenToYuan(""
								+ (vo.getAmount() - vo
								.getFreezeAmount())) + "元");

					}else{
						viewHolder.detailNumText.setText("余额"
								+ MoneyFormat.fenToYuan(""
								+ vo.getAmount()) + "元");
					}
				}else if(vo.getAmount()==-1){
					viewHolder.detailNumText.setVisibility(View.GONE);
					viewHolder.loadingImage.setVisibility(View.VISIBLE);
					((AnimationDrawable)viewHolder.loadingImage.getDrawable()).start();
				}else{
					viewHolder.detailNumText.setText("余额 ---");
				}

				viewHolder.detailFormText.setVisibility(View.GONE);

				// A locked account hides the pay and fee rows, greys its texts and shows a reason
				// in stateText.
				if(vo.isLock()){
					viewHolder.payLayout.setVisibility(View.GONE);
					viewHolder.feeLayout.setVisibility(View.GONE);
					viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
					viewHolder.detailNameText.setTextColor(context.getResources()
							.getColor(R.color.hint_gray));
					viewHolder.detailNumText.setTextColor(context.getResources()
							.getColor(R.color.hint_gray));
					viewHolder.stateText.setVisibility(View.VISIBLE);
					// Reasons are checked in order: a spendable balance of zero first, then, for
					// type 1 only, an available limit of exactly zero, else a generic unavailable
					// text. getAvailableLimit is checked for null before the comparison with 0, so
					// an absent value is never unboxed.
					if(vo.getAmount()-vo.getFreezeAmount()==0){
						viewHolder.stateText.setText("余额不足");
					}else if(vo.getAvailableLimit() != null && vo.getAvailableLimit() == 0
							&& 1 == vo.getaType()){
						viewHolder.stateText.setText("超出支付限额");
					}else{
						viewHolder.stateText.setText("不可用");
					}

				}else{
					// Unlocked rows restore the normal colours, since a recycled view may still
					// carry the grey of a locked row.
					viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
					viewHolder.detailNameText.setTextColor(context.getResources()
							.getColor(R.color.ime_text_color));
					viewHolder.detailNumText.setTextColor(context.getResources()
							.getColor(R.color.text_color_hint));
					viewHolder.stateText.setVisibility(View.GONE);


					// Selected rows show selectAmount, the amount chosen for this account, passed
					// through fenToYuan.
					if(vo.isSelected()){
						viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_clicked);
						viewHolder.payLayout.setVisibility(View.VISIBLE);
						viewHolder.payAmountText.setText(MoneyFormat.fenToYuan(""+vo.getSelectAmount()));

						// Fee may be null. Only a positive fee shows the fee row, with the handling
						// rate as a percentage.
						if (vo.getFee() !=null && vo.getFee()>0){
							viewHolder.feeLayout.setVisibility(View.VISIBLE);
							viewHolder.feeRateText.setText("手续费比例" + MoneyFormat.formatPercent(vo.getHandlingRate()));
							viewHolder.feeInfoText.setText("手续费" + MoneyFormat.fenToYuan(""+vo.getFee()) + "元");
						}else{
							viewHolder.feeLayout.setVisibility(View.GONE);
						}
						// The limit hint appears only when a day limit is set and the selected
						// amount equals the available limit, e.g. dayLimit 500000, availableLimit
						// 20000 and selectAmount 20000 show both values; getSelectAmount must be
						// non-null here because equals is called on it.
						if (vo.getDayLimit()!=0 && vo.getAvailableLimit() !=null && vo.getSelectAmount().equals(vo.getAvailableLimit()) ){
							viewHolder.limitHintText.setVisibility(View.VISIBLE);
							viewHolder.limitHintText.setText("单日交易限额" +
								MoneyFormat.fenToYuan(vo.getDayLimit()+"") + "元，" +
								"本日还可支付" + MoneyFormat.fenToYuan(vo.getAvailableLimit()+"") + "元");
						}
					}else{
						viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
						viewHolder.payLayout.setVisibility(View.GONE);
						viewHolder.feeLayout.setVisibility(View.GONE);
					}
				}

			}else if (4==vo
					.getaType() || 3==vo
					.getaType() ||
					7==vo
							.getaType() ||
					8==vo
							.getaType()) {
				viewHolder.detailLayout.setVisibility(View.VISIBLE);
				viewHolder.detailFormText.setVisibility(View.VISIBLE);
				viewHolder.detailNameText.setText(vo
						.getLable());

				// Type 4 has no balance line; its form text puts the card type name from
				// AppConstants before the number.
				if (4==vo
						.getaType()) {
					viewHolder.detailNumText.setVisibility(View.GONE);

					viewHolder.detailFormText.setText(AppConstants.getCardTypeName(vo.getCardType())
							+ " ("
							+CardNumberFormatter.removeSpaces(vo.getAccountNo()) + ")");

				} else if (3==vo
						.getaType()) {
					// The same amount-sign rules as the balance group apply; type 3 deducts
					// freezeAmount.
					if(vo.getAmount()>=0){
						viewHolder.detailNumText.setVisibility(View.VISIBLE);
						viewHolder.detailNumText.setText("余额"
								+ MoneyFormat.fenToYuan(""
								+ (vo.getAmount() - vo
								.getFreezeAmount())) + "元");
					}else if(vo.getAmount()==-1){
						viewHolder.detailNumText.setVisibility(View.GONE);
						viewHolder.loadingImage.setVisibility(View.VISIBLE);
						((AnimationDrawable)viewHolder.loadingImage.getDrawable()).start();
					}else{
						viewHolder.detailNumText.setVisibility(View.VISIBLE);
						viewHolder.detailNumText.setText("余额 ---");
					}
					viewHolder.detailFormText.setText("("+CardNumberFormatter.removeSpaces(vo
							.getAccountNo()) + ")");
				} else if (7==vo
						.getaType()) {
					// Types 7 and 8 show the full amount without a freeze deduction.
					if(vo.getAmount()>=0){
						viewHolder.detailNumText.setVisibility(View.VISIBLE);
						viewHolder.detailNumText.setText("余额"
								+ MoneyFormat.fenToYuan(""
								+ (vo.getAmount()))+ "元");
					}else if(vo.getAmount()==-1){
						viewHolder.detailNumText.setVisibility(View.GONE);
						viewHolder.loadingImage.setVisibility(View.VISIBLE);
						((AnimationDrawable)viewHolder.loadingImage.getDrawable()).start();
					}else{
						viewHolder.detailNumText.setVisibility(View.VISIBLE);
						viewHolder.detailNumText.setText("余额 ---");
					}
					viewHolder.detailFormText.setText("("
							+ CardNumberFormatter.removeSpaces(vo
							.getAccountNo()) + ")");
				} else if (8==vo
						.getaType()) {
					if(vo.getAmount()>=0){
						viewHolder.detailNumText.setVisibility(View.VISIBLE);
						viewHolder.detailNumText.setText("余额"
								+ MoneyFormat.fenToYuan(""
								+ vo.getAmount()) + "元");
					}else if(vo.getAmount()==-1){
						viewHolder.detailNumText.setVisibility(View.GONE);
						viewHolder.loadingImage.setVisibility(View.VISIBLE);
						((AnimationDrawable)viewHolder.loadingImage.getDrawable()).start();
					}else{
						viewHolder.detailNumText.setVisibility(View.VISIBLE);
						viewHolder.detailNumText.setText("余额 ---");
					}
					viewHolder.detailFormText.setText("("
							+ CardNumberFormatter.removeSpaces(vo
							.getAccountNo()) + ")");
				}
				if(vo.isLock()){
					viewHolder.payLayout.setVisibility(View.GONE);
					viewHolder.feeLayout.setVisibility(View.GONE);
					viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
					viewHolder.detailNameText.setTextColor(context.getResources()
							.getColor(R.color.hint_gray));
					viewHolder.detailFormText.setTextColor(context.getResources()
							.getColor(R.color.hint_gray));
					viewHolder.stateText.setVisibility(View.VISIBLE);

					// Here the reason uses the raw amount rather than amount minus freeze, and
					// type 4, which shows no balance, always gets the generic text.
					if(vo.getAmount()==0 && !(4==vo.getaType())){
						viewHolder.stateText.setText("余额不足");
					}else{
						viewHolder.stateText.setText("不可用");
					}

				}else{
					viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
					viewHolder.detailNameText.setTextColor(context.getResources()
							.getColor(R.color.ime_text_color));
					viewHolder.detailFormText.setTextColor(context.getResources()
							.getColor(R.color.ime_text_color));
					viewHolder.detailNumText.setTextColor(context.getResources()
							.getColor(R.color.text_color_hint));
					viewHolder.stateText.setVisibility(View.GONE);

					// Unlike the balance group, selection here shows no fee row or limit hint;
					// both stay hidden from the reset at the top of getView.
					if(vo.isSelected()){
						viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_clicked);
						viewHolder.payLayout.setVisibility(View.VISIBLE);
						viewHolder.payAmountText.setText(MoneyFormat.fenToYuan(""+vo.getSelectAmount()));
					}else{
						viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
						viewHolder.payLayout.setVisibility(View.GONE);
						viewHolder.feeLayout.setVisibility(View.GONE);
					}
				}

			} else if(10==vo.getaType()){
				viewHolder.detailLayout.setVisibility(View.VISIBLE);
				viewHolder.detailNumText.setVisibility(View.GONE);
				viewHolder.detailFormText.setVisibility(View.GONE);
				viewHolder.payText.setVisibility(View.GONE);
				viewHolder.detailNameText.setText(vo.getLable());
				viewHolder.loadingImage.setVisibility(View.GONE);
				viewHolder.feeLayout.setVisibility(View.GONE);
				viewHolder.limitHintText.setVisibility(View.GONE);
				if(ObjectUtils.isEmpty(vo.getXLH())){//不支持
					viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_nor);
					viewHolder.payLayout.setVisibility(View.GONE);
					viewHolder.stateText.setVisibility(View.VISIBLE);
					viewHolder.stateText.setText(vo.getYHBT());
				}else{//支持
					viewHolder.detailLayout.setBackgroundResource(R.drawable.pay_selectbg_clicked);
					viewHolder.payLayout.setVisibility(View.VISIBLE);
					viewHolder.stateText.setVisibility(View.GONE);
					viewHolder.payAmountText.setText(MoneyFormat.fenToYuan(""+vo.getYHJE()));
				}
			}

		}



		return convertView;
	}




	/**
	 * Holds the looked-up views of one row; the fields without initialisers default to null just
	 * the same.
	 */
	class PayCombinationViewHolder {
		LinearLayout titleLayout = null;
		TextView titleText = null;
		TextView limitDetailText;
		LinearLayout detailLayout = null;
		TextView detailNameText = null;
		TextView detailFormText = null;
		TextView detailNumText = null;
		RelativeLayout payLayout = null;
		TextView payAmountText = null;
		TextView payText = null;
		RelativeLayout feeLayout = null;
		TextView feeRateText = null;
		TextView feeInfoText = null;
		TextView stateText = null;
		ImageView loadingImage;
		TextView limitHintText;
	}

	/**
	 * 子条目的点击事件
	 */
	public  interface SubItemClickListener{
		/**
		 * Called with the limit detail view that was clicked.
		 */
		public  void OnSubItemClicked(View view);
	}
}
