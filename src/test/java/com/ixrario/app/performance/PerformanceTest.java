/*
 * Robolectric tests of the performance screens reached from the dashboard: subject and timing
 * accuracy, exam reports, question progress and past questions. Each test seeds answers with
 * TestSupport.answer and exams with Screens.exam on the backend before any screen opens. It then
 * either walks in from the dashboard or opens a section directly with Screens.open. Assertions
 * read label text and the values beside titles through the Screens helpers, and check the
 * backend's lists and request records for side effects. The private helpers apply a date filter,
 * pick a sort order and read the exam list's names in screen order.
 */
package com.ixrario.app.performance;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.performance.activities.PastQuestionsActivity;
import com.ixrario.app.performance.activities.PerformanceActivity;
import com.ixrario.app.questions.helpers.AnswerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandIns;

/** The performance job from the dashboard: subject, timing, exam reports, past questions, question progress. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void performanceScreensFromDashboard() throws Exception {
        long now = System.currentTimeMillis();
        // Two answers in the subject labelled Constitutional Law (one right) and one in Contracts
        // give 2 of 3 correct. Their answer times of 20, 40 and 70 seconds feed the timing check.
        TestSupport.answer("p-1", 1, 1, 101, true, 20_000, new Date(now - DAY), null);
        // The backend object for the wrong answer is kept so its flag can be seen arriving later.
        JsonObject wrong = TestSupport.answer("p-2", 2, 1, 102, false, 40_000, new Date(now - DAY), null);
        TestSupport.answer("p-3", 3, 2, 201, true, 70_000, new Date(now), null);
        // Exams take an id, a name, a score out of a total, a completion flag and a finish date.
        Screens.exam(501, "Alpha", 1, 4, true, new Date(now - 2 * DAY));
        Screens.exam(502, "Beta", 3, 4, true, new Date(now - 3 * DAY));

        // Gate: without a current session the dashboard offers no performance entry.
        MainActivity main = TestSupport.signIn(Screens.EMAIL);
        Screens.waitShown(main, R.id.hello_label);
        // Without a session, the performance button stays GONE.
        assertEquals(View.GONE, main.findViewById(R.id.performance_button).getVisibility());

        TestSupport.grantSession(Screens.EMAIL);
        // After the session is granted, the dashboard is reopened so it reloads with it.
        MainActivity dashboard = TestSupport.reopen();
        Screens.waitShown(dashboard, R.id.performance_button);
        TestSupport.click(dashboard, R.id.performance_button);
        // next returns the activity started by the click.
        PerformanceActivity performance = TestSupport.next(PerformanceActivity.class);

        // Subject performance, with the state benchmark computed on the backend from all users' answers.
        Screens.tap(performance, performance.getString(R.string.subject_performance_title));
        Screens.waitShown(performance, R.id.subjectPerformanceLayout);
        // The label text is compared exactly, trailing space included.
        assertEquals("3 questions ", Screens.label(performance, R.id.totalLabel));
        // 2 of 3 correct shows as 66.7%, rounded to one decimal.
        assertEquals("66.7%", Screens.label(performance, R.id.overallAccuracyLabel));
        // Constitutional Law holds p-1 (right) and p-2 (wrong): 50.0%, with the counts on a second
        // line.
        assertEquals("50.0%\n(1 of 2)", Screens.value(performance, "Constitutional Law"));
        // The backend has a record for the subject page's path once the page is shown.
        assertNotNull(StandIns.backend().lastEnv("/Achievements/ReviewSubjectPerformancePage"));
        // Picking the state benchmark and continuing loads a third column from the backend, so its
        // value is awaited rather than read at once.
        TestSupport.click(performance, R.id.benchmarksState);
        TestSupport.click(performance, R.id.continueButton);
        TestSupport.waitFor("the state benchmark", () -> "66.7%".equals(Screens.value(performance, "Contracts", R.id.label3)));
        performance.onBackPressed();

        // Timing performance.
        Screens.tap(performance, performance.getString(R.string.timing_performance_title));
        Screens.waitShown(performance, R.id.timingCardsContainer);
        // In the under-a-minute bucket only the 20 s and 40 s answers count, one of them right;
        // the 70 s answer falls outside it.
        assertEquals("50.0%\n(1 of 2)", Screens.value(performance, "0:00 - 0:59"));
        assertNotNull(StandIns.backend().lastEnv("/Achievements/ReviewTimingPerformancePage"));
        performance.onBackPressed();

        // Exam reports: open one, delete another after its confirm dialog.
        Screens.tap(performance, performance.getString(R.string.exam_reports_title));
        Screens.tap(performance, "Beta");
        // Tapping Beta opens its report, with the exam id passed as exam-502.
        assertEquals("exam-502", TestSupport.next(ExamReportActivity.class).getIntent().getStringExtra("examId"));
        // Alpha's text view is found first, then parents are climbed until one takes long clicks,
        // which is the row to long-click.
        View alpha = Screens.waitText(performance, "Alpha");
        while (!alpha.isLongClickable()) alpha = (View) alpha.getParent();
        alpha.performLongClick();
        // Delete is chosen from the row's menu, then confirmed in the dialog.
        TestSupport.pick(performance.getString(R.string.delete_button_text));
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The deletion reaches the backend asynchronously: two exams go down to one.
        TestSupport.waitFor("the deletion on the backend", () -> StandIns.backend().list(Screens.EMAIL, "exams").size() == 1);
        // Alpha is gone from the screen and from local storage.
        assertNull(TestSupport.text(performance.getWindow().getDecorView(), "Alpha"));
        assertNull(UserExamsHelper.getInstance().getDataById("exam-501"));
        performance.onBackPressed();

        // Question progress: distinct questions answered against all questions.
        Screens.tap(performance, performance.getString(R.string.question_progress_title));
        Screens.waitShown(performance, R.id.subjectCards);
        // Three distinct questions are answered out of the 20 in the catalogue.
        assertEquals("3", Screens.label(performance, R.id.studentProgress));
        assertEquals("20", Screens.label(performance, R.id.totalQuestions));
        performance.onBackPressed();

        // Past questions: all topics, the list, one answer flagged and reported.
        Screens.tap(performance, performance.getString(R.string.past_questions_title));
        Screens.tap(performance, performance.getString(R.string.select_all));
        // Selecting all topics counts the three seeded answers.
        assertEquals("3", Screens.label(performance, R.id.totalQuestionsSelected));
        TestSupport.click(performance, R.id.continueButton);
        PastQuestionsActivity past = TestSupport.next(PastQuestionsActivity.class);
        // The item shown as 2 is question 2, the wrong answer, so the list takes the
        // incorrect-answers title.
        Screens.tap(past, "2");
        assertEquals(past.getString(R.string.incorrect_answers), past.getTitle().toString());
        Screens.tap(past, "Flag question");
        Screens.tap(past, "Report question");
        // Confirming the report starts a mail draft whose URL-encoded subject names question 2.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mail.getDataString().startsWith("mailto:questions@feedback.example?subject=Feedback%20for%20Question%20%232"));
        // The flag is set locally at once; it reaches the backend only after the screen is left.
        assertTrue(AnswerHelper.getInstance().getDataById("p-2").getFlagged());
        past.onBackPressed();
        // wrong is the backend's own object for p-2, so the wait sees the flag once it is sent.
        TestSupport.waitFor("the flag on the backend", () -> wrong.has("flagged") && wrong.get("flagged").getAsBoolean());
    }

    /**
     * Subject accuracy counts free answers and answers of completed exams, not of unfinished ones,
     * within the chosen dates: the current session on opening, then today, then all sessions.
     */
    @Test
    public void subjectAccuracyCountsFinishedAnswersInTheChosenDates() throws Exception {
        long now = System.currentTimeMillis();
        // Seeds: s-1 today (right) and s-2 yesterday (wrong) in Constitutional Law. s-3 is right
        // in completed exam 601 and s-4 is in unfinished exam 602, both in Contracts. s-5 is wrong
        // in Criminal Law, long before the current session.
        TestSupport.answer("s-1", 1, 1, 101, true, 20_000, new Date(now), null);
        TestSupport.answer("s-2", 2, 1, 102, false, 20_000, new Date(now - DAY), null);
        Screens.exam(601, "Done", 1, 1, true, new Date(now - 2 * DAY));
        TestSupport.answer("s-3", 3, 2, 201, true, 20_000, new Date(now - 2 * DAY), 601L);
        Screens.exam(602, "Unfinished", 1, 1, false, new Date(now - 2 * DAY));
        TestSupport.answer("s-4", 4, 2, 202, true, 20_000, new Date(now - 2 * DAY), 602L);
        TestSupport.answer("s-5", 5, 3, 301, false, 20_000, Date.from(Instant.parse("2023-10-15T12:00:00Z")), null);
        PerformanceActivity performance = Screens.open(R.string.subject_performance_title);
        Screens.waitShown(performance, R.id.subjectPerformanceLayout);

        // The session counts s-1, s-2 and s-3: s-4 belongs to an unfinished exam and s-5 is
        // outside the dates, so 2 of 3 are correct.
        assertEquals("3 questions ", Screens.label(performance, R.id.totalLabel));
        assertEquals("66.7%", Screens.label(performance, R.id.overallAccuracyLabel));
        assertEquals("50.0%\n(1 of 2)", Screens.value(performance, "Constitutional Law"));
        Screens.tap(performance, "Contracts");
        // Within Contracts, Formation has s-3. Remedies would have had s-4, which is left out, so
        // it reads 0 of 0.
        assertEquals("100.0%\n(1 of 1)", Screens.value(performance, "Formation"));
        assertEquals("0.0%\n(0 of 0)", Screens.value(performance, "Remedies"));

        // Today keeps only s-1: one question, right, and nothing in Contracts.
        apply(performance, R.id.today);
        assertEquals("1 questions ", Screens.label(performance, R.id.totalLabel));
        assertEquals("100.0%\n(1 of 1)", Screens.value(performance, "Constitutional Law"));
        assertEquals("0.0%\n(0 of 0)", Screens.value(performance, "Contracts"));

        // All dates add s-5 but still not s-4: four questions, two right, and Criminal Law at 0 of
        // 1.
        apply(performance, R.id.allDates);
        assertEquals("4 questions ", Screens.label(performance, R.id.totalLabel));
        assertEquals("50.0%", Screens.label(performance, R.id.overallAccuracyLabel));
        assertEquals("0.0%\n(0 of 1)", Screens.value(performance, "Criminal Law"));
    }

    /** Fifteen topics past ten answers, all at 0 %, each count towards the weak-topic alerts. */
    @Test
    public void topicsWithTheSameAccuracyAllCountForAlerts() throws Exception {
        // The backend's data file is read from the working directory, and five topics are added to
        // subject 1.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/servers/data.json"))).getAsJsonObject();
        for (int id = 150; id < 155; id++) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", id);
            topic.addProperty("title", "Topic " + id);
            topic.addProperty("sortOrder", id);
            topic.addProperty("legalSubject", 1);
            data.getAsJsonArray("topics").add(topic);
        }
        // The changed data goes to a temp file that the standin.data property points at. reset is
        // called after setting the property so the backend reloads from that file.
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toString());
        System.setProperty("standin.data", file.toString());
        try {
            StandIns.backend().reset();
            // Every topic, old and new, gets eleven wrong answers, one past ten. The subject is
            // read from each topic so its answers land in that topic's own subject.
            for (JsonElement topic : data.getAsJsonArray("topics")) {
                long id = topic.getAsJsonObject().get("id").getAsLong();
                for (int i = 0; i < 11; i++) {
                    TestSupport.answer("w-" + id + "-" + i, 1, topic.getAsJsonObject().get("legalSubject").getAsLong(),
                            id, false, 20_000, new Date(), null);
                }
            }
            PerformanceActivity performance = Screens.open(R.string.subject_performance_title);
            Screens.waitShown(performance, R.id.subjectPerformanceLayout);
            // With every topic qualifying at the same 0 %, the alerts switch is enabled and the
            // too-few-questions message is hidden.
            assertTrue(performance.findViewById(R.id.alertsSwitch).isEnabled());
            assertEquals(View.GONE, performance.findViewById(R.id.least_ten_questions).getVisibility());
        } finally {
            // The property is cleared and the file deleted even when the test fails, so later
            // tests load the default data.
            System.clearProperty("standin.data");
            Files.delete(file);
        }
    }

    /** Timing buckets go by answer time in whole milliseconds; seven minutes and more count nowhere. */
    @Test
    public void timingBucketsByAnswerTime() throws Exception {
        long now = System.currentTimeMillis();
        // 5,999 ms is still under six seconds and lands in 0:00 - 0:05; 6,000 ms starts 0:06 -
        // 0:11.
        TestSupport.answer("t-1", 1, 1, 101, true, 5_999, new Date(now), null);
        TestSupport.answer("t-2", 2, 1, 102, false, 6_000, new Date(now), null);
        // 419,999 ms is just under seven minutes and counts, while 420,000 ms is dropped. Three
        // answers remain, two of them right, giving 66.7%.
        TestSupport.answer("t-3", 3, 2, 201, true, 419_999, new Date(now), null);
        TestSupport.answer("t-4", 4, 2, 202, true, 420_000, new Date(now), null);
        PerformanceActivity performance = Screens.open(R.string.timing_performance_title);
        Screens.waitShown(performance, R.id.timingCardsContainer);

        assertEquals("3 questions ", Screens.label(performance, R.id.totalLabel));
        assertEquals("66.7%", Screens.label(performance, R.id.overallAccuracyLabel));
        // Tapping the minute bucket shows its six-second sub-buckets, read from their second
        // label.
        Screens.tap(performance, "0:00 - 0:59");
        assertEquals("100.0%\n(1 of 1)", Screens.value(performance, "0:00 - 0:05", R.id.common_li_label2));
        assertEquals("0.0%\n(0 of 1)", Screens.value(performance, "0:06 - 0:11", R.id.common_li_label2));
    }

    /** Each sort label of the exam reports gives the order it names; unfinished exams are not listed. */
    @Test
    public void examReportsSortAsLabelled() throws Exception {
        long now = System.currentTimeMillis();
        // Scores of 2, 3 and 1 out of 4, finished one, three and two days ago. Delta is unfinished
        // and is not listed.
        Screens.exam(701, "Alpha", 2, 4, true, new Date(now - DAY));
        Screens.exam(702, "Beta", 3, 4, true, new Date(now - 3 * DAY));
        Screens.exam(703, "Gamma", 1, 4, true, new Date(now - 2 * DAY));
        Screens.exam(704, "Delta", 4, 4, false, new Date(now));
        PerformanceActivity performance = Screens.open(R.string.exam_reports_title);
        Screens.waitText(performance, "Alpha");

        // The list opens in name order.
        assertEquals("[Alpha, Beta, Gamma]", examNames(performance));
        assertEquals("[Gamma, Beta, Alpha]", sorted(performance, R.string.sort_exam_name_z_a));
        assertEquals("[Alpha, Beta, Gamma]", sorted(performance, R.string.sort_exam_name_a_z));
        // Newest first: Alpha (1 day), Gamma (2 days), Beta (3 days).
        assertEquals("[Alpha, Gamma, Beta]", sorted(performance, R.string.sort_completion_date_newest_oldest));
        assertEquals("[Beta, Gamma, Alpha]", sorted(performance, R.string.sort_completion_date_oldest_newest));
        // Highest first: Beta 3/4, Alpha 2/4, Gamma 1/4.
        assertEquals("[Beta, Alpha, Gamma]", sorted(performance, R.string.sort_performance_highest_lowest));
        assertEquals("[Gamma, Alpha, Beta]", sorted(performance, R.string.sort_performance_lowest_highest));
    }

    /** An exam the server sent without a question total scores 0 %, as its card shows, when sorted by performance. */
    @Test
    public void examWithoutQuestionTotalSortsAsZeroPercent() throws Exception {
        long now = System.currentTimeMillis();
        Screens.exam(711, "Alpha", 2, 4, true, new Date(now - DAY));
        Screens.exam(712, "Beta", 3, 4, true, new Date(now - 2 * DAY));
        Screens.exam(713, "Gamma", 0, 4, true, new Date(now - 3 * DAY));
        // The third exam added, Gamma, loses its question total in the backend JSON before the
        // screen loads it.
        StandIns.backend().list(Screens.EMAIL, "exams").get(2).remove("questionTotal");
        PerformanceActivity performance = Screens.open(R.string.exam_reports_title);
        Screens.waitText(performance, "Alpha");

        // Gamma, with no total, sorts with a 0 % score, below Alpha's 2/4 and Beta's 3/4.
        assertEquals("[Beta, Alpha, Gamma]", sorted(performance, R.string.sort_performance_highest_lowest));
        assertEquals("[Gamma, Alpha, Beta]", sorted(performance, R.string.sort_performance_lowest_highest));
    }

    /**
     * Past questions are filtered by answer kind, flag, dates and subject; an empty result keeps
     * the filter with its message.
     */
    @Test
    public void pastQuestionsFilterByKindFlagDatesAndSubject() throws Exception {
        long now = System.currentTimeMillis();
        TestSupport.answer("f-1", 1, 1, 101, true, 20_000, new Date(now), null);
        // f-2 is yesterday's wrong answer, marked flagged on the backend.
        TestSupport.answer("f-2", 2, 1, 102, false, 20_000, new Date(now - DAY), null).addProperty("flagged", true);
        // f-3 lies long before the current session; f-5 is today's wrong answer in another
        // subject.
        TestSupport.answer("f-3", 3, 2, 201, true, 20_000, Date.from(Instant.parse("2023-10-15T12:00:00Z")), null);
        TestSupport.answer("f-5", 5, 3, 301, false, 20_000, new Date(now), null);
        PerformanceActivity performance = Screens.open(R.string.past_questions_title);
        Screens.tap(performance, performance.getString(R.string.select_all));

        assertEquals("3", Screens.label(performance, R.id.totalQuestionsSelected));
        TestSupport.click(performance, R.id.answeredIncorrectly);
        assertEquals("1", Screens.label(performance, R.id.totalQuestionsSelected));
        TestSupport.click(performance, R.id.flaggedOnly);
        assertEquals("0", Screens.label(performance, R.id.totalQuestionsSelected));
        // Earlier started activities are cleared so the null check below sees only what this click
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TestSupport.click(performance, R.id.continueButton);
        // With nothing matching, continue shows the empty-result message in the filter and starts
        // nothing.
        assertEquals(performance.getString(R.string.validation_empty_past_questions), Screens.label(performance, R.id.topicUnselectedError));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.click(performance, R.id.answeredIncorrectly);
        assertEquals("1", Screens.label(performance, R.id.totalQuestionsSelected));

        TestSupport.click(performance, R.id.allQuestions);
        // Today's answers are f-1 and f-5.
        TestSupport.click(performance, R.id.today);
        assertEquals("2", Screens.label(performance, R.id.totalQuestionsSelected));
        TestSupport.click(performance, R.id.allDates);
        // All dates take in all four answers.
        assertEquals("4", Screens.label(performance, R.id.totalQuestionsSelected));
        // From the subject's title, parents are climbed to the row that holds its select-all
        // control.
        View subject = Screens.waitText(performance, "Constitutional Law");
        while (subject.findViewById(R.id.selectAll) == null) subject = (View) subject.getParent();
        // Clearing Constitutional Law removes f-1 and f-2, leaving 2.
        subject.findViewById(R.id.selectAll).performClick();
        // settle lets the recount finish before the label is read.
        TestSupport.settle();
        assertEquals("2", Screens.label(performance, R.id.totalQuestionsSelected));
    }

    /**
     * Picks a date option, confirms it, and waits for the subject layout to show again.
     */
    private static void apply(PerformanceActivity performance, int dates) {
        TestSupport.click(performance, dates);
        TestSupport.click(performance, R.id.continueButton);
        Screens.waitShown(performance, R.id.subjectPerformanceLayout);
    }

    private static String sorted(PerformanceActivity performance, int label) {
        // Opens the sort chooser, picks the option with that label, and returns the list's names
        // once the list shows.
        TestSupport.click(performance, R.id.sortAssignment);
        TestSupport.pick(performance.getString(label));
        Screens.waitShown(performance, R.id.examsList);
        return examNames(performance);
    }

    private static String examNames(PerformanceActivity performance) {
        // Names are read from the RecyclerView's attached rows in screen order.
        RecyclerView list = performance.findViewById(R.id.examsList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.examLabel)).getText().toString());
        }
        // List.toString gives the bracketed form the assertions compare.
        return names.toString();
    }
}
