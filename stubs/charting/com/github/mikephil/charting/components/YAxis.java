// Stand-in for MPAndroidChart's YAxis (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.components;

/**
 * A vertical axis; the left one sets the scale the data is drawn to.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }
}
