// Stand-in for MPAndroidChart's DataSet (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Collections;
import java.util.List;

/**
 * Entries drawn together, with their colours. The label would name the set in the legend, which is
 * not drawn here.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private final List<T> entries;
    private List<Integer> colors = Collections.singletonList(Color.GRAY);
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public void setColor(int color) {
        this.colors = Collections.singletonList(color);
    }

    /**
     * One colour per entry, used in turn.
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
