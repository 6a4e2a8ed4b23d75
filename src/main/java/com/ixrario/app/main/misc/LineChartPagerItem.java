/*
 * Fills a pager page with a line chart of accuracy over the page's date range. The constructor
 * keeps the start and end dates, and each bindView passes them to chartConfigure, which sets the
 * same 0–100 percent axes as the bar page and then asks AnswerHelper for the accuracy list in that
 * range. When the list arrives on the main thread each item becomes one point, and
 * DateXAxisFormatter labels the points with the items' dates.
 */
package com.ixrario.app.main.misc;

import android.view.View;

import com.ixrario.app.R;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.main.adapters.ChartPagerAdapter;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.models.PerformanceOverTime;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

public class LineChartPagerItem extends ChartPagerAdapter.ChartPagerItem {
    /**
     * Fixed at construction, so a page queries the same range each time its view is bound.
     */
    private final Date startDate;
    private final Date endDate;

    public LineChartPagerItem(CharSequence title, Date startDate, Date endDate) {
        super(title, R.layout.common_v_line_chart);

        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void bindView(View view) {
        // Each bind starts a new query and rebuilds the chart data.
        chartConfigure(view.findViewById(R.id.chart1), startDate, endDate);
    }

    private void chartConfigure(LineChart chart, Date startDate, Date endDate) {
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setAxisLineColor(chart.getContext().getResources().getColor(R.color.chart_grid_grey));
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMaximum(100f);
        chart.getAxisLeft().setLabelCount(10);
        chart.getAxisLeft().setAxisLineColor(chart.getContext().getResources().getColor(R.color.chart_grid_grey));
        chart.getAxisLeft().setGridColor(chart.getContext().getResources().getColor(R.color.chart_grid_grey));
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setGranularity(1f);
        chart.setScaleEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("");
        chart.setExtraOffsets(16f, 16f, 32f, 16f);

        AnswerHelper.getInstance().getAccuracyList(startDate, endDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ArrayList<Entry> values = new ArrayList<>();

                    int i = 0;
                    // Points take x = 0, 1, 2 in list order and y = the item's performance, which
                    // the 0–100 left axis shows as a percentage.
                    for (PerformanceOverTime performance : list) {
                        values.add(new Entry(i++, performance.performance));
                    }

                    LineDataSet dataset = new LineDataSet(values, "");
                    // Horizontal Bezier mode draws a smoothed curve through the points, and the
                    // area below the line is filled with the lighter green.
                    dataset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    dataset.setDrawCircleHole(false);
                    dataset.setCircleRadius(3f);
                    dataset.setColor(chart.getContext().getResources().getColor(R.color.chart_line_green));
                    dataset.setCircleColor(chart.getContext().getResources().getColor(R.color.chart_line_green));
                    dataset.setDrawFilled(true);
                    dataset.setFillColor(chart.getContext().getResources().getColor(R.color.chart_bg_green));
                    dataset.setDrawValues(false);
                    LineData lineData = new LineData(dataset);

                    chart.setData(lineData);
                    // The formatter gets the same list the points were built from, so index i on
                    // the x axis maps back to the date of item i.
                    chart.getXAxis().setValueFormatter(new DateXAxisFormatter(list));
                    chart.getAxisLeft().setValueFormatter(new PercentYAxisFormatter());
                    chart.invalidate();
                }, FLog::logException);
    }
}
