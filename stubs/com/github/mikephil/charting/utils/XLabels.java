// Stand-in for the MPAndroidChart 1.x x-axis label settings: the chart draws its labels at the
// bottom, the one position that the app sets.
package com.github.mikephil.charting.utils;

public class XLabels {
    public void setPosition(XLabelPosition position) {
    }

    public enum XLabelPosition {
        BOTTOM
    }
}
