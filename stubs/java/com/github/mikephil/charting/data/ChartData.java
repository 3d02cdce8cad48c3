// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.ChartData (not served by any registry reached here): the data sets a chart
// draws, with the bounds of their entries.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Returns {xMin, xMax, yMin, yMax} over all entries, or null when there are none. */
    public float[] getBounds() {
        float[] b = null;
        for (T set : dataSets) {
            for (Entry e : set.getValues()) {
                if (b == null) {
                    b = new float[] {e.getX(), e.getX(), e.getY(), e.getY()};
                }
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }
}
