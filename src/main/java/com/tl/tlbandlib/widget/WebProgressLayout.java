/*
 * A LinearLayout that declares web view and progress bar fields; the shown constructor only passes
 * the context to LinearLayout and sets neither field.
 */
package com.tl.tlbandlib.widget;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebProgressLayout extends LinearLayout {
    private final String tag = "TLSDK TAG->" + getClass().getSimpleName();
    private WebView webView;
    private ProgressBar progressBar;

    public WebProgressLayout(Context context) {
        super(context);

    }
}
