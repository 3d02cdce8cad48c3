/*
 * Feeds an AutoCompleteTextView dropdown from an array, drawing each suggestion as a TextView that
 * shows the item's toString.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

/**
 * AutoCompleteTextView下拉提示
 */
public class TextArrayAdapter<T> extends ArrayAdapter<T> {

    private Context context;

    private T[] items;

    public TextArrayAdapter(Context context, int resource, T[] items) {
        super(context, resource, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Count comes from the adapter's current (filtered) list.
        return super.getCount();
    }

    @Override
    public T getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current list, which shift as filtering narrows it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and the recycled view is ignored; the layout's root
        // must be a TextView for the cast below.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_complete, null);

        TextView textView = (TextView) convertView;
        // getItem reads the adapter's current list, so a null element would fail at toString.
        textView.setText(getItem(position).toString());

        return convertView;
    }
}
