package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.ChooseAdapter;

import java.util.ArrayList;

/**
 * 商户搜索列表左侧（分类）自定义控件: one list of category names; a tap reports the chosen name.
 */
public class MerchantViewLeft extends RelativeLayout implements ActionCallback {
    private ListView listView;
    private ChooseAdapter adapter;
    private final ArrayList<String> categories = new ArrayList<String>();
    private String showText = "全部分类";
    private LeftSelectListener selectListener;

    public MerchantViewLeft(Context context) {
        super(context);
        initViews(context);
    }

    public MerchantViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
        listView = findViewById(R.id.listView);
        categories.add(showText);
        adapter = new ChooseAdapter(context, categories, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(14);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseAdapter.OnChooseItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                showText = categories.get(position);
                if (selectListener != null) {
                    selectListener.onSelect(showText, showText);
                }
            }
        });
    }

    /** Refills the list in place with the category names (entry 0 is "全部分类"). */
    public void setmCategoryList(ArrayList<String> categoryNames) {
        categories.clear();
        categories.addAll(categoryNames);
        adapter.notifyDataSetChanged();
    }

    public String getShowText() {
        return showText;
    }

    public void setOnSelectListener(LeftSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onPrimary() {
    }

    @Override
    public void onSecondary() {
    }

    public interface LeftSelectListener {
        void onSelect(String showText, String code);
    }
}
