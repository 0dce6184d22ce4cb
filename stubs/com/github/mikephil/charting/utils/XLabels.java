// Stand-in for the MPAndroidChart 1.x x-axis label settings: where the labels go.
package com.github.mikephil.charting.utils;

public class XLabels {
    private XLabelPosition position = XLabelPosition.TOP;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }

    public enum XLabelPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }
}
