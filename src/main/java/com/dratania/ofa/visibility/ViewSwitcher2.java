package com.dratania.ofa.visibility;

import android.view.View;

/**
 * 管理View的显示隐藏
 */
public interface ViewSwitcher2 {

    /**
     * KEY_DEFAULT is 0. The other keys sit just above Integer.MIN_VALUE: KEY_FIFTH is MIN_VALUE +
     * 1 and KEY_SIXTH is MIN_VALUE + 5. This keeps them apart from small caller-chosen keys.
     */
    int KEY_DEFAULT = 0;
    int KEY_FOURTH = -2147483646;
    int KEY_FIFTH = -2147483647;
    int KEY_THIRD = -2147483645;
    int KEY_SECOND = -2147483644;
    int KEY_SIXTH = -2147483643;

    /**
     * 添加至key下的可见视图
     *
     * @param key   key
     * @param views 可见视图
     * @return Builder
     */
    ViewSwitcher2 addVisible(int key, View... views);

    /**
     * 添加至key下的不可见视图
     * <b>注意：不可见视图是指VISIBLE属性设置为INVISIBLE的不可见视图，即占位的不可见</b>
     * <b>不可见视图不是GONE属性的视图，对应View.GONE</b>
     *
     * @param key   key
     * @param views 不可见视图
     * @return Builder
     */
    ViewSwitcher2 addInvisible(int key, View... views);

    /**
     * 添加至key下的不显示视图
     * 即不占位置的不可见视图，在属性没有VISIBLE之前一直都不占位置，对应View.GONE
     *
     * @param key   key
     * @param views 不显示视图
     * @return Builder
     */
    ViewSwitcher2 addGone(int key, View... views);

    /**
     * @param key  key
     * @param data 数据
     */
    void switchTo(int key, Object data);

    /**
     * 切换到对应的view
     *
     * @param key key
     */
    void switchToKey(int key);

    int getCurrentKey();
}
