/*
 * Shows each ShippingProvince as its province name on a wheel; counting and range checks come from
 * ListWheelAdapter, which calls textOf only for valid indexes.
 */
package com.evvinia.tonglianqianbao.locationchoose.adapter;

import android.content.Context;

import com.evvinia.tonglianqianbao.adapter.bean.ShippingProvince;

import java.util.List;

/** The province names of the address picker's wheel. */
public class ProvinceWheelAdapter extends ListWheelAdapter<ShippingProvince> {
    public ProvinceWheelAdapter(Context context, List<ShippingProvince> items) {
        super(context, items);
    }

    @Override
    protected CharSequence textOf(ShippingProvince item) {
        return item.getProvinceName();
    }
}
