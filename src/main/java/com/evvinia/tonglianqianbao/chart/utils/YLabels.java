// The app's chart package (old chart API): the value labels beside the chart (the stand-in draws none).
package com.evvinia.tonglianqianbao.chart.utils;

public class YLabels {
    public enum YLabelPosition { LEFT, RIGHT }

    public void setPosition(YLabelPosition position) {
    }

    public void setTextColor(int color) {
    }

    public void setLableSpaceLine(float space) {
    }

    public void setLabelCount(int count) {
    }
}
