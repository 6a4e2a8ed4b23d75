/*
 * Labels a chart's x positions with the date labels of a PerformanceOverTime list, where position
 * i stands for the i-th item.
 */
package com.ixrario.app.main.misc;

import com.ixrario.app.questions.models.PerformanceOverTime;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class DateXAxisFormatter implements IAxisValueFormatter {

    private final List<PerformanceOverTime> values;

    public DateXAxisFormatter(List<PerformanceOverTime> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float is truncated to an int. Positions outside the list get an empty label.
        int index = (int) value;
        // For example 2.7 gives index 2 and the third label, -1.2 gives -1 and an empty label, as
        // does any value at or past the list size.
        if (index < 0 || index >= values.size()) {
            return "";
        }
        return values.get(index).dateLabel;
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
