/*
 * Shows a list of points records, each row giving the record time and the points earned. Rows are
 * recycled through a holder stored as the view's tag. Every call refills the time and points, and
 * hides the divider under the last row only.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ScoreRecord;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;

import java.util.List;

/**
 * 功能：邀请好友积分明细
 */
public class InviteBonusAdapter extends BaseAdapter {

    private List<ScoreRecord> items = null;
    private LayoutInflater inflater = null;

    public InviteBonusAdapter(Context context, List<ScoreRecord> items) {
        this.items = items;
        // Created once so every new row reuses the same inflater.
        inflater = LayoutInflater.from(context);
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
        BonusViewHolder holder = null;
        if (convertView == null) {
            holder = new BonusViewHolder();
            convertView = inflater.inflate(R.layout.item_invite_bonus_detail, null);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.bonusText = convertView.findViewById(R.id.tv_bonus);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (BonusViewHolder) convertView.getTag();
        }

        ScoreRecord item = items.get(position);
        // The record time is converted with DateTimeUtils using its DATE_TIME_PATTERN before
        // display.
        holder.timeText.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, item.getRecordTime()));
        holder.bonusText.setText(item.getPoints());

        // position + 1 equals the size only for the final row; with 4 records, rows 0 to 2 show
        // the divider and row 3 hides it.
        if (position + 1 == items.size()) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class BonusViewHolder {
        TextView timeText;
        TextView bonusText;
        View divider;
    }
}
