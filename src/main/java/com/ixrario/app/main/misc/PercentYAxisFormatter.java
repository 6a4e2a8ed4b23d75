/*
 * Formats y-axis values as whole percentages, for example 37.6 as 38%, using the US locale so the
 * output does not vary with the device locale.
 */
package com.ixrario.app.main.misc;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

public class PercentYAxisFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format(Locale.US, "%.0f%%", value);
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
