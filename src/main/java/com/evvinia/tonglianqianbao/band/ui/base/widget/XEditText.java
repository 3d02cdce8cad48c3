/*
 * An EditText that reports taps on its left or right compound drawable to separate listeners. On a
 * finger lift it tests the right drawable first, then the left, against the tap's x coordinate,
 * calls the matching listener and consumes the event. Any other touch, or a lift outside both
 * drawables, goes to the normal EditText handling.
 */
package com.evvinia.tonglianqianbao.band.ui.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class XEditText extends EditText {
    /**
     * Positions in the array from getCompoundDrawables; only the first and third are read.
     */
    final int firstIndex = 0;
    final int secondIndex = 1;
    final int thirdIndex = 2;
    final int fourthIndex = 3;

    /**
     * Either listener may be null, which turns off hit-testing for that side.
     */
    private OnDrawableClickListener leftListener;
    private OnDrawableClickListener rightListener;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            // Only the lift completes a drawable click, so presses and moves still reach EditText.
            case MotionEvent.ACTION_UP:
                if (rightListener != null) {
                    //getCompoundDrawables是获取在开头和结尾的图片，从控制上下左右的顺序排列：左上右下（0,1,2,3）
                    Drawable rightDrawable = getCompoundDrawables()[thirdIndex];
                    if (rightDrawable != null) {
                        int widthR = getWidth();
                        // The hit zone is the rightmost strip as wide as the drawable's bounds:
                        // with width 300 and a 40-pixel drawable, x from 260 up counts.
                        if (event.getX() >= (widthR - rightDrawable.getBounds().width())) {
                            rightListener.onDrawableClick(this);
                            // Returning true here skips super.onTouchEvent, so the tap does not
                            // also reach EditText's own handling.
                            return true;
                        }
                    }
                }
                // Checked after the right side, so where both zones overlap the right listener
                // wins.
                if (leftListener != null) {
                    Drawable leftDrawable = getCompoundDrawables()[firstIndex];

                    if (leftDrawable != null) {
                        int widthL = 0;

                        // The left zone starts at x = 0 and spans the drawable width: a 40-pixel
                        // drawable matches x up to 40.
                        if (event.getX() <= (widthL + leftDrawable.getBounds().width())) {
                            leftListener.onDrawableClick(this);
                            return true;
                        }
                    }
                }
                result = super.onTouchEvent(event);
                break;
            default:
                result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Passing null removes the left listener.
     */
    public void setDrawableLeftListener(OnDrawableClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setDrawableRightListener(OnDrawableClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public static interface OnDrawableClickListener {
        public void onDrawableClick(View v);
    }
}
