/*
 * Shows each ShippingCity as its city name on a wheel; counting and range checks come from
 * ListWheelAdapter, which calls textOf only for valid indexes.
 */
package com.evvinia.tonglianqianbao.locationchoose.adapter;

import android.content.Context;

import com.evvinia.tonglianqianbao.adapter.bean.ShippingCity;

import java.util.List;

/** The city names of the address picker's wheel. */
public class CityWheelAdapter extends ListWheelAdapter<ShippingCity> {
    public CityWheelAdapter(Context context, List<ShippingCity> items) {
        super(context, items);
    }

    @Override
    protected CharSequence textOf(ShippingCity item) {
        return item.getCityName();
    }
}
