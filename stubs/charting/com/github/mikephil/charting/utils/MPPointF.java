// Stand-in for MPAndroidChart's MPPointF (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.utils;

/**
 * A point; as a label anchor, the fraction of the label's width and height placed at x and y.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
