/*
 * Fills a pager page with a bar chart of accuracy per subject. bindView hands the page's chart
 * view to subjectChartConfigure, which sets a fixed 0–100 left axis, hides the right axis labels
 * and installs the two-line label renderer. It then subscribes to the answer, subject and accuracy
 * chain and builds the bars once the result arrives on the main thread. Bar index, subject list
 * order and x-axis label are tied together through SubjectXAxisFormatter.
 */
package com.ixrario.app.main.misc;

import android.view.View;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.main.adapters.ChartPagerAdapter;
import com.ixrario.app.main.vo.ChartSubjectPerformanceVo;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class BarChartPagerItem extends ChartPagerAdapter.ChartPagerItem {

    public BarChartPagerItem(CharSequence title) {
        super(title, R.layout.common_v_bar_chart);
    }

    public void bindView(View view) {
        // Passes the view with id chart1 straight to a BarChart parameter, so chart1 in this
        // layout must be a BarChart.
        subjectChartConfigure(view.findViewById(R.id.chart1));
    }

    private void subjectChartConfigure(BarChart chart) {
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
        // Granularity 1 keeps x labels at whole positions, so each value the formatter receives is
        // the index of one bar.
        chart.getXAxis().setGranularity(1f);
        // Swaps in the custom x renderer so that subject names containing a space are drawn on two
        // lines beneath their bar.
        chart.setXAxisRenderer(new TwoLinesXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
        chart.setScaleEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        // An empty no-data text leaves the chart blank until the data arrives.
        chart.setNoDataText("");
        chart.setExtraOffsets(16f, 16f, 32f, 16f);

        // Answers are loaded first if empty, then the subjects; the accuracy query runs once the
        // subjects are stored, and both go into one value object.
        AnswerHelper.getInstance().initIfEmptyObservable()
                .flatMap(r -> LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable())
                .flatMap(subjects -> AnswerHelper.getInstance().getSubjectAccuracyObservable(null, null)
                        .map(accuracy -> new ChartSubjectPerformanceVo(subjects, accuracy)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    ArrayList<BarEntry> values = new ArrayList<>();
                    List<Integer> colors = new ArrayList<>();

                    int i = 0;
                    // Bars are numbered 0, 1, 2 in subject order, and the same list goes to
                    // SubjectXAxisFormatter, which turns each index back into its subject name.
                    for (Subject subject : vo.subjects) {
                        Double perc = vo.subjectAccuracy.get(subject.getId()).accuracy;
                        values.add(new BarEntry(i++, perc.floatValue()));
                        // Colour bands: below 40 is low, 40 up to but not including 70 is medium,
                        // and 70 or more is high; for example 39.9 is low, 40.0 is medium and 70.0
                        // is high.
                        if (perc < 40d) {
                            colors.add(chart.getContext().getResources().getColor(R.color.chart_accuracy_low));
                        } else if (perc < 70d) {
                            colors.add(chart.getContext().getResources().getColor(R.color.chart_accuracy_medium));
                        } else {
                            colors.add(chart.getContext().getResources().getColor(R.color.chart_accuracy_high));
                        }
                    }

                    BarDataSet dataset = new BarDataSet(values, "");
                    dataset.setColors(colors);
                    dataset.setDrawValues(false);
                    BarData lineData = new BarData(dataset);
                    // Data and both formatters are set together, so the labels match the subject
                    // list the bars came from; invalidate then requests the redraw.
                    chart.setData(lineData);
                    chart.getXAxis().setValueFormatter(new SubjectXAxisFormatter(vo.subjects));
                    chart.getAxisLeft().setValueFormatter(new PercentYAxisFormatter());
                    chart.invalidate();
                }, FLog::logException);

    }
}
