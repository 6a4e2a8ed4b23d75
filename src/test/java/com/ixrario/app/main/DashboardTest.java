/*
 * Robolectric tests of the main screen a signed-in user lands on: which dashboard buttons and
 * drawer entries show, the two charts in the chart pager, the catalogue sync into the local
 * database, and the contact link. Each test prepares the account through TestSupport before
 * calling signIn, since the screen reads that state while it loads. It then polls with
 * TestSupport.waitFor, because views and database rows fill in asynchronously. find locates a
 * chart of a given class inside the pager, and data reads that chart's data by reflection so the
 * tests can count entries and read values.
 */
package com.ixrario.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.main.models.MenuOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The dashboard: what a user with a current session sees, and the catalogue load behind it. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void showsPerformanceChartsAndEntriesAndLoadsCatalogue() throws Exception {
        // The session is granted before signIn, because the performance block awaited below is
        // what a user with a current session sees.
        TestSupport.grantSession(TestSupport.EMAIL);
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);

        // The block becomes visible only after loading finishes, so the test polls instead of
        // checking once.
        TestSupport.waitFor("the performance block", () -> main.findViewById(R.id.performanceLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pq_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pe_button).getVisibility());
        // With a session the two buttons above show, while the flashcard and video buttons stay
        // GONE.
        assertEquals(View.GONE, main.findViewById(R.id.fc_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.video_button).getVisibility());
        // No answers are seeded in this test, so the user's own average reads 0.0%. The all-users
        // figure below is only checked for being non-empty.
        assertEquals("0.0%", ((TextView) main.findViewById(R.id.average)).getText().toString());
        // the all-users average comes from the backend stand-in, computed from the other user's answers
        TestSupport.waitFor("the all-users average", () -> ((TextView) main.findViewById(R.id.averageAllUsers)).getText().length() > 0);
        ViewPager charts = main.findViewById(R.id.chartPager);
        assertEquals(View.VISIBLE, charts.getVisibility());
        // The pager holds two chart pages: the subject bar chart and the over-time line chart that
        // the other tests look for.
        assertEquals(2, charts.getAdapter().getCount());

        List<String> entries = new ArrayList<>();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The adapter fills in later, so each poll rebuilds the label list from scratch; clear
        // keeps earlier polls from leaving duplicates.
        TestSupport.waitFor("the drawer entries", () -> {
            entries.clear();
            // Indices start after the header views because the ListView's adapter counts headers
            // among its items, and a header is not a NavDrawerMenuItem.
            for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
                entries.add(((NavDrawerMenuItem) drawer.getAdapter().getItem(i)).labelString);
            }
            return entries.contains(MenuOptions.PRACTICE_QUESTIONS.title);
        });
        // The practice-questions entry is present but flashcards is not, matching the hidden
        // flashcard button above.
        assertTrue(!entries.contains(MenuOptions.FLASHCARDS.title));

        DbHelper db = DbHelper.getInstance(Application.getInstance());
        // Catalogue sync counts as done when exactly 20 questions and at least one legal subject
        // are stored locally.
        TestSupport.waitFor("the catalogue", () -> db.questionDao.count() == 20 && db.legalSubjectDao.count() > 0);
    }

    @Test
    public void subjectChartOnFirstSignInHasABarPerSubject() throws Exception {
        TestSupport.grantSession(TestSupport.EMAIL);
        // One correct answer, in the subject the chart labels Contracts, is stored before sign-in
        // so it syncs with the account.
        TestSupport.answer("d-1", 3, 2, 201, true, 20_000, new Date(), null);
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);

        BarChart chart = find(main.findViewById(R.id.chartPager), BarChart.class);
        // The chart view exists before its data arrives, so the wait is on the data rather than
        // the view.
        TestSupport.waitFor("the subject bars", () -> data(chart) != null);
        IDataSet<?> bars = data(chart).getDataSets().get(0);
        // There is a bar for each of the seven subjects, answered or not. Index 2 (Contracts)
        // reads 100 from the single correct answer, and index 1, with no answers, reads 0.
        assertEquals(7, bars.getEntryCount());
        assertEquals("Contracts", chart.getXAxis().getFormattedLabel(2));
        assertEquals(100f, bars.getEntryForIndex(2).getY(), 0f);
        assertEquals(0f, bars.getEntryForIndex(1).getY(), 0f);
    }

    /** A session of two whole days gives the over-time chart one point; its axis still draws. */
    @Test
    public void overTimeChartOfATwoDaySessionDraws() throws Exception {
        // Integer division drops the time of day: with DAY as a day in milliseconds, a time 2.5
        // days into the epoch becomes exactly 2 days, the start of today in UTC.
        long today = System.currentTimeMillis() / TestSupport.DAY * TestSupport.DAY;
        JsonObject session = TestSupport.grantSession(TestSupport.EMAIL);
        // The session is moved to run from the start of yesterday to the start of tomorrow, two
        // whole days, before signIn loads it.
        session.addProperty("startDate", TestSupport.iso(new Date(today - TestSupport.DAY)));
        session.addProperty("endDate", TestSupport.iso(new Date(today + TestSupport.DAY)));
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);

        // The line chart's page may not be built yet, so find can return null and is checked
        // before its data is read.
        TestSupport.waitFor("the over-time chart", () -> find(main.findViewById(R.id.chartPager), LineChart.class) != null
                && data(find(main.findViewById(R.id.chartPager), LineChart.class)) != null);
        LineChart chart = find(main.findViewById(R.id.chartPager), LineChart.class);
        // Those two days yield a single point on the over-time chart.
        assertEquals(1, data(chart).getDataSets().get(0).getEntryCount());
        // Laying out and drawing onto a 600×400 bitmap is the check itself: the test passes when
        // drawing a one-point chart throws nothing.
        chart.layout(0, 0, 600, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void contactUsWithoutAnEmailAppShowsAToast() throws Exception {
        TestSupport.grantSession(TestSupport.EMAIL);
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        // Waiting for the performance block means the dashboard is bound before its contact label
        // is clicked.
        TestSupport.waitFor("the performance block", () -> main.findViewById(R.id.performanceLayout).getVisibility() == View.VISIBLE);
        // no app on the device handles mailto:
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when no activity resolves the mail intent,
        // and the screen answers that with the no-email-app toast.
        TestSupport.click(main, R.id.contactUsLabel);
        assertEquals(main.getString(R.string.error_toast_no_email_app), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search: the view itself is returned if it matches, otherwise the first match
     * among its children in order, and null when nothing in the subtree has that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The data the chart was given (the chart keeps it to itself). */
    private static ChartData<?> data(BarLineChartBase<?> chart) {
        try {
            // getDeclaredField looks only at fields declared on BarLineChartBase itself, which
            // covers both BarChart and LineChart instances; setAccessible is needed to read the
            // field.
            Field field = BarLineChartBase.class.getDeclaredField("data");
            field.setAccessible(true);
            return (ChartData<?>) field.get(chart);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an assertion, not as a checked
            // exception the callers would have to handle.
            throw new AssertionError(e);
        }
    }
}
