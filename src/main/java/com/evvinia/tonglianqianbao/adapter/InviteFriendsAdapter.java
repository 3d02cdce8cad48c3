/*
 * Lists invited friends; each row shows a masked phone number, a referral time and, for some
 * records, a points value. The record's type decides the layout: type 1 hides the points tag and
 * value and prefixes the time with a label string. Any other type shows both the tag and the
 * points. Rows are recycled through a holder stored as the view's tag, and the divider under the
 * last row is hidden.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.ReferralRecord;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;

import java.util.List;

/**
 * 功能：邀请好友列表
 */
public class InviteFriendsAdapter extends BaseAdapter {

    private List<ReferralRecord> friends = null;
    private Context context = null;

    public InviteFriendsAdapter(Context context, List<ReferralRecord> items) {
        this.context = context;
        this.friends = items;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_friends_list, null);
            holder.timeText = convertView.findViewById(R.id.tv_invite_time);
            holder.phoneText = convertView.findViewById(R.id.tv_invite_phoneNum);
            holder.tagText = convertView.findViewById(R.id.tv_bonus_tag);
            holder.bonusText = convertView.findViewById(R.id.tv_bonus);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        ReferralRecord friend = friends.get(position);
        // Visibility is set in both branches because a recycled row may have been bound to a
        // record of the other type.
        if (1 == friend.getType()) {
            holder.tagText.setVisibility(View.GONE);
            holder.bonusText.setVisibility(View.GONE);
            // Only this branch puts the label string in front of the formatted time.
            holder.timeText.setText("邀请时间："
                    + DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, friend.getReferTime()));
            // The number passes through PhoneUtil.maskPhone in both branches, so the raw number is
            // never placed in the view.
            holder.phoneText.setText(PhoneUtil.maskPhone(friend.getMobileNo()));
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.bonusText.setVisibility(View.VISIBLE);
            holder.timeText.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, friend.getReferTime()));
            holder.phoneText.setText(PhoneUtil.maskPhone(friend.getMobileNo()));
            holder.bonusText.setText(friend.getPoints());
        }

        // With two friends, row 0 keeps the divider and row 1 hides it.
        if (position + 1 == friends.size()) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class FriendViewHolder {
        TextView timeText = null;
        TextView phoneText = null;
        TextView tagText = null;
        TextView bonusText = null;
        View divider = null;
    }
}
