// Stand-in for MPAndroidChart's LineChart (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Draws each data set as a line through its entries in order, with a circle on each entry and,
 * when asked, the area under the line filled.
 */
public class LineChart extends BarLineChartBase<LineData> {

    /** Opacity of the fill under a line, of 255. */
    private static final int FILL_ALPHA = 85;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path line = new Path();
            float firstX = transformer.getPixelX(set.getEntryForIndex(0).getX());
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = transformer.getPixelX(entry.getX());
                float y = transformer.getPixelY(entry.getY());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float middleX = (lastX + x) / 2;
                    line.cubicTo(middleX, lastY, middleX, y, x, y);
                } else {
                    // Every mode but HORIZONTAL_BEZIER, stepped and cubic included, gets straight
                    // segments in this stub, unlike MPAndroidChart, which draws steps for STEPPED
                    // and smoothed curves for CUBIC_BEZIER.
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            if (set.isDrawFilledEnabled()) {
                // The fill here always runs down to the bottom of the content area, unlike
                // MPAndroidChart, which fills to the line its fill formatter gives.
                float bottom = viewPortHandler.getContentRect().bottom;
                Path fill = new Path(line);
                fill.lineTo(lastX, bottom);
                fill.lineTo(firstX, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(FILL_ALPHA);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = transformer.getPixelX(entry.getX());
                float y = transformer.getPixelY(entry.getY());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, entry.getY(), x, y - radius);
                }
            }
        }
    }
}
