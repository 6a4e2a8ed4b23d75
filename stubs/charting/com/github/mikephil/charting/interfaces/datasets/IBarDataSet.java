// Stand-in for MPAndroidChart's IBarDataSet (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * What a BarChart reads from a data set.
 */
public interface IBarDataSet extends IDataSet<BarEntry> {
}
