// Stand-in for MPAndroidChart's ViewPortHandler (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The part of the chart view the data is drawn in, set by the chart as it draws.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
