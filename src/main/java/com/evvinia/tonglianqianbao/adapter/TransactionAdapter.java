/*
 * Lists transaction records, showing for each row a type name, an amount converted from fen to
 * yuan, a reformatted time and an order-state text. Rows are recycled through a holder stored as
 * the view's tag. Each call refills the fields from the record at that position and picks the
 * amount color from the raw amount string.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.LCBTransListVo;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

/**
 * 功能：理财宝交易记录列表adapter
 */
public class TransactionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LCBTransListVo> transactions;

    public TransactionAdapter(Context context, List<LCBTransListVo> transactions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder = null;
        if (convertView == null) {
            holder = new TransactionViewHolder();
            convertView = inflater.inflate(R.layout.item_lcb_trans_list, null);
            holder.balanceText = convertView.findViewById(R.id.tv_balance);
            holder.amountText = convertView.findViewById(R.id.tv_trans_money);
            holder.typeText = convertView.findViewById(R.id.tv_trans_name);
            holder.timeText = convertView.findViewById(R.id.tv_trans_time);
            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }

        LCBTransListVo transaction = transactions.get(position);
        // The record maps its own type code to a display name.
        holder.typeText.setText(transaction.getTransTypeName(transaction.getJYLX()));
        // MoneyFormat.fenToYuan turns the raw amount in fen into yuan text, so 1250 fen stands for
        // 12.5 yuan.
        holder.amountText.setText(MoneyFormat.fenToYuan(transaction.getJYJE()));
        // 金额带负号时使用另一种颜色
        if (transaction.getJYJE().contains("-")){
            // contains checks the raw string, so a '-' anywhere in it picks this color.
            holder.amountText.setTextColor(context.getResources().getColor(R.color.ime_text_color_y));
        } else {
            holder.amountText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
        }

        // The time arrives in COMPACT_DATE_TIME_PATTERN and is rewritten into DATE_TIME_PATTERN
        // for display.
        holder.timeText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                DateTimeUtils.DATE_TIME_PATTERN, transaction.getJYSJ()));
        // Long.valueOf parses the raw balance string and throws NumberFormatException if it is not
        // a whole number. Only when the check passes is the balance view set, using the
        // order-state text for the record's state code.
        if (!ObjectUtils.isEmpty(Long.valueOf(transaction.getKYYE()))) {
            holder.balanceText.setText(transaction.getOrderState(transaction.getDDZT()));
        }

        return convertView;
    }

    class TransactionViewHolder {
        TextView typeText;
        TextView amountText;
        TextView timeText;
        TextView balanceText;
    }
}
