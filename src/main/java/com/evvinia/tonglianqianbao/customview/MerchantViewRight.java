/*
 * Shows a one-column sort list and reports a tapped row to a listener as a value string plus its
 * label. The row at a position takes its text from labels and its value from values at the same
 * index. showText keeps the last reported label for getShowText. Every constructor routes through
 * initViews, which inflates the layout and wires the adapter.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.ChooseAdapter;

/**
 * 商户活动右侧自定义控件
 */
public class MerchantViewRight extends RelativeLayout implements ActionCallback {
    private ListView listView; // 商户排序listview
    private ChooseAdapter adapter;
    private final String labels[] = { "离我最近" };
    private final String values[] = { "0", "1", "2" };
    /**
     * getShowText returns this until a click is reported; it equals the only label.
     */
    private String showText = "离我最近";
    private OnDistanceSelectListener selectListener;
    private Context context;
    private String initialValue;

    public MerchantViewRight(Context context) {
        super(context);

        initViews(context);
    }

    public MerchantViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public MerchantViewRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    // 获取显示的值
    public String getShowText() {
        return showText;
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_distance, this, true);

        listView = findViewById(R.id.listView);
        adapter = new ChooseAdapter(context, labels, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(14);

        if (initialValue != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(initialValue)) {
                    adapter.updateSelection(i);
                    showText = labels[i];
                    break;
                }
            }
        }

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseAdapter.OnChooseItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // showText changes only when a listener is set. The pair sent is values and labels
                // at the clicked position, in that order.
                if (selectListener != null) {
                    showText = labels[position];

                    selectListener.onSelect(values[position], showText);
                }
            }
        });
    }

    public void setOnSelectListener(OnDistanceSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onPrimary() {

    }

    @Override
    public void onSecondary() {

    }

    public interface OnDistanceSelectListener {
        void onSelect(String values, String labels);
    }
}
