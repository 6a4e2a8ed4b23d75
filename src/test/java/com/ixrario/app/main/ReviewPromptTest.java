/*
 * Robolectric tests of the dialog flow that asks for an app review or for feedback when the
 * dashboard is reopened, and of the contact link. Each prompt test seeds answers on the backend
 * reached through StandIns.backend() and signs in. It waits until the answers reach the local
 * database, sets the stored launch counter, then reopens the dashboard from the drawer so the
 * prompt check runs. answerPrompt waits for the dialog with a given question and presses a button.
 * The outcome is read from the next started activity, the stored User row and the backend's user
 * JSON.
 */
package com.ixrario.app.main;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import standin.StandIns;

/** The review / feedback prompt of the dashboard (U21) and the contact-support link (U22). */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void yesSureRecordsTheReviewAndOpensTheStore() throws Exception {
        // 50 answers and 5 launches meet the no-decline thresholds traced in ReviewRulesTest.
        addAnswers(50);
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        // Answers sync after sign-in, so they are counted first to keep the prompt check from
        // running on partial data.
        TestSupport.waitFor("the answers", () -> db().answerDao.count() == 50);
        // Launches are set after signIn, because sign-in itself updates the counter.
        setLaunches(5);

        MainActivity dashboard = TestSupport.openFromDrawer(main, R.string.dashboard, MainActivity.class);
        // Yes to the first question leads to the review question, and yes there opens the store.
        answerPrompt(R.string.first_dialog_question, AlertDialog.BUTTON_POSITIVE);
        answerPrompt(R.string.review_dialog_question, AlertDialog.BUTTON_POSITIVE);

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixrario.app", store.getDataString());
        // The version is written asynchronously. Calling equals on the constant copes with the
        // getter still returning null.
        TestSupport.waitFor("the review stored", () -> Integer.valueOf(25069).equals(user().getAndroidAppVersionRequestedReview()));

        // A further reopen sends the stored review version to the backend. options is fetched
        // once, so the wait sees the change through that same object.
        TestSupport.openFromDrawer(dashboard, R.string.dashboard, MainActivity.class);
        JsonObject options = StandIns.backend().user(TestSupport.EMAIL).getAsJsonObject("userOption");
        TestSupport.waitFor("the review sent", () -> options.has("androidAppVersionRequestedReview")
                && options.get("androidAppVersionRequestedReview").getAsInt() == 25069);
        // Once a review is recorded, the prompt is not shown again.
        assertNull("asked again", shownMessage());
    }

    @Test
    public void notNowDeclinesAndNotReallyAsksForFeedbackByMail() throws Exception {
        // 150 answers cover the one-decline threshold used for the second ask below.
        addAnswers(150);
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        TestSupport.waitFor("the answers", () -> db().answerDao.count() == 150);
        setLaunches(5);

        MainActivity dashboard = TestSupport.openFromDrawer(main, R.string.dashboard, MainActivity.class);
        answerPrompt(R.string.first_dialog_question, AlertDialog.BUTTON_POSITIVE);
        // No on the review question is a decline: one count, a date, and no version stored.
        answerPrompt(R.string.review_dialog_question, AlertDialog.BUTTON_NEGATIVE);
        TestSupport.waitFor("the decline stored", () -> user().getAppReviewDeclineCount() == 1);
        assertNotNull(user().getAppReviewLastDeclineDate());
        assertNull(user().getAndroidAppVersionRequestedReview());

        // a day later, after ten more launches
        User user = user();
        // The decline is moved to a day and a minute ago, and launches are raised to 15, the
        // one-decline threshold, so the next reopen may ask again.
        user.setAppReviewLastDeclineDate(new Date(System.currentTimeMillis() - DAY - 60000));
        user.setAppLaunches(15);
        // The change must be written to the database for the dashboard to see it.
        db().userDao.update(user);
        TestSupport.openFromDrawer(dashboard, R.string.dashboard, MainActivity.class);
        // No to the first question turns the flow to the feedback question, and yes there opens a
        // mail draft.
        answerPrompt(R.string.first_dialog_question, AlertDialog.BUTTON_NEGATIVE);
        answerPrompt(R.string.feedback_dialog_question, AlertDialog.BUTTON_POSITIVE);

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@helpdesk.example?subject="));
        // The subject names the signed-in user, and the body carries the app's version name and
        // code.
        assertEquals("App feedback from Sam Student", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2.17.0 (25069)"));
        // Sending feedback also records the version, which blocks later prompts, and resets the
        // decline count to 0.
        TestSupport.waitFor("the request stored", () -> Integer.valueOf(25069).equals(user().getAndroidAppVersionRequestedReview()));
        assertEquals(0, user().getAppReviewDeclineCount());
    }

    @Test
    public void contactUsMailsSupport() throws Exception {
        // No session is granted here: the contact label shows on the dashboard without one.
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        // The label may not be inflated yet, so it is null-checked before isShown.
        TestSupport.waitFor("the dashboard", () -> main.findViewById(R.id.contactUsLabel) != null
                && main.findViewById(R.id.contactUsLabel).isShown());
        TestSupport.click(main, R.id.contactUsLabel);

        // The mail intent is read back from Robolectric's record of started activities.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@helpdesk.example", mail.getDataString());
    }

    /** Waits for the prompt with that question and answers it. */
    private static void answerPrompt(int question, int button) {
        // The question is compared as resolved text because shownMessage returns the dialog's
        // message string.
        String text = RuntimeEnvironment.getApplication().getString(question);
        TestSupport.waitFor("the question " + text, () -> text.equals(shownMessage()));
        TestSupport.clickDialogButton(button);
    }

    /** The message of the dialog on screen, or null. */
    private static String shownMessage() {
        // Only a dialog that is still showing counts, so a dismissed earlier dialog reads as none.
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) return null;
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A dialog without the standard message view also gives null.
        return message == null ? null : message.getText().toString();
    }

    /** Answers on the backend, one per question, a minute apart, the latest correct. */
    private static void addAnswers(int count) {
        // Answer i is dated count - i minutes before now. For 50 answers the first is 49 minutes
        // old and the last is now, all correct. Ids run from 50001, and each answer is to its own
        // question.
        long now = System.currentTimeMillis();
        // Answers are appended to the backend's list for the user, to be picked up when sign-in
        // syncs.
        List<JsonObject> answers = StandIns.backend().list(TestSupport.EMAIL, "answers");
        for (int i = 1; i <= count; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", 50000 + i);
            answer.addProperty("syncId", "review-" + i);
            answer.addProperty("student", 1);
            answer.addProperty("questionNumber", i);
            answer.addProperty("answer1", "A");
            answer.addProperty("correct", 1);
            answer.addProperty("answerTime", 60000);
            answer.addProperty("legalSubject", 1);
            answer.addProperty("legalTopic", 101);
            // 60000L keeps the product in long arithmetic.
            answer.addProperty("answerDate", TestSupport.iso(new Date(now - (count - i) * 60000L)));
            answers.add(answer);
        }
    }

    /** The stored launch count (only sign-ins and token refreshes count, so tests set it). */
    private static void setLaunches(int launches) {
        // Only a database update makes the new count visible to the dashboard.
        User user = user();
        user.setAppLaunches(launches);
        db().userDao.update(user);
    }

    private static User user() {
        // The tests keep a single user row, which unique() returns.
        return db().userDao.queryBuilder().unique();
    }

    private static DbHelper db() {
        return DbHelper.getInstance(Application.getInstance());
    }
}
