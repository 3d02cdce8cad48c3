/*
 * Wraps one inflated list row and caches its child views by id. obtain either inflates a new row
 * and tags it with its holder, or takes the holder back from a recycled row's tag; in both cases
 * it updates the position. findView looks each id up once and returns the cached view after that.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private View itemView;
    private int position;
    private final SparseArray<View> views;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray();
        this.itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        this.itemView.setTag(this);
    }

    public static ViewHolder obtain(View itemView, ViewGroup parent, int layoutId, int position) {
        // A non-null itemView must come from obtain, since its tag is cast to ViewHolder.
        ViewHolder holder = itemView == null ? new ViewHolder(parent.getContext(), parent, layoutId, position) : (ViewHolder) itemView.getTag();
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }

        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

}
