/*
 * Adapts the inherited pull-refresh widget to a Mode and two listener styles. setMode turns the
 * inherited pull-down refresh and pull-up load on or off. Both setOnRefreshListener overloads wrap
 * the caller's listener in the inherited listener type and pass this view back to it. Completion
 * and state calls forward to the inherited refresh and load states.
 */
package com.evvinia.tonglianqianbao.list.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh with a mode (which ends may be pulled) and the one- or two-way listeners the
 * lists use; the drag itself is web.pullrefresh.PullToRefreshBase's.
 */
public abstract class PullToRefreshBase<T extends View> extends com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase<T> {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mode = Mode.PULL_FROM_START;
    private boolean showIndicator = true;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigning the field alone would not reach the inherited flags; this call pushes the
        // default mode into them.
        setMode(Mode.PULL_FROM_START);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // BOTH enables refresh and load, DISABLED neither, and each one-ended mode enables just
        // its own end.
        setPullRefreshEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
        setPullLoadEnabled(mode == Mode.PULL_FROM_END || mode == Mode.BOTH);
    }

    public Mode getMode() {
        return mode;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public boolean getShowIndicator() {
        return showIndicator;
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        setOnRefreshListener(new com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase<T> refreshView) {
                // Both directions call the same onRefresh, so a one-way listener can't tell them
                // apart; a null listener makes pulls do nothing.
                if (listener != null) listener.onRefresh(PullToRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase<T> refreshView) {
                if (listener != null) listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
        setOnRefreshListener(new com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase<T> refreshView) {
                if (listener != null) listener.onPullDownToRefresh(PullToRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase<T> refreshView) {
                if (listener != null) listener.onPullUpToRefresh(PullToRefreshBase.this);
            }
        });
    }

    public void onRefreshComplete() {
        // Ends both states, whichever one was started.
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    public void setRefreshing() {
        // Starts only the pull-down refresh, never the pull-up load.
        doPullRefreshing();
    }

    public boolean isRefreshing() {
        return isPullRefreshing() || isPullLoading();
    }
}
