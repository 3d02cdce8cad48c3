// The app's chart package (old chart API), written on the MPAndroidChart stand-in: the x labels and the line.
package com.evvinia.tonglianqianbao.chart.data;

public class LineData extends com.github.mikephil.charting.data.LineData {
    private final String[] xLabels;

    public LineData(String[] xLabels, LineDataSet dataSet) {
        super(dataSet);
        this.xLabels = xLabels;
    }

    public String[] getXLabels() {
        return xLabels;
    }
}
