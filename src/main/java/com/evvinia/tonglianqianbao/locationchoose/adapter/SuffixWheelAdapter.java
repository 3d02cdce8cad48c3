/*
 * Turns an array of values into wheel text by appending a fixed suffix to each value's string
 * form.
 */
package com.evvinia.tonglianqianbao.locationchoose.adapter;

import android.content.Context;

/** Values shown with a unit after them ("170  cm"). */
public class SuffixWheelAdapter<T> implements WheelViewAdapter {
    private final T[] values;
    private final String suffix;

    public SuffixWheelAdapter(Context context, T[] values, String suffix) {
        this.values = values;
        this.suffix = suffix;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as no items.
        return values == null ? 0 : values.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give an empty text. For example, 60 with suffix " kg" reads "60
        // kg".
        return index >= 0 && index < getItemsCount() ? values[index] + suffix : "";
    }
}
