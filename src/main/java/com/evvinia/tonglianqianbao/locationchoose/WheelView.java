/*
 * Draws the adapter's items centered on currentItem and shifted by scrollOffset, the part of a
 * drag not yet turned into a whole item. onTouchEvent turns each whole item height dragged into a
 * change of currentItem, keeps the remainder, and snaps to the nearest item on release. Every
 * change goes through setCurrentItem, which notifies the listeners. Item height and default text
 * scale with screen density.
 */
package com.evvinia.tonglianqianbao.locationchoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvinia.tonglianqianbao.locationchoose.adapter.ListWheelAdapter;
import com.evvinia.tonglianqianbao.locationchoose.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items in a column, the current one in the middle and
 * darker; dragging scrolls and snaps to an item, and listeners hear each change of item.
 */
public class WheelView extends View {
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float scrollOffset;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 2 each item is 80 px tall.
        itemHeight = (int) (40 * density);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        if (adapter instanceof ListWheelAdapter && ((ListWheelAdapter<?>) adapter).getTextSize() > 0) {
            // The adapter's size is in sp, so it uses scaledDensity and replaces the 16 set in the
            // constructor.
            textPaint.setTextSize(((ListWheelAdapter<?>) adapter).getTextSize() * getResources().getDisplayMetrics().scaledDensity);
        }
        // Clamps the selection when the new adapter is shorter; no listener hears this change.
        if (currentItem >= count()) currentItem = Math.max(0, count() - 1);
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (ignored outside the items); listeners hear a change. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= count() || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        // Clears any drag remainder; setCurrentItemKeepingOffset restores it during a drag.
        scrollOffset = 0;
        invalidate();
        // Iterates over a copy, so a listener may add or remove listeners from inside onChanged.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) l.onChanged(this, old, index);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 items of 80 px give 400 plus padding, unless the parent's spec limits it.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = getHeight() / 2;
        float x = getWidth() / 2f;
        // The two lines bound the middle item's band, half an item above and below the center.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
        // One extra row on each side keeps rows entering during a drag drawn; 5 visible items give
        // i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count()) continue;
            float y = center + i * itemHeight + scrollOffset;
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            // Shifting by half of ascent plus descent centers the text vertically on y.
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItemText(index)), x, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is refused, so it passes to the parent.
        if (count() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Truncates toward zero. For example, with 80 px items an offset of 170 gives 2
                // steps, the item moves back by 2, and 10 remains.
                int steps = (int) (scrollOffset / itemHeight);
                if (steps != 0) {
                    // A downward drag (positive offset) moves toward lower indexes. At an end the
                    // target equals currentItem, so the offset keeps growing unchanged.
                    int target = Math.max(0, Math.min(count() - 1, currentItem - steps));
                    scrollOffset -= (currentItem - target) * itemHeight;
                    setCurrentItemKeepingOffset(target);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds the remainder, so 50 of 80 px moves one more item, while 30 stays put.
                int snap = Math.round(scrollOffset / itemHeight);
                setCurrentItemKeepingOffset(Math.max(0, Math.min(count() - 1, currentItem - snap)));
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setCurrentItemKeepingOffset(int index) {
        // setCurrentItem zeroes the offset, so it is saved and put back to keep the drag's
        // remainder.
        float offset = scrollOffset;
        setCurrentItem(index);
        scrollOffset = offset;
    }
}
