// The app's chart package (old chart API): the labels under the chart (the stand-in draws them below, in grey).
package com.evvinia.tonglianqianbao.chart.utils;

public class XLabels {
    public enum XLabelPosition { TOP, BOTTOM }

    public void setPosition(XLabelPosition position) {
    }

    public void setTextColor(int color) {
    }
}
