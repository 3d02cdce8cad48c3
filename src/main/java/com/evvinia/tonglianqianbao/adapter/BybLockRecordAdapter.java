/*
 * Shows lock records as list rows in one of two modes fixed at construction. In detail mode a row
 * shows a direction text, the trade amount converted with fenToYuan and the trade time. Otherwise
 * it shows the amount, the trade time and the settle date followed by an unlock label. Dates are
 * converted from compact patterns to display patterns through DateTimeUtils.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.TransactionDetail;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

import java.util.List;

public class BybLockRecordAdapter extends BaseAdapter {

    private Context context;

    private List<TransactionDetail> records;

    /**
     * Fixed for the adapter's lifetime, which lets getView set the per-mode colour and visibility
     * only once per inflated row.
     */
    private boolean detailMode = false;

    public BybLockRecordAdapter(Context context, boolean detailMode, List<TransactionDetail> records) {
        this.context = context;
        this.detailMode = detailMode;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View ret = null;
        BybLockRecordViewHolder holder = null;
        if (convertView == null) {
            holder = new BybLockRecordViewHolder();
            ret = LayoutInflater.from(context).inflate(R.layout.item_byb_lock_recorde, null);
            holder.moneyView = ret.findViewById(R.id.tv_money);
            holder.bybMoneyView = (TextView) ret.findViewById(R.id.tv_byb_money);
            holder.timeView = ret.findViewById(R.id.tv_time);
            holder.unlockTimeView = (TextView) ret.findViewById(R.id.tv_unlock_time);

            // Done only at inflation: every row of this adapter uses the same mode, so a recycled
            // row already has the right colour and hidden view.
            if (detailMode) {
                holder.moneyView.setTextColor(ContextCompat.getColor(context, R.color.ime_text_color));
                holder.unlockTimeView.setVisibility(View.GONE);
            } else {
                holder.bybMoneyView.setVisibility(View.GONE);
            }
            ret.setTag(holder);
        } else {
            ret = convertView;
            holder = (BybLockRecordViewHolder) ret.getTag();
        }

        TransactionDetail record = records.get(i);

        // In detail mode moneyView holds the direction text derived from the order status, and the
        // amount moves to bybMoneyView.
        if (detailMode) {
            holder.moneyView.setText(record.toDirectionText(record.getOrderStatus()));

            holder.bybMoneyView.setText(MoneyFormat.fenToYuan(record.getTradeAmount()));
            holder.timeView.setText(DateTimeUtils
                .reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, DateTimeUtils.DATE_TIME_PATTERN,
                    record.getTradeTime()));
        } else {
            holder.moneyView.setText(MoneyFormat.fenToYuan(record.getTradeAmount()));
            holder.timeView.setText(DateTimeUtils
                .reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, DateTimeUtils.DATE_TIME_PATTERN,
                    record.getTradeTime()));
            // Unlike the trade time, the settle date is reformatted with the date-only patterns,
            // and the unlock suffix is appended after it.
            holder.unlockTimeView.setText(DateTimeUtils
                .reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, DateTimeUtils.DATE_PATTERN,
                    record.getSettleDate()) + " 解锁");
        }

        return ret;
    }

    class BybLockRecordViewHolder {
        TextView moneyView, bybMoneyView;

        TextView timeView, unlockTimeView;

    }
}
