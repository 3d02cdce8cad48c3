/*
 * Feeds a list with one transaction-detail row per XLBTransDetailItem in the list given to the
 * constructor. getCount and getItem read that list directly, so the caller owns it and must call
 * notifyDataSetChanged after changing it. getView inflates a row layout only when no recycled view
 * is offered, caches the row's child views in a TransDetailHolder stored as the view's tag, and
 * then fills the fund-flow part of the row from the item: its name, a formatted timestamp, the
 * amount in yuan, and a text color chosen by the amount's sign.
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
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

/**
 * XLB的交易明细Adapter
 */
public class TransDetailAdapter extends BaseAdapter {

    /**
     * 显示的明细条目
     */
    private List<XLBTransDetailItem> items = null;

    /**
     * 上下文环境
     */
    private Context context = null;

    public TransDetailAdapter(Context context, List<XLBTransDetailItem> items) {

        this.context = context;

        this.items = items;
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

        // The id is only the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransDetailHolder holder;

        // Inflation and findViewById run only for a new row. A recycled row reuses the holder from
        // its tag, so every value that depends on the item must be set again on each call below.
        if (convertView == null) {
            holder = new TransDetailHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_xlb_detail, null);
            // The font is applied once, when the row is inflated, and stays with the view when it
            // is recycled.
            FontUtils.applyFont(context, convertView, "font/scyahei.ttf");

            holder.incomeLayout = convertView.findViewById(R.id.ime_xlb_detail_001);
            holder.expensesLayout = convertView.findViewById(R.id.ime_xlb_detail_002);
            holder.headerLayout = convertView.findViewById(R.id.ime_xlb_detail_003);
            holder.fundLayout = convertView.findViewById(R.id.ime_xlb_detail_004);

            holder.monthText = convertView.findViewById(R.id.ime_xlb_detail_month);

            holder.incomeText = convertView.findViewById(R.id.ime_xlb_detail_income);

            holder.expensesText = convertView.findViewById(R.id.ime_xlb_detail_expenses);

            holder.fundNameText = convertView.findViewById(R.id.ime_xlb_fund_name);

            holder.fundOperationText = convertView.findViewById(R.id.ime_xlb_fund_operation);

            holder.fundTimeText = convertView.findViewById(R.id.ime_xlb_fund_time);

            holder.fundAmountText = convertView.findViewById(R.id.ime_xlb_fund_amount);

            convertView.setTag(holder);

        } else {

            holder = (TransDetailHolder) convertView.getTag();
        }

        XLBTransDetailItem detailItem = items.get(position);

        // 明细标题
        holder.headerLayout.setVisibility(View.GONE);

        // 收入支出汇总
        holder.incomeLayout.setVisibility(View.VISIBLE);
        // Each bind hides the header and the expense summary and shows the income summary and the
        // fund row. These visibilities are set every time because a recycled view may still carry
        // different ones.
        holder.expensesLayout.setVisibility(View.GONE);

        holder.fundLayout.setVisibility(View.VISIBLE);

        holder.fundNameText.setText(detailItem.getJEBZ());

        // Cleared on each bind so a recycled row keeps no earlier operation text.
        holder.fundOperationText.setText("");

        // 交易日期与时间拼接后格式化
        holder.fundTimeText.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN,
                detailItem.getJYRQ() + detailItem.getJYSJ()));

        // 转换成交易金额
        holder.fundAmountText.setText(MoneyFormat.fenToYuan("" + detailItem.getJYJE()) + "元");

        // The amount string from getJYJE, converted by MoneyFormat.fenToYuan and suffixed with 元
        // above, is colored by its sign. A value containing '-', such as "-1500", gets
        // pay_combination, and any other value gets ime_text_color0.
        if (detailItem.getJYJE().contains("-")) {

            holder.fundAmountText.setTextColor(context.getResources().getColor(R.color.pay_combination));

        } else {

            holder.fundAmountText.setTextColor(context.getResources().getColor(R.color.ime_text_color0));
        }

        return convertView;
    }

    /**
     * Holds the row's child views. They are found once at inflation and reused on every later bind
     * of the same view.
     */
    class TransDetailHolder {
        RelativeLayout headerLayout = null; // 明细标题

        TextView monthText = null; // 月份

        TextView incomeText = null; // 收入总额

        TextView expensesText = null; // 支出总额

        TextView fundNameText = null; // 资金名称

        TextView fundOperationText = null; // 出款入款

        TextView fundTimeText = null; // 交易时间

        TextView fundAmountText = null; // 交易金额

        LinearLayout incomeLayout = null; // 收入总额布局

        LinearLayout expensesLayout = null; // 支出总额布局

        LinearLayout fundLayout = null; // 资金流水布局
    }
}
