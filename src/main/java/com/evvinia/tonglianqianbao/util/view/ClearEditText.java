/*
 * Shows a clear icon as the right compound drawable whenever the field holds text, and empties the
 * field when a finger lifts over that icon. A TextWatcher re-runs updateIcon on every change.
 * onTouchEvent treats a lift as a tap on the icon only while slot 2 of getCompoundDrawables holds
 * a drawable.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;

/** An EditText with a clear icon at its right end while it holds text; tapping the icon empties it. */
public class ClearEditText extends EditText {
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearIcon = getResources().getDrawable(R.drawable.infra_clear_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
        // icon would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Runs once here because the watcher added below only sees later changes, such as text set
        // from the layout.
        updateIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables as they were and swaps only the right slot; an
        // empty field gets null there, which removes the icon.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch hits the icon when x lies inside the total right padding, which includes the
        // drawable. For example, with width 300 and total right padding 48, a lift at x > 252
        // clears. Down and move events always pass to super.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // setText fires the watcher, which then removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
