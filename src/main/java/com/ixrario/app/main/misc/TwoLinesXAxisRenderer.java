/*
 * Changes how the chart's x-axis labels are laid out and leaves the rest of the axis drawing to
 * the stock renderer.
 */
package com.ixrario.app.main.misc;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class TwoLinesXAxisRenderer extends XAxisRenderer {

    public TwoLinesXAxisRenderer(
            ViewPortHandler viewPortHandler,
            XAxis xAxis,
            Transformer trans
    ) {
        super(viewPortHandler, xAxis, trans);
    }

    // Draws the first two space-separated words of a label on separate lines
    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        String[] lines = formattedLabel.split(" ");

        // A label with a space puts its first word at the anchor and its second word one text
        // height lower.
        if (lines.length > 1) {
            Utils.drawXAxisValue(c, lines[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
            Utils.drawXAxisValue(c, lines[1], x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
        } else {
            // A single-word label is moved down half a text height, so it sits midway in the
            // two-line space the other labels use.
            Utils.drawXAxisValue(c, lines[0], x, y + mAxisLabelPaint.getTextSize()/2, mAxisLabelPaint, anchor, angleDegrees);
        }
    }
}
