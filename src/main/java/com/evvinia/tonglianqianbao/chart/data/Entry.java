// The app's chart package (old chart API of XLBProductInfoActivity), written on the MPAndroidChart stand-in:
// one point, its value at the x index of its label, and where the chart drew it (pixels, set on selection).
package com.evvinia.tonglianqianbao.chart.data;

public class Entry extends com.github.mikephil.charting.data.Entry {
    private float pointX, pointY;

    public Entry(float val, int xIndex) {
        super(xIndex, val);
    }

    public float getVal() {
        return getY();
    }

    public int getXIndex() {
        return (int) getX();
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPoint(float x, float y) {
        pointX = x;
        pointY = y;
    }
}
