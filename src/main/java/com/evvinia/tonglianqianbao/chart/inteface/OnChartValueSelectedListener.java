// The app's chart package (old chart API): told which entry of which data set a tap selected.
package com.evvinia.tonglianqianbao.chart.inteface;

import com.evvinia.tonglianqianbao.chart.data.Entry;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
