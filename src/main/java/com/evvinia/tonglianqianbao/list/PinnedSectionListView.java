/*
 * Paints a copy of the section row that heads the visible rows over the list's children. A scroll
 * listener installed at construction runs updatePinned on each scroll. updatePinned finds that
 * section row, builds its view only when the section changes, and works out how far the next
 * section row pushes it up. dispatchDraw then paints that view after the children. pinnedView,
 * pinnedPosition and pinnedOffset carry this state between the two.
 */
package com.evvinia.tonglianqianbao.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows (the adapter's pinned view types) stay at the top while the rows
 * of their section scroll under them.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isPinnedViewType(int viewType);
    }

    /**
     * Built by the adapter but never added as a child, so it is only drawn, not laid out by the
     * list.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This fills the list's single scroll-listener slot, so a later setOnScrollListener call
        // replaces it and pinning stops updating.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return adapter instanceof PinnedSectionAdapter
                && ((PinnedSectionAdapter) adapter).isPinnedViewType(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visible) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0 || getChildCount() == 0) {
            pinnedView = null;
            return;
        }
        int section = -1;
        // Walks back from the first visible position to the nearest section row; the min keeps the
        // start inside the adapter.
        for (int i = Math.min(first, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // No overlay when no section row lies at or above the top, or when that row is itself
        // first and not scrolled off.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // Rebuilt only on a section change, measured to the list's inner width exactly, at its
            // own natural height.
            pinnedView = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section row pushes the pinned one up as it arrives.
        pinnedOffset = 0;
        for (int i = 1; i < visible && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop();
                // For example, a pinned view 48 tall and a next section top at 30 give an offset
                // of -18.
                if (top < pinnedView.getHeight()) pinnedOffset = top - pinnedView.getHeight();
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned copy lies over them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
