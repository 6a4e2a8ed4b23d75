// Stand-in for MPAndroidChart's BarChart (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a bar from 0 to its value, centred on its x value.
 */
public class BarChart extends BarLineChartBase<BarData> {

    /** Bar width in x units. */
    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Leaves half an x unit beside the outer bars and keeps 0 in the y range.
     */
    @Override
    protected void calcMinMax() {
        xAxis.calculate(data.getXMin() - 0.5f, data.getXMax() + 0.5f);
        axisLeft.calculate(Math.min(0f, data.getYMin()), Math.max(0f, data.getYMax()));
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                RectF bar = new RectF(transformer.getPixelX(entry.getX() - BAR_WIDTH / 2), transformer.getPixelY(entry.getY()),
                        transformer.getPixelX(entry.getX() + BAR_WIDTH / 2), transformer.getPixelY(0f));
                bar.sort();
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, entry.getY(), bar.centerX(), bar.top);
                }
            }
        }
    }
}
