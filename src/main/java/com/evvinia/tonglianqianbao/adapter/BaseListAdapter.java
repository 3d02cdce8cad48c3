/*
 * Base for list adapters that bind one layout per row through ViewHolder. getView asks
 * ViewHolder.obtain for a holder, which reuses the recycled row when one is given. It passes that
 * holder and the item at the position to the subclass's bindViewHolder, then returns the holder's
 * row view. The removal methods change the backing list and then call notifyDataSetChanged so the
 * list redraws.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public static final String TAG = BaseListAdapter.class.getSimpleName();
    /**
     * Only stored here; reading and calling it is left to subclass code.
     */
    public BaseListAdapter.OnItemClickListener listener;
    public LayoutInflater inflater;
    public List<T> items;
    public Context context;
    public int layoutResId;

    /**
     * The list is kept by reference, so removals here change the caller's list, and the caller's
     * own changes are seen by getCount and getItem.
     */
    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        this.listener = null;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void setListener(BaseListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return this.items.size();
    }

    public T getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View v, ViewGroup vg) {
        ViewHolder vh = this.createViewHolder(i, v, vg);
        this.bindViewHolder(vh, this.getItem(i), i);
        return vh.getItemView();
    }

    public abstract void bindViewHolder(ViewHolder vh, T item, int position);

    private ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(convertView, parent, this.layoutResId, position);
    }

    public void removeItemAt(int position) {
        this.items.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first equal element if there is one; notifyDataSetChanged runs even when nothing
     * was removed.
     */
    public void removeItem(T t) {
        this.items.remove(t);
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
