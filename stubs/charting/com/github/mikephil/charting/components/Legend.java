// Stand-in for MPAndroidChart's Legend (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.components;

/**
 * The chart's legend; the stand-in draws none.
 */
public class Legend extends ComponentBase {
}
