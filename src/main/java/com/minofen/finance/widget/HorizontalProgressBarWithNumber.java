/*
 * Draws the current percentage as text next to the end of the filled part of a horizontal bar
 * whose maximum is 100.
 */
package com.minofen.finance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal page-load progress bar that also draws the percentage at the end of the filled part.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        textPaint.setColor(Color.DKGRAY);
        // 10 sp in pixels, so the text follows the user's font scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getProgress() + "%";
        // For example, width 500, no padding and progress 40 give x = 200.
        float x = (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress() / (float) getMax();
        // The text is kept inside the view at both edges and centred vertically on the baseline.
        x = Math.min(x, getWidth() - textPaint.measureText(text));
        canvas.drawText(text, Math.max(x, 0), getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
