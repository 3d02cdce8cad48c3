/*
 * Shows a short list of labeled amounts, each row with a tag, the amount followed by the yuan
 * suffix, and an icon. The backing list may be null: getCount and getItemAt treat null or empty as
 * having no items. updateItems replaces the contents and notifies the list. getView picks each
 * row's background from its place in the list, so the rows read as one grouped block.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.List;

public class PromptAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PromptItem> items;

    @Override
    public Object getItem(int position) {
        // Delegates so the typed and untyped lookups return the same object.
        return getItemAt(position);
    }

    public PromptAdapter(Context context, List<PromptItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null || items.isEmpty()) ? 0 : items.size();
    }

    public PromptItem getItemAt(int position) {
        // Returns null only for a null or empty list; otherwise an out-of-range position throws,
        // as List.get does.
        return (items == null || items.isEmpty()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If a list already exists, it is cleared and refilled in place, so the list first passed to
     * the constructor changes too; if it is null, the new list is adopted by reference.
     */
    public void updateItems(List<PromptItem> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
        // Tells the attached list view to query the count and views again.
        notifyDataSetChanged();
    }

    public class PromptViewHolder {
        public RelativeLayout rootLayout;
        public TextView tagText;
        public TextView dataText;
        public ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromptViewHolder holder = null;
        if (convertView == null) {
            holder = new PromptViewHolder();
            convertView = inflater.inflate(R.layout.item_list_data_small, null);
            holder.rootLayout = convertView.findViewById(R.id.rl_layout);
            holder.tagText = convertView.findViewById(R.id.tv_tag);
            holder.dataText = convertView.findViewById(R.id.tv_data);
            holder.iconView = convertView.findViewById(R.id.iv_prompt_image);
            convertView.setTag(holder);
        } else {
            holder = (PromptViewHolder) convertView.getTag();
        }
        // 只有一条数据的情况
        if (getCount() == 1) {
            holder.rootLayout.setBackgroundResource(R.drawable.only_one_input_edit_bg);
            // 两条或以上数据的情况
        } else if (getCount() >= 2) {
            // With three rows, row 0 gets the top background, row 1 the middle and row 2 the
            // bottom; with two rows, only the top and bottom are used.
            if (position == 0) {
                holder.rootLayout.setBackgroundResource(R.drawable.watercoal_bottom_up_bg);
            } else if (position == getCount() - 1) {
                holder.rootLayout.setBackgroundResource(R.drawable.watercoal_bottom_down_bg);
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.watercoal_bottom_mid_bg);
            }
        }

        holder.tagText.setText(getItemAt(position).tag);
        // The suffix is appended to data as it is, with no number formatting.
        holder.dataText.setText(getItemAt(position).data + "元");
        holder.iconView.setImageResource(getItemAt(position).imageRes);
        return convertView;
    }

}
