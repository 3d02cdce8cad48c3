/*
 * Static helpers that load one data set into an MPAndroidChart line or bar chart and set up its x
 * axis. Both chart methods colour the set, pass the x axis through prepareAxis, disable the
 * description and call setData last. No state is kept between calls, so each call fully replaces
 * the chart's data.
 */
package com.evvinia.tonglianqianbao.band.chart;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the band record charts: x value i is labelled with xValues[i], the axis labels use textSize (dp), and the
 * description stays off until a screen turns it on.
 */
public class ChartHelper {

    /**
     * The entries come from the caller, so their x values must be indices into xValues for the
     * labels to line up.
     */
    public static void initLineChart(LineChart chart, List<String> xValues, List<Entry> entries, String label,
                                     int textSize, int color, Drawable fill) {
        LineDataSet set = new LineDataSet(entries, label);
        set.setColor(color);
        set.setFillDrawable(fill);
        // Fill is drawn only when a drawable is given; a null fill leaves the area under the line
        // empty.
        set.setDrawFilled(fill != null);
        prepareAxis(chart.getXAxis(), xValues, textSize);
        chart.getDescription().setEnabled(false);
        chart.setData(new LineData(set));
    }

    /** One bar per value, at x = its index. */
    public static void initBarChart(BarChart chart, List<String> xValues, List<Integer> values, String label,
                                    int textSize, int color) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Bars sit at x 0, 1, 2 and so on; for example, values [3, 5] give bars at x 0 and 1,
            // labelled xValues[0] and xValues[1].
            entries.add(new BarEntry(i, values.get(i)));
        }
        BarDataSet set = new BarDataSet(entries, label);
        set.setColor(color);
        prepareAxis(chart.getXAxis(), xValues, textSize);
        chart.getDescription().setEnabled(false);
        chart.setData(new BarData(set));
    }

    private static void prepareAxis(XAxis axis, List<String> xValues, int textSize) {
        axis.setTextSize(textSize);
        // The formatter labels an axis value by its index into xValues; points past the end of the
        // list, or at non-whole x values, get an empty label.
        axis.setValueFormatter(new IndexAxisValueFormatter(xValues));
    }
}
