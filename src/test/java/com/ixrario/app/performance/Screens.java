package com.ixrario.app.performance;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.performance.activities.PerformanceActivity;

import java.util.Date;

import standin.StandIns;

/**
 * Test helpers for the performance screens: finding and tapping views by their text, and the
 * user's exams on the backend stand-in.
 */
final class Screens {
    static final String EMAIL = TestSupport.EMAIL;

    private Screens() {
    }

    /** Signs in with a current session, opens Performance from the dashboard and taps that option. */
    static PerformanceActivity open(int optionTitle) throws Exception {
        TestSupport.grantSession(EMAIL);
        MainActivity main = TestSupport.signIn(EMAIL);
        waitShown(main, R.id.performance_button);
        TestSupport.click(main, R.id.performance_button);
        PerformanceActivity performance = TestSupport.next(PerformanceActivity.class);
        tap(performance, performance.getString(optionTitle));
        return performance;
    }

    /** Waits for a shown view with this text in the activity and returns it. */
    static TextView waitText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        TestSupport.waitFor("\"" + text + "\"", () -> (found[0] = TestSupport.text(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Taps the nearest clickable view around the text. */
    static void tap(Activity activity, String text) {
        View view = waitText(activity, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        TestSupport.settle();
    }

    /** Waits until the view with this id is shown, e.g. a screen's content after loading. */
    static void waitShown(Activity activity, int id) {
        TestSupport.waitFor(activity.getResources().getResourceEntryName(id), () -> {
            View view = activity.findViewById(id);
            return view != null && view.isShown();
        });
        TestSupport.settle();
    }

    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The second label of the card or row whose first label is this text, e.g. "50.0%\n(1 of 2)". */
    static String value(Activity activity, String title) {
        return value(activity, title, R.id.label2);
    }

    /** The label with this id in the card or row whose first label is this text. */
    static String value(Activity activity, String title, int id) {
        View row = waitText(activity, title);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Stores an exam of the user on the backend, taken and last changed at that date. */
    static void exam(long id, String name, int correct, int total, boolean completed, Date taken) {
        JsonObject exam = new JsonObject();
        exam.addProperty("id", id);
        exam.addProperty("syncId", "exam-" + id);
        exam.addProperty("student", StandIns.backend().user(EMAIL).get("id").getAsLong());
        exam.addProperty("examName", name);
        exam.addProperty("correctTotal", correct);
        exam.addProperty("questionTotal", total);
        exam.addProperty("completed", completed);
        exam.addProperty("dateTaken", TestSupport.iso(taken));
        exam.addProperty("modifiedDate", TestSupport.iso(taken));
        exam.addProperty("questions", "1*3");
        StandIns.backend().list(EMAIL, "exams").add(exam);
    }
}
