/*
 * Abstract frame layout that holds a single reload listener for subclasses to call. The two
 * shorter constructors chain to the three-argument one, passing a null attribute set and a zero
 * default style.
 */
package com.minofen.finance.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseLoadingLayout extends FrameLayout {

    /**
     * Protected so that subclasses can call it directly when a retry view is tapped, and it stays
     * null until set.
     */
    protected ReLoadClickListener reLoadClickListener;

    public BaseLoadingLayout(Context context) {
        this(context, null);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReLoadClickListener getReLoadClickListener() {
        return reLoadClickListener;
    }

    public void setOnReLoadClickListener(ReLoadClickListener reLoadClickListener) {
        this.reLoadClickListener = reLoadClickListener;
    }
}
