package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The page's outer ScrollView that holds full-height lists (ListViewForScrollView). */
public class ScrollViewWithinListView extends ScrollView {

    public ScrollViewWithinListView(Context context) {
        super(context);
    }

    public ScrollViewWithinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
