package com.ixrario.app.performance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.performance.activities.PerformanceActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandIns;

/**
 * Test helpers for the performance screens: sign-in, finding and tapping views by their text, and
 * the user's answers and exams on the backend stand-in (kept and put back around each test).
 */
final class Screens {
    static final String EMAIL = TestSupport.EMAIL;
    static final long DAY = 24L * 3600 * 1000;
    private static final String[] KINDS = {"answers", "exams"};

    private Screens() {
    }

    /**
     * TestSupport.signIn, but waits for the sign-in page request itself: TestSupport.browse takes
     * the latest intent started for a result, which is the splash's start of AuthActivity until
     * the discovery document is back (slow on a loaded machine).
     */
    static MainActivity signIn(String email) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AuthActivity auth = TestSupport.next(AuthActivity.class);
        TestSupport.click(auth, R.id.signIn_button);
        TestSupport.waitFor("the sign-in page request", () -> {
            ShadowActivity.IntentForResult request = shadowOf(auth).peekNextStartedActivityForResult();
            return request != null && request.intent.hasExtra("authIntent");
        });
        TestSupport.browse(auth, "&login_hint=" + URLEncoder.encode(email, "UTF-8"));
        TestSupport.waitFor("the left-hand question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        MainActivity main = TestSupport.next(MainActivity.class);
        // The browser's intents stay queued and would trip later TestSupport.next calls.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
        return main;
    }

    /** Signs in with a current session, opens Performance from the dashboard and taps that option. */
    static PerformanceActivity open(int optionTitle) throws Exception {
        TestSupport.grantSession(EMAIL);
        MainActivity main = signIn(EMAIL);
        waitShown(main, R.id.performance_button);
        TestSupport.click(main, R.id.performance_button);
        PerformanceActivity performance = TestSupport.next(PerformanceActivity.class);
        tap(performance, performance.getString(optionTitle));
        return performance;
    }

    /** The first shown TextView under the root whose text is exactly this, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a shown view with this text in the activity and returns it. */
    static TextView waitText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        TestSupport.waitFor("\"" + text + "\"", () -> (found[0] = text(activity.getWindow().getDecorView(), text)) != null);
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

    /** Picks the item with this label in the latest list dialog. */
    static void pick(String label) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                TestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Stores an answer of the user on the backend; a test id puts it in that exam. */
    static JsonObject answer(String syncId, long question, long subject, long topic, boolean correct,
                             long millis, Date date, Long testId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("syncId", syncId);
        answer.addProperty("id", Math.abs(syncId.hashCode()));
        answer.addProperty("student", StandIns.backend().user(EMAIL).get("id").getAsLong());
        answer.addProperty("questionNumber", question);
        answer.addProperty("answer1", correct ? "B" : "A");
        answer.addProperty("correct", correct ? 1 : 0);
        answer.addProperty("answerTime", millis);
        answer.addProperty("legalSubject", subject);
        answer.addProperty("legalTopic", topic);
        answer.addProperty("answerDate", TestSupport.iso(date));
        if (testId != null) answer.addProperty("testID", testId);
        StandIns.backend().list(EMAIL, "answers").add(answer);
        return answer;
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

    /** Keeps the user's sessions, answers and exams on the backend; the returned action puts them back. */
    static Runnable keepBackend() {
        JsonObject user = StandIns.backend().user(EMAIL);
        JsonObject sessions = new JsonObject();
        sessions.add("userBarSessions", user.get("userBarSessions").deepCopy());
        List<List<JsonObject>> kept = new ArrayList<>();
        for (String kind : KINDS) kept.add(new ArrayList<>(StandIns.backend().list(EMAIL, kind)));
        return () -> {
            user.add("userBarSessions", sessions.get("userBarSessions"));
            for (int i = 0; i < KINDS.length; i++) {
                StandIns.backend().list(EMAIL, KINDS[i]).clear();
                StandIns.backend().list(EMAIL, KINDS[i]).addAll(kept.get(i));
            }
        };
    }
}
