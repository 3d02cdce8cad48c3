// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (not served by any registry reached here): each entry is a bar
// centred on its x value, from zero to its y value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xOverhang() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float halfWidth = 0.85f * (pixelX(1) - pixelX(0)) / 2;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getValues()) {
                float x = pixelX(e.getX());
                canvas.drawRect(x - halfWidth, pixelY(Math.max(e.getY(), 0)), x + halfWidth,
                        pixelY(Math.min(e.getY(), 0)), paint);
            }
        }
    }
}
