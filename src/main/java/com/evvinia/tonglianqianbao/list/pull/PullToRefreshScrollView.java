/*
 * Puts a plain ScrollView inside the pull-refresh base and reports when it is scrolled to its top
 * or bottom.
 */
package com.evvinia.tonglianqianbao.list.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A ScrollView that refreshes when pulled down at its top. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        this(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scroll = getRefreshableView();
        View child = scroll.getChildAt(0);
        // A missing child counts as ready. For example, a child 1200 tall in a view 800 tall at
        // scrollY 400 gives 1200 ≥ 1200, so it is ready.
        return child == null || scroll.getScrollY() + scroll.getHeight() >= child.getHeight();
    }
}
