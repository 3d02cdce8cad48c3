/*
 * Shows a two-column picker: the left list holds area groups and the right list shows the entries
 * of the group currently chosen. A listener receives the text of a tapped entry. Each group's
 * entries sit in itemsByArea, keyed by area position. The right adapter is bound to the single
 * list items, which is refilled by copying a group into it whenever the shown group changes. Group
 * 1 is the itemArea list itself, so setmItemArea changes that group in place.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.ChooseAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 商户搜索列表中间项的自定义控件
 */
public class MerchantViewMiddle extends LinearLayout implements ActionCallback {
    // 区域
    private ListView areaListView;
    private ListView itemListView;
    private ChooseAdapter areaAdapter;
    private ChooseAdapter itemAdapter;
    private ArrayList<String> areas = new ArrayList<String>();
    private LinkedList<String> items = new LinkedList<String>();
    /**
     * Maps an area position to its entry list. initViews puts keys 0 and 1, so size() is 2 and the
     * bounds checks below accept positions 0 and 1.
     */
    private SparseArray<LinkedList<String>> itemsByArea = new SparseArray<LinkedList<String>>();
    private int itemIndex = 0;
    private int areaIndex = 0;
    /**
     * The area whose entries are currently copied into items. Area clicks change it but leave
     * areaIndex alone.
     */
    private int shownAreaIndex = 0;
    private String showText = "不限";
    private OnSelectListener selectListener;
    private LinkedList<String> itemArea = new LinkedList<String>();

    public LinkedList<String> getmItemArea() {
        return itemArea;
    }

    /**
     * 外部对itemArea赋值，并刷新两个列表
     * 
     * @param itemArearParam
     */
    public void setmItemArea(ArrayList<String> itemArearParam) {
        itemArea.clear();
        itemArea.addAll(itemArearParam);
        // This is true only while area 1 is shown, because itemsByArea holds the itemArea object
        // itself at key 1. items is a separate copy, so without this refill the visible list would
        // keep the old entries.
        if (itemsByArea.get(shownAreaIndex) == itemArea) {
            items.clear();
            items.addAll(itemArea);
        }
        itemAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
    }

    public MerchantViewMiddle(Context context) {
        super(context);

        initViews(context);
    }

    public MerchantViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * Selects the area whose name equals area, copies its entries into the right list, then
     * selects the first matching entry. For example, area "附近" and item "3km" give areaIndex 0 and
     * itemIndex 2. If no area matches, the entry search runs over whichever list is shown.
     */
    public void selectAreaAndItem(String area, String item) {
        if (area == null || item == null) {
            return;
        }

        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).equals(area)) {
                areaAdapter.selectItem(i);

                items.clear();
                if (i < itemsByArea.size()) {
                    items.addAll(itemsByArea.get(i));
                }
                itemAdapter.notifyDataSetChanged();

                areaIndex = i;
                shownAreaIndex = i;
                break;
            }
        }

        for (int j = 0; j < items.size(); j++) {
            // An entry is compared with "不限" removed and against the trimmed item, so an entry of
            // only "不限" matches "" or spaces.
            if (items.get(j).replace("不限", "").equals(item.trim())) {
                itemAdapter.selectItem(j);

                itemIndex = j;
                break;
            }
        }

        syncSelection();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region, this, true);

        areaListView = findViewById(R.id.listView);
        itemListView = findViewById(R.id.listView2);

        // 初始化数据
        areas.add("附近");
        areas.add("区域");

        LinkedList<String> nearByItems = new LinkedList<String>();
        nearByItems.add("全城");
        nearByItems.add("1km");
        nearByItems.add("3km");
        nearByItems.add("5km");
        itemsByArea.put(0, nearByItems);
        // This is the itemArea list itself, not a copy, so later setmItemArea calls change this
        // group's contents.
        itemsByArea.put(1, itemArea);

        areaAdapter = new ChooseAdapter(context, areas, R.color.white, R.drawable.choose_eara_item_selector);
        areaAdapter.setTextSize(14);
        areaAdapter.updateSelection(areaIndex);
        areaListView.setAdapter(areaAdapter);
        areaAdapter.setOnItemClickListener(new ChooseAdapter.OnChooseItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < itemsByArea.size()) {
                    items.clear();
                    items.addAll(itemsByArea.get(position));
                    shownAreaIndex = position;

                    itemAdapter.notifyDataSetChanged();
                }
            }
        });

        // Fills items before the right adapter is built, so it starts with area 0's four entries.
        if (areaIndex < itemsByArea.size()) {
            items.addAll(itemsByArea.get(areaIndex));
        }

        itemAdapter = new ChooseAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
        itemAdapter.setTextSize(14);
        itemAdapter.updateSelection(itemIndex);
        itemListView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ChooseAdapter.OnChooseItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Keeps the entry exactly as listed, unlike the start-up value below, which has
                // "不限" removed.
                showText = items.get(position);

                if (selectListener != null) {
                    selectListener.onSelect(showText);
                }
            }
        });

        // With the default indexes this gives "全城", the first entry of area 0.
        if (itemIndex < items.size()) {
            showText = items.get(itemIndex);
        }

        if (showText.contains("不限")) {
            showText = showText.replace("不限", "");
        }

        syncSelection();
    }

    @Override
    public void onPrimary() {

    }

    @Override
    public void onSecondary() {

    }

    public void syncSelection() {
        areaListView.setSelection(areaIndex);
        itemListView.setSelection(itemIndex);
    }

    public String getShowText() {
        return showText;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(String showText);
    }
}
