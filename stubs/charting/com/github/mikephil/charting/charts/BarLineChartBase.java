// Stand-in for MPAndroidChart's BarLineChartBase (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart with an x axis below and a y axis on each side. Keeps what it is given and draws it
 * plainly: grid, axis lines, the labels the formatters give, then the data. It does not scroll,
 * zoom or highlight.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Transformer transformer = new Transformer(viewPortHandler);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis, transformer);
    /** Paint of the data and the lines. */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Paint of the y labels, the values and the no-data text. */
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "No chart data available.";
    private final RectF extraOffsets = new RectF();
    protected T data;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        labelPaint.setColor(Color.DKGRAY);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * Both axes share the left axis's scale here, so there is one transformer.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        this.xAxisRenderer = renderer;
    }

    /**
     * Nothing to switch off: the chart does not scale.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Nothing to switch off: the chart does not highlight.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Nothing to switch off: the chart does not highlight.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * Text shown while the chart has no entries.
     */
    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    /**
     * Room left free around the chart, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(Utils.convertDpToPixel(left), Utils.convertDpToPixel(top),
                Utils.convertDpToPixel(right), Utils.convertDpToPixel(bottom));
    }

    /**
     * Shown on the next draw; callers invalidate.
     */
    public void setData(T data) {
        this.data = data;
    }

    /**
     * Sets the x axis and the left axis ranges from the data.
     */
    protected void calcMinMax() {
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
    }

    /**
     * Draws the data sets over the axes.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * Writes a value centred above a point.
     */
    protected void drawValue(Canvas canvas, float value, float x, float y) {
        labelPaint.setTextAlign(Paint.Align.CENTER);
        String text = value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
        canvas.drawText(text, x, y - labelPaint.getTextSize() / 2, labelPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = labelPaint.getTextSize();
        if (data == null || data.getEntryCount() == 0) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, labelPaint);
            return;
        }
        calcMinMax();
        axisRight.calculate(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        RectF content = viewPortHandler.getContentRect();
        // Two lines of x labels fit below, as a renderer may split a label in two.
        content.set(extraOffsets.left + labelWidth(axisLeft), extraOffsets.top + textSize / 2,
                getWidth() - extraOffsets.right - labelWidth(axisRight),
                getHeight() - extraOffsets.bottom - (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? 2.5f * textSize : 0));
        transformer.prepare(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                for (float value : xAxis.getLabelValues()) {
                    float x = transformer.getPixelX(value);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
            }
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);

        drawData(canvas);
        xAxisRenderer.renderAxisLabels(canvas);
    }

    /**
     * Width taken by an axis's labels beside the content rectangle.
     */
    private float labelWidth(YAxis axis) {
        float width = 0;
        if (axis.isEnabled() && axis.isDrawLabelsEnabled()) {
            for (float value : axis.getLabelValues()) {
                width = Math.max(width, labelPaint.measureText(axis.getFormattedLabel(value)) + labelPaint.getTextSize() / 2);
            }
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        RectF content = viewPortHandler.getContentRect();
        float gap = labelPaint.getTextSize() / 4;
        float lineX = left ? content.left : content.right;
        labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setStyle(Paint.Style.STROKE);
        for (float value : axis.getLabelValues()) {
            float y = transformer.getPixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(value), left ? lineX - gap : lineX + gap, y + labelPaint.getTextSize() / 3, labelPaint);
            }
        }
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }
}
