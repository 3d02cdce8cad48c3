/*
 * Binds message-type summaries to rows that show an icon, name and hint, an unread badge and a
 * time label. getView reuses a row's view holder, caps the badge at 99, and shows the time only
 * when the value has 14 characters, as the clock time for today and as month and day otherwise.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.MessageTypeSummary;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;

public class NotificationCenterAdapter extends BaseAdapter {
    private Context context;

    private List<MessageTypeSummary> items;

    public NotificationCenterAdapter(Context context, List<MessageTypeSummary> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_center, null);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.signText = convertView.findViewById(R.id.tv_msg_sign);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.hint = convertView.findViewById(R.id.tv_hint);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageTypeSummary item = items.get(position);

        holder.name.setText(item.getName());
        holder.hint.setText(item.getHint());
        holder.icon.setImageResource(item.getIconRes());
        // The badge is hidden at zero or below, and counts above 99 show 99, e.g. 150 unread shows
        // "99".
        if (item.getUnreadCount() > 0) {
            holder.signText.setVisibility(View.VISIBLE);
            int m = item.getUnreadCount();
            if (m > 99) {
                m = 99;
            }
            holder.signText.setText(m + "");
        } else {
            holder.signText.setVisibility(View.GONE);
        }

        // Any time value that is empty or not exactly 14 characters hides the label, which also
        // keeps substring(0, 8) below in range.
        if (ObjectUtils.isEmpty(item.getTime()) || item.getTime().length() != 14) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);

            String today = DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN);
            // The first eight characters are compared with today's date in the compact date
            // pattern to choose between showing the time of day and showing month and day.
            if (item.getTime().substring(0, 8).equals(today)) {
                holder.timeText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                        "HH:mm", item.getTime()));
            } else {
                holder.timeText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                        "MM月dd日", item.getTime()));
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView signText;
        TextView name;
        TextView hint;
        TextView timeText;
    }
}
