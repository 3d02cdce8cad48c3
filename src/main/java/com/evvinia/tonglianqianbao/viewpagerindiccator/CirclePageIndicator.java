/*
 * Listens to a ViewPager's page changes, stores the selected page and redraws a centred row of
 * dots, one per adapter item, with the current one in the fill colour. The count is read from the
 * adapter on every draw, so a changed count shows at the next redraw. With zero or one page
 * nothing is drawn.
 */
package com.evvinia.tonglianqianbao.viewpagerindiccator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a ViewPager, one per page, the current page's filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3 dp; at density 2 that is 6 px.
     */
    private final float radius;
    /**
     * Defaults to four radii from centre to centre, which leaves a gap of two radii between dots.
     */
    private float spacing;
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        spacing = 4 * radius;
        fillPaint.setColor(0xFF3D96FF);
        emptyPaint.setColor(0xFFCCCCCC);
    }

    /** Distance between the centres of two dots, in pixels. */
    public void setPadding(float spacing) {
        // An overload of View.setPadding taking a float; it sets dot spacing, not view padding.
        this.spacing = spacing;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Registers as a listener; the current page is taken at once so the dot is right before
        // the first page change.
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        // Dots are drawn only when there are at least two pages.
        if (count <= 1) return;
        // Centres the row. For example, width 300, 4 dots and spacing 24 give start (300 - 72) / 2
        // = 114, so the centres are 114, 138, 162 and 186, symmetric about 150.
        float start = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // current % count keeps the filled index in range if current exceeds the count.
            canvas.drawCircle(start + i * spacing, y, radius, i == current % count ? fillPaint : emptyPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is four radii plus vertical padding, and resolveSize fits it to the
        // parent's spec. At radius 6 that is 24 px plus padding. The width takes whatever the
        // parent allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 4) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed page selection moves the filled dot; scrolling in between draws nothing
        // new.
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
