/*
 * Groups views under integer keys, each split by the visibility to apply (VISIBLE, INVISIBLE or
 * GONE), and switches between those groups. The add methods fill the shared viewsByKey map and
 * return this so registrations can be chained. switchTo applies the target key's three sets and
 * turns every other key's VISIBLE views INVISIBLE unless the target also lists them. It then
 * records currentKey and reports the old key, the new key and the caller's data to the listener.
 */
package com.dratania.ofa.visibility;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VisibilityManager implements ViewSwitcher2 {

    /**
     * Key to visibility constant to views; public, so callers can read or change the groups
     * directly.
     */
    public Map<Integer, Map<Integer, Set<View>>> viewsByKey = new HashMap<Integer, Map<Integer, Set<View>>>();

    /**
     * Starts at 0 until the first switchTo and is reported as oldKey on that call.
     */
    private int currentKey;

    private VisibilityListener listener;

    public VisibilityManager() {
        // Five keys exist up front; addViews creates any other key on demand.
        viewsByKey.put(KEY_DEFAULT, new HashMap<Integer, Set<View>>());
        viewsByKey.put(KEY_SECOND, new HashMap<Integer, Set<View>>());
        viewsByKey.put(KEY_THIRD, new HashMap<Integer, Set<View>>());
        viewsByKey.put(KEY_FOURTH, new HashMap<Integer, Set<View>>());
        viewsByKey.put(KEY_FIFTH, new HashMap<Integer, Set<View>>());

        // Gives each predefined key an empty set per visibility, so map.get in switchTo returns
        // non-null sets for them.
        for (Map.Entry<Integer, Map<Integer, Set<View>>> entry : viewsByKey.entrySet()) {
            Map<Integer, Set<View>> map = entry.getValue();
            map.put(View.VISIBLE, new HashSet<View>());
            map.put(View.INVISIBLE, new HashSet<View>());
            map.put(View.GONE, new HashSet<View>());
        }
    }

    /**
     * HashSet ignores repeats, but one view may sit under several keys, or under several
     * visibilities of one key.
     */
    private void addViews(int key, int visibility, View... views) {
        Map<Integer, Set<View>> viewMap;
        if (viewsByKey.containsKey(key)) {
            viewMap = viewsByKey.get(key);
        } else {
            viewMap = new HashMap<Integer, Set<View>>();
            viewsByKey.put(key, viewMap);
        }
        Set<View> viewSet;
        if (viewMap.containsKey(visibility)) {
            viewSet = viewMap.get(visibility);
        } else {
            viewSet = new HashSet<View>();
            viewMap.put(visibility, viewSet);
        }
        for (View view : views) {
            viewSet.add(view);
        }
    }

    /**
     * A null map yields false, so for an unregistered target key no view counts as listed.
     */
    private static boolean isListed(Map<Integer, Set<View>> viewMap, View view) {
        if (viewMap == null) {
            return false;
        }
        for (Set<View> viewSet : viewMap.values()) {
            if (viewSet != null && viewSet.contains(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加至key下的可见视图
     *
     * @param key   key
     * @param views 可见视图
     * @return Builder
     */
    @Override
    public ViewSwitcher2 addVisible(int key, View... views) {
        addViews(key, View.VISIBLE, views);
        return this;
    }


    /**
     * 添加至key下的不可见视图
     * <b>注意：不可见视图是指VISIBLE属性设置为INVISIBLE的不可见视图，即占位的不可见</b>
     * <b>不可见视图不是GONE属性的视图，对应View.GONE</b>
     *
     * @param key   key
     * @param views 不可见视图
     * @return Builder
     */
    @Override
    public ViewSwitcher2 addInvisible(int key, View... views) {
        addViews(key, View.INVISIBLE, views);
        return this;
    }


    /**
     * 添加至key下的不显示视图
     * 即不占位置的不可见视图，在属性没有VISIBLE之前一直都不占位置，对应View.GONE
     *
     * @param key   key
     * @param views 不显示视图
     * @return Builder
     */
    @Override
    public ViewSwitcher2 addGone(int key, View... views) {
        addViews(key, View.GONE, views);
        return this;
    }

    /**
     * @param key  key
     * @param data 数据
     */
    @Override
    public void switchTo(int key, Object data) {
        // Captured before currentKey is overwritten, so the listener gets both values.
        int oldKey = currentKey;
        // Null when the key was never registered; then no entry matches, and every key's VISIBLE
        // views become INVISIBLE.
        Map<Integer, Set<View>> map = viewsByKey.get(key);
        currentKey = key;
        //遍历所有key下的views
        for (Map.Entry<Integer, Map<Integer, Set<View>>> entry : viewsByKey.entrySet()) {
            //判断是否要显示的key
            if (entry.getKey() == key) {
                if (map != null) {
                    // Sets run VISIBLE, INVISIBLE, then GONE, so a view under both VISIBLE and
                    // GONE of this key ends GONE.
                    Set<View> visilbleViews = map.get(View.VISIBLE);
                    if (visilbleViews != null) {
                        for (View view : visilbleViews) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    Set<View> invisilbleViews = map.get(View.INVISIBLE);
                    if (invisilbleViews != null) {
                        for (View view : invisilbleViews) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    Set<View> goneViews = map.get(View.GONE);
                    if (goneViews != null) {
                        for (View view : goneViews) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                //取出该key下的所有view
                Map<Integer, Set<View>> viewMap = entry.getValue();
                // For other keys, only VISIBLE views are set to INVISIBLE; their INVISIBLE and
                // GONE views keep their state. Views also listed under the shown key are skipped,
                // so that key's setting wins whatever the HashMap order.
                if (viewMap != null) {
                    //取出该key下的所有VISIBLE的view
                    Set<View> visilbleViews = viewMap.get(View.VISIBLE);
                    if (visilbleViews != null) {
                        for (View view : visilbleViews) {
                            if (!isListed(map, view)) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // Fires after all changes, even when the key is unchanged or unregistered; data is passed
        // through untouched.
        if (listener != null) {
            listener.onVisibilityChanged(oldKey, currentKey, data);
        }
    }

    /**
     * 切换到对应的view
     *
     * @param key key
     */
    @Override
    public void switchToKey(int key) {
        // The listener receives null as data.
        switchTo(key, null);
    }

    /**
     * 获取当前key
     *
     * @return 当前key
     */
    @Override
    public int getCurrentKey() {
        return currentKey;
    }

    /**
     * 设置visibility控制回调监听
     *
     * @param listener visibility控制回调监听
     */
    public void setListener(VisibilityListener listener) {
        // Holds one listener; a new call replaces it, and null stops callbacks.
        this.listener = listener;
    }

    /**
     * visibility控制回调函数
     */
    public interface VisibilityListener {

        /**
         * visibility控制回调函数
         *
         * @param oldKey 上一次的key
         * @param newKey 当前的key
         * @param data   数据
         */
        void onVisibilityChanged(int oldKey, int newKey, Object data);

    }

}
