package com.dratania.ofa.visibility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Puts a screen's content below an optional titlebar: a vertical layout holding the titlebar (given
 * the id {@link #TITLEBAR_ID}) and then the content, which takes the rest of the height.
 */
public class ContentInflater {
    public static final int TITLEBAR_ID = View.generateViewId();

    private final Context context;

    public ContentInflater(Context context) {
        this.context = context;
    }

    public View inflate(int layoutId, View titlebar, int flags) {
        return inflate(LayoutInflater.from(context).inflate(layoutId, null, false), titlebar, flags);
    }

    /** flags: bit 0 asks for the titlebar, which the caller makes (null when there is none). */
    public View inflate(View content, View titlebar, int flags) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (titlebar != null) {
            titlebar.setId(TITLEBAR_ID);
            root.addView(titlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
