// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (not served by any registry reached here): one bar, x and y, with
// an optional piece of data carried along.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final Object data;

    public BarEntry(float x, float y) {
        this(x, y, null);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
