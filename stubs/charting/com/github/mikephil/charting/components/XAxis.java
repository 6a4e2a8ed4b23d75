// Stand-in for MPAndroidChart's XAxis (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis. Its labels are drawn by the chart's XAxisRenderer.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * The labels are always drawn below the chart here, so only BOTTOM exists.
     */
    public void setPosition(XAxisPosition position) {
    }
}
