// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (not served by any registry reached here): each data set is a
// line through its entries in x order, with a dot on each entry, and the area under it filled with the set's
// fill drawable when filling is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xOverhang() {
        return 0f;
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getValues());
            if (entries.isEmpty()) {
                continue;
            }
            // Sorts a copy of the entries by x before drawing, unlike MPAndroidChart, which joins
            // them in list order and expects them to be added sorted.
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Float.compare(a.getX(), b.getX());
                }
            });
            Path line = new Path();
            for (Entry e : entries) {
                if (line.isEmpty()) {
                    line.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                } else {
                    line.lineTo(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
                Path fill = new Path(line);
                fill.lineTo(pixelX(entries.get(entries.size() - 1).getX()), content.bottom);
                fill.lineTo(pixelX(entries.get(0).getX()), content.bottom);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right,
                        (int) content.bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            // Only dots are drawn on the entries, whereas MPAndroidChart by default also writes
            // each entry's y value beside it.
            for (Entry e : entries) {
                canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), 3 * density, paint);
            }
        }
    }
}
