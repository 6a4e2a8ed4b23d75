// Stand-in for MPAndroidChart's AxisBase (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its range, label spacing, colours and label formatter.
 */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private int labelCount = 6;
    private float granularity;
    private float axisMinimum;
    private float axisMaximum;
    private boolean customAxisMinimum;
    private boolean customAxisMaximum;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Splits the range into this many steps, so there is one label more.
     */
    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    /**
     * Least step between two labels; label steps are whole multiples of it.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * Fixes the lower end instead of taking it from the data.
     */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
        this.customAxisMinimum = true;
    }

    /**
     * Fixes the upper end instead of taking it from the data.
     */
    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
        this.customAxisMaximum = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * Takes the ends not fixed by the caller from the data, keeping a range that is not empty.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!customAxisMinimum) axisMinimum = dataMin;
        if (!customAxisMaximum) axisMaximum = dataMax;
        if (axisMaximum <= axisMinimum) {
            axisMinimum -= 1f;
            axisMaximum = axisMinimum + 2f;
        }
    }

    /**
     * Values within the range that get a label: multiples of the step, from the lowest up.
     */
    public float[] getLabelValues() {
        float step = (axisMaximum - axisMinimum) / Math.max(1, labelCount);
        if (granularity > 0) step = granularity * (float) Math.ceil(step / granularity);
        float first = (float) Math.ceil(axisMinimum / step) * step;
        float[] values = new float[(int) Math.floor((axisMaximum - first) / step + 1e-4) + 1];
        for (int i = 0; i < values.length; i++) {
            // Adding to 0 * step also turns -0 into 0.
            values[i] = first + i * step;
        }
        return values;
    }

    /**
     * The label the formatter gives, or the plain number without one.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
