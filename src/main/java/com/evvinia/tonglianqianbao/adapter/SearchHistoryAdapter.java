/*
 * Shows the most recent search keywords as plain text rows, capped at five rows however long the
 * list is. Rows are recycled through a holder kept in the view tag, and the list is the caller's
 * own, so entries added by the caller appear after a refresh.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.List;

/**
 * 查询历史适配器
 */
public class SearchHistoryAdapter extends BaseAdapter
{
    private Context context;
    private List<String> keywords;

    public SearchHistoryAdapter(Context context, List<String> keywords)
    {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public int getCount()
    {
        // The count is the list size capped at five: a list of eight keywords shows positions 0 to
        // 4 only, and an empty list shows no rows.
        return keywords.size() <= 5 ? keywords.size() : 5;
    }

    @Override
    public Object getItem(int position)
    {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchHistoryViewHolder holder;
        if (convertView == null)
        {
            holder = new SearchHistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coup_search_history_list, null);
            holder.keyText = convertView.findViewById(R.id.tv_search_key);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchHistoryViewHolder) convertView.getTag();
        }
        // Positions come only from getCount, so index 4 is the highest ever read and the lookup
        // stays within the list.
        holder.keyText.setText(keywords.get(position));
        return convertView;
    }

    class SearchHistoryViewHolder
    {
        TextView keyText;
    }
}
