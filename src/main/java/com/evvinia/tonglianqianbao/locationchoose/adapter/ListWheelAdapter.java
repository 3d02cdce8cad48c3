package com.evvinia.tonglianqianbao.locationchoose.adapter;

import android.content.Context;

import java.util.List;

/** Wheel items taken from a list, each shown by getItemText. The list is read live. */
public abstract class ListWheelAdapter<T> implements WheelViewAdapter {
    protected final Context context;
    protected final List<T> items;
    /** Text size of the items in sp (0 = the wheel's own). */
    int textSize;

    protected ListWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? textOf(items.get(index)) : "";
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public int getTextSize() {
        return textSize;
    }

    protected abstract CharSequence textOf(T item);
}
