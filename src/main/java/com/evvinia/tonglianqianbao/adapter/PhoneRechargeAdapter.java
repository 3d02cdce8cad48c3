/*
 * Binds recharge denominations (AccountInfo) to item_phone_recharge rows, with the row's style and
 * its text decided separately. The style comes from a three-way check where the off-shelf state
 * outranks selection, then selected, then normal. The text comes from the item's kind, which picks
 * what fills the face value, the unit, and which amount feeds the price line. Rows are reused
 * through a holder kept in the view tag.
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
import com.evvinia.tonglianqianbao.adapter.bean.AccountInfo;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * 选择充值面值的ListView所用的adapter
 *
 */
public class PhoneRechargeAdapter extends BaseAdapter{

    private Context context;
    private List<AccountInfo> items;
    /**
     * Created once in the constructor so each inflation does not look it up again.
     */
    private LayoutInflater inflater;

    /**
     * 构造函数
     * @param ctx  上下文
     * @param items  数据集合
     */
    public PhoneRechargeAdapter(Context ctx, List<AccountInfo> items){
        this.context = ctx;
        this.items = items;
        inflater = LayoutInflater.from(ctx);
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
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Holder is either built with fresh view lookups or taken from the recycled view's tag.
    	PhoneRechargeViewHolder viewHolder = null;
    	if(convertView == null){
    		viewHolder = new PhoneRechargeViewHolder();
    		convertView = inflater.inflate(R.layout.item_phone_recharge, null);
    		viewHolder.upBackground = convertView.findViewById(R.id.rl_up_bg);
    		viewHolder.moneyText = convertView.findViewById(R.id.tv_money);
    		viewHolder.unitText = convertView.findViewById(R.id.tv_unit);
    		viewHolder.payMoneyText = convertView.findViewById(R.id.tv_pay_money);
    		convertView.setTag(viewHolder);
    	}else{
    		viewHolder = (PhoneRechargeViewHolder)convertView.getTag();
    	}
    	AccountInfo item = items.get(position);
    	// Off-shelf is tested first, so an item that is both off-shelf and selected still gets the
    	// _no backgrounds and recharge_item_no color.
    	if(!item.isShelfFlag()){//未上架
    		viewHolder.upBackground.setBackgroundResource(R.drawable.recharge_up_no);
    		viewHolder.payMoneyText.setBackgroundResource(R.drawable.recharge_down_no);
    		viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.recharge_item_no));
    		viewHolder.unitText.setTextColor(context.getResources().getColor(R.color.recharge_item_no));
    		viewHolder.payMoneyText.setTextColor(context.getResources().getColor(R.color.recharge_item_no));
    	}else if(item.isSelected()){//选中状态
    		viewHolder.upBackground.setBackgroundResource(R.drawable.recharge_up_click);
    		viewHolder.payMoneyText.setBackgroundResource(R.drawable.recharge_down_click);
    		viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.recharge_item_clicked));
    		viewHolder.unitText.setTextColor(context.getResources().getColor(R.color.recharge_item_clicked));
    		viewHolder.payMoneyText.setTextColor(context.getResources().getColor(R.color.recharge_item_clicked));
    	}else{//上架且未选中状态
    		viewHolder.upBackground.setBackgroundResource(R.drawable.recharge_up_nor);
    		viewHolder.payMoneyText.setBackgroundResource(R.drawable.recharge_down_nor);
    		viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.recharge_item_nor));
    		viewHolder.unitText.setTextColor(context.getResources().getColor(R.color.recharge_item_nor));
    		viewHolder.payMoneyText.setTextColor(context.getResources().getColor(R.color.recharge_item_nor));
    	}
    	// First kind converts the amount to whole yuan for the face value; the price line converts
    	// expectedAmount with fenToYuan.
    	if(item.getKind() == AccountInfo.KIND_FIRST){//类型一
    		viewHolder.moneyText.setText(MoneyFormat.fenToWholeYuan(""+item.getAmount()));
    		viewHolder.unitText.setText("元");
    		viewHolder.payMoneyText.setText("售价:" + MoneyFormat.fenToYuan(""+item.getExpectedAmount()) + "元");
    	}else if(item.getKind() == AccountInfo.KIND_SECOND){//类型二
    		// Second kind shows the product name as the face value with unit 兆, and the price
    		// comes from getParsedAmount instead of expectedAmount.
    		viewHolder.moneyText.setText(item.getProductName());
    		viewHolder.unitText.setText("兆");
    		viewHolder.payMoneyText.setText("售价:" + MoneyFormat.fenToYuan("" + item.getParsedAmount()) + "元");
    	}else if(item.getKind() == AccountInfo.KIND_FOURTH || item.getKind() == AccountInfo.KIND_THIRD){//类型三、四
    		// Third and fourth kinds print the raw amount with no conversion, so the stored value
    		// is shown as-is before 元.
    		viewHolder.moneyText.setText(""+item.getAmount());
    		viewHolder.unitText.setText("元");
    		viewHolder.payMoneyText.setText("售价:" + MoneyFormat.fenToYuan("" + item.getExpectedAmount()) +"元");
    	}else{//默认值
    		// Unknown kinds get zero placeholders in all three texts, so a recycled row does not
    		// keep another item's values.
    		viewHolder.moneyText.setText("0.00");
    		viewHolder.unitText.setText("元");
    		viewHolder.payMoneyText.setText("售价:0.00元");
    	}
        return convertView;
    }

    class PhoneRechargeViewHolder{
    	RelativeLayout upBackground;
    	TextView moneyText;
    	TextView unitText;
    	TextView payMoneyText;
    }
}
