/*
 * Shows one transaction's details from a BudgetDetailItem passed in the launching intent under the
 * "bonusDetail" key, which the static start helper puts there. setUpViews binds the five text
 * views and fills them with the formatted amount, the label, the order number, a combined date and
 * time, and the remarks.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.BudgetDetailItem;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

public class BonusDetailActivity extends BaseActivity{
	
	private TextView amountView;	
	private TextView typeView;	
	private TextView orderNoView;	
	private TextView timeView;	
	private TextView remarksView;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_bonus_detail, 3);		
	}

	@Override
	public void setUpViews() {		
		getTitlebarView().setTitle("交易详情");
		
		amountView= findViewById(R.id.tv_trans_money);
		typeView= findViewById(R.id.tv_trans_type);
		orderNoView= findViewById(R.id.tv_trans_no);
		timeView= findViewById(R.id.tv_trans_time);
		remarksView= findViewById(R.id.tv_trans_remarks);
		
		if(getIntent()==null){			
			finish();
		}else{
			// The extra is read under the same key that start writes, and the cast assumes the
			// sender stored a BudgetDetailItem there.
			BudgetDetailItem detail=(BudgetDetailItem)getIntent().getSerializableExtra("bonusDetail");			
			amountView.setText(MoneyFormat.fenToYuan(detail.getAmount()+"")+"元");
			typeView.setText(detail.getLabel());
			orderNoView.setText(detail.getOrderNo());
			// The date is taken from the item's value field and the time from its time field; each
			// is reparsed from its compact pattern into its display pattern, and the two are
			// joined with one space.
			timeView.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, DateTimeUtils.DATE_PATTERN, detail.getValue())+" "
			+DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_TIME_PATTERN, DateTimeUtils.TIME_PATTERN, detail.getTime()));
			remarksView.setText(detail.getRemarks());	
		}		
	}
	
	public static void start(Context context,BudgetDetailItem detail){
		Intent in = new Intent(context,BonusDetailActivity.class);
		in.putExtra("bonusDetail", detail);
		context.startActivity(in);
	}
}
