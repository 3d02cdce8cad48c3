package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.SortModel;

import java.util.List;
import java.util.Locale;

/**
 * @Description: 排序联系人adapter
 */
public class ContactPersonAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> items = null;
    private Context context;

    public ContactPersonAdapter(Context mContext, List<SortModel> items) {

        this.context = mContext;
        this.items = items;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws at once.
     */
    public void setItems(List<SortModel> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {

        return items.size();
    }

    public Object getItem(int position) {

        return items.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        SortModel sortModel = items.get(position);
        ContactViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_contact_person, null);
            viewHolder.tagText = (TextView) convertView
                    .findViewById(R.id.tv_contact_tag);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item);
            viewHolder.logoImage = (ImageView) convertView
                    .findViewById(R.id.iv_account_logo);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_account_name);
            viewHolder.infoText = (TextView) convertView
                    .findViewById(R.id.tv_account_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        SortModel contactsVo = items.get(position);
        // vType 1 rows are letter headers that show only the tag. All other rows show the contact
        // and hide the tag.
        if (1 == contactsVo.getvType()) {
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.tagText.setText(sortModel.getSortLetters());
        } else {
            viewHolder.tagText.setVisibility(View.GONE);
            viewHolder.itemLayout.setVisibility(View.VISIBLE);

            // When the name equals the phone, the phone is shown once as the name and the info
            // line is hidden. A null name throws here.
            if (contactsVo.getName().equals(contactsVo.getPhone())) {
                viewHolder.infoText.setVisibility(View.GONE);
                viewHolder.nameText.setText(contactsVo.getPhone());
            } else {
                viewHolder.infoText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(contactsVo.getName());
                viewHolder.infoText.setText(contactsVo.getPhone());
            }
        }

        return convertView;
    }

    /**
     * The section is the char code of the first sort letter, e.g. 'A' gives 65.
     * getPositionForSection compares against the same kind of code. An empty sortLetters throws.
     */
    @Override
    public int getSectionForPosition(int position) {
        return items.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan returning the first position whose upper-cased first letter equals sectionIndex
     * as a char code, or -1 when none matches.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {

        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Gives the upper-case initial of the key, or "#" when it is not A to Z, e.g. " bob" gives "B"
     * and "张" gives "#". A key that trims to empty throws.
     */
    private String getSectionLetter(String sortKey) {

        String sub = sortKey.trim().substring(0, 1).toUpperCase(Locale.getDefault());
        String regex = "[A-Z]";
        if (sub.matches(regex)) {
            return sub;
        } else {
            return "#";
        }
    }

    /**
     * No section array is supplied; lookups go through the two position methods only.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    final static class ContactViewHolder {
        TextView tagText;
        RelativeLayout itemLayout;
        ImageView logoImage;
        TextView nameText;
        TextView infoText;
    }
}
