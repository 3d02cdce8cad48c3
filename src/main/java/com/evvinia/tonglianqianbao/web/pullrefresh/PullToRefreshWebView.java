/*
 * Supplies a WebView built in code and two readiness tests based on its scroll position. Pull-down
 * is ready at scroll 0, and pull-up is ready when the visible bottom reaches the scaled content
 * height. Pull-up still needs setPullLoadEnabled(true), since the base turns it off by default.
 */
package com.evvinia.tonglianqianbao.web.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that refreshes when pulled down at the top of the page. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed on, so XML attributes on this layout never reach the WebView.
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // True only when the page is scrolled exactly to its top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        WebView web = getRefreshableView();
        // getContentHeight counts CSS pixels, and multiplying by getScale gives screen pixels. For
        // example, content 1000 at scale 2 is 2000, so scrollY 1200 plus height 800 counts as
        // ready.
        return web.getScrollY() + web.getHeight() >= (int) (web.getContentHeight() * web.getScale());
    }
}
