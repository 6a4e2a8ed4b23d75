/*
 * Labels each x position of the subject bar chart with the subject name at that index of the list
 * it was given.
 */
package com.ixrario.app.main.misc;

import com.ixrario.app.common.daos.Subject;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class SubjectXAxisFormatter implements IAxisValueFormatter {

    private final List<Subject> values;

    public SubjectXAxisFormatter(List<Subject> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Truncates the float, so position 1.0 names the second subject.
        return values.get((int) value).getSubject();
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
