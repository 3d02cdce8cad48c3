package com.evvinia.tonglianqianbao.locationchoose.adapter;

/** The items a WheelView shows. */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
