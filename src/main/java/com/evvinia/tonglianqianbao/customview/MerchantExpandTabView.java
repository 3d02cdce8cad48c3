/*
 * Lays out equal-width text tabs in a horizontal row and pairs each tab with a panel view by
 * position. A tab tap closes whatever panel is showing. Unless that panel was the tapped tab's
 * own, it then shows the tapped tab's panel in a PopupWindow anchored below the row. openIndex and
 * popup track the single open panel; onPressBack closes it, and hosts can call it for the back
 * key.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of filter tabs; tapping a tab drops its panel below the row, tapping it again (or
 * onPressBack) closes it.
 */
public class MerchantExpandTabView extends LinearLayout {
    private final List<TextView> tabs = new ArrayList<TextView>();
    private final List<View> panels = new ArrayList<View>();
    private PopupWindow popup;
    /**
     * -1 means no panel is open.
     */
    private int openIndex = -1;

    public MerchantExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MerchantExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One tab per title, each opening the panel at the same position. */
    public void setValue(List<String> titles, List<View> views) {
        removeAllViews();
        tabs.clear();
        panels.clear();
        // Panels are matched to tabs by index, so a tab beyond the last panel does nothing when
        // tapped.
        panels.addAll(views);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles.get(i));
            // 12 dp converted to pixels: at density 2.0 the padding is 24 px at top and bottom.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            tabs.add(tab);
            // Zero width with weight 1 splits the row evenly between the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    private void toggle(int index) {
        // Read before onPressBack, which resets openIndex, so a second tap on the open tab only
        // closes it.
        boolean wasOpen = openIndex == index;
        onPressBack();
        if (wasOpen || index >= panels.size()) return;
        View panel = panels.get(index);
        // A view can have only one parent, so the panel is detached from any previous host before
        // the popup takes it.
        if (panel.getParent() instanceof ViewGroup) ((ViewGroup) panel.getParent()).removeView(panel);
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so that outside touches, enabled on the next line, can dismiss the
        // popup.
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
        openIndex = index;
    }

    /** Closes an open panel; true when one was open. */
    public boolean onPressBack() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
            openIndex = -1;
            return true;
        }
        // Reset even when nothing was showing, so toggle never compares against a stale index.
        openIndex = -1;
        return false;
    }

    public void setTitle(String title, int index) {
        if (index >= 0 && index < tabs.size()) tabs.get(index).setText(title);
    }

    public String getTitle(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index).getText().toString() : "";
    }
}
