// The app's chart package (old chart API), written on the MPAndroidChart stand-in: a line's points, its colour and
// the colour (with alpha) that fills the area under it.
package com.evvinia.tonglianqianbao.chart.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.ArrayList;

public class LineDataSet extends com.github.mikephil.charting.data.LineDataSet {
    private int fillColor = Color.GRAY, fillAlpha = 255;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        super(new ArrayList<com.github.mikephil.charting.data.Entry>(entries), label);
    }

    public void setLineWidth(float width) {
    }

    public void setFillColor(int color) {
        fillColor = color;
        setFillDrawable(new ColorDrawable(Color.argb(fillAlpha, Color.red(color), Color.green(color), Color.blue(color))));
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
        setFillColor(fillColor);
    }

    /** The stand-in draws each point's circle in the line colour. */
    public void setCircleColor(int color) {
    }

    public void setCircleSize(float size) {
    }

    public void setFullCircles(boolean full) {
    }

}
