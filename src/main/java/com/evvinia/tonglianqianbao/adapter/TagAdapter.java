/*
 * Shows selectable tags in an adapter view whose final slot is an add button instead of a tag. For
 * each position before the last, getView shows the tag's name, styled by its selected flag. At the
 * last position it hides the name and the delete icon and shows only the add control. The last
 * list entry is therefore never read for display; it only reserves the slot for that button.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiTagVo;

import java.util.List;

public class TagAdapter extends BaseAdapter {

    private Context context;
    private List<JiaofeiTagVo> tags;

    public TagAdapter(Context context, List<JiaofeiTagVo> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // The count includes the trailing add slot, so a list of 3 entries shows 2 tags and 1 add
        // button.
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;

        if (convertView == null){
            holder = new TagViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_utility_jiaofei_tag, null);

            holder.tagName = convertView.findViewById(R.id.tv_tag_name);
            holder.deleteIcon = convertView.findViewById(R.id.iv_delete_icon);
            holder.addButton = convertView.findViewById(R.id.btn_add_label);

            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        // With 3 entries, positions 0 and 1 are tags and position 2 is the add button.
        if (position == tags.size() - 1) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.tagName.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.tagName.setText(tags.get(position).getTagName());
            // The delete icon is hidden in both branches; all three views get an explicit
            // visibility because rows are recycled.
            holder.deleteIcon.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            holder.tagName.setVisibility(View.VISIBLE);

            // Selected tags get the selected border and the #0380d8 text color, and the others get
            // the plain border and #FF969696. Both are set on every call so recycled rows do not
            // keep an old style.
            if (tags.get(position).getIsSelected()) {
                holder.tagName.setBackgroundResource(R.drawable.textview_border_selected);
                holder.tagName.setTextColor(Color.parseColor("#0380d8"));
            } else {
                holder.tagName.setBackgroundResource(R.drawable.textview_border);
                holder.tagName.setTextColor(Color.parseColor("#FF969696"));
            }
        }
        return convertView;
    }

    class TagViewHolder {
        private TextView tagName;
        private ImageView deleteIcon;
        private RelativeLayout addButton;
    }
}
