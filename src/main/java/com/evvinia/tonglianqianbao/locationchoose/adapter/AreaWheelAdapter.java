/*
 * Shows each ShippingArea as its area name on a wheel; counting and range checks come from
 * ListWheelAdapter, which calls textOf only for valid indexes.
 */
package com.evvinia.tonglianqianbao.locationchoose.adapter;

import android.content.Context;

import com.evvinia.tonglianqianbao.adapter.bean.ShippingArea;

import java.util.List;

/** The area names of the address picker's wheel. */
public class AreaWheelAdapter extends ListWheelAdapter<ShippingArea> {
    public AreaWheelAdapter(Context context, List<ShippingArea> items) {
        super(context, items);
    }

    @Override
    protected CharSequence textOf(ShippingArea item) {
        return item.getAreaName();
    }
}
