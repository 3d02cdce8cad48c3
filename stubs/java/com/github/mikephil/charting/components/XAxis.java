// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served by any registry reached here): the labels under a
// chart, one for each whole x value.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
