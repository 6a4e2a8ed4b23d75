// Stand-in for MPAndroidChart's XAxisRenderer (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x axis labels below the content rectangle, one per label value of the axis.
 */
public class XAxisRenderer {

    /** Paint of the labels. */
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPortHandler viewPortHandler;
    private final XAxis xAxis;
    private final Transformer transformer;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        this.transformer = transformer;
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
        mAxisLabelPaint.setColor(Color.DKGRAY);
    }

    public void renderAxisLabels(Canvas c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) return;
        float y = viewPortHandler.getContentRect().bottom + mAxisLabelPaint.getTextSize() / 2;
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (float value : xAxis.getLabelValues()) {
            drawLabel(c, xAxis.getFormattedLabel(value), transformer.getPixelX(value), y, anchor, 0f);
        }
    }

    /**
     * Draws one label with its top centre at (x, y).
     */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
