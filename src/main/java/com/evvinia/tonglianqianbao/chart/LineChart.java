// The app's chart package (old chart API of XLBProductInfoActivity), written on the MPAndroidChart stand-in's
// LineChart: the line of a LineData with its x labels under it; a tap selects the nearest entry and tells the
// listener with the entry's drawn position. Options the stand-in draws no differently are kept as given.
package com.evvinia.tonglianqianbao.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.evvinia.tonglianqianbao.chart.data.Entry;
import com.evvinia.tonglianqianbao.chart.data.LineData;
import com.evvinia.tonglianqianbao.chart.inteface.OnChartValueSelectedListener;
import com.evvinia.tonglianqianbao.chart.utils.XLabels;
import com.evvinia.tonglianqianbao.chart.utils.YLabels;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends com.github.mikephil.charting.charts.LineChart {
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        getXAxis().setValueFormatter(new IndexAxisValueFormatter(java.util.Arrays.asList(data.getXLabels())));
        super.setData(data);
    }

    public void clear() {
        super.setData(null);
    }

    public void setDescription(String text) {
        getDescription().setText(text);
        getDescription().setEnabled(text != null && text.length() > 0);
    }

    public void setOnChartValueSelectedListener(final OnChartValueSelectedListener listener) {
        super.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(com.github.mikephil.charting.data.Entry e, Highlight h) {
                Entry entry = (Entry) e;
                entry.setPoint(pixelX(e.getX()), pixelY(e.getY()));
                listener.onValueSelected(entry, h.getDataSetIndex());
            }

            @Override
            public void onNothingSelected() {
                listener.onNothingSelected();
            }
        });
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /** The stand-in scales y from zero (or the smallest value) to the largest value. */
    public void setYRange(float min, float max, boolean invalidate) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawYValues(boolean draw) {
    }

    public void setDrawLegend(boolean draw) {
    }

    public void setDrawYLabels(boolean draw) {
    }

    public void setDrawGridBackground(boolean draw) {
    }

    public void setDrawVerticalGrid(boolean draw) {
    }

    public void setDrawHorizontalGrid(boolean draw) {
    }

    public void setNoDataText(String text) {
    }
}
