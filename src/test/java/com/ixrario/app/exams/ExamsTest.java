/*
 * Drives practice exams end to end under Robolectric: building customised, NCBE and retaker exams
 * in ExamsActivity, answering them in ExamQuestionActivity and reading ExamReportActivity. Each
 * test checks the local Exam and answer records against what the backend holds. Most tests start
 * with openExams, which signs in, keeps the granted session in a field and opens the exams from a
 * dashboard. The NCBE test then edits that session and calls reopenExams to see the change.
 * correct and wrong derive answers from the stored question, so a test works whichever questions
 * the exam drew.
 */
package com.ixrario.app.exams;

import static com.ixrario.app.TestSupport.EMAIL;
import static com.ixrario.app.TestSupport.click;
import static com.ixrario.app.TestSupport.clickDialogButton;
import static com.ixrario.app.TestSupport.next;
import static com.ixrario.app.TestSupport.waitFor;
import static com.ixrario.app.exams.ExamScreens.shows;
import static com.ixrario.app.exams.ExamScreens.tap;
import static com.ixrario.app.exams.ExamScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.receivers.NetworkSyncManager;
import com.ixrario.app.exams.activities.ExamQuestionActivity;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.exams.activities.ExamsActivity;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.exams.model.CustomExamFilter;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.StandIns;

/** Practice exams: choose, take, submit and read the report, and the rules these rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /**
     * The session from grantSession; tests add properties to it before reopening the exams.
     */
    private JsonObject session;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // A tall screen, so a question's four answers and its buttons are all laid out.
        RuntimeEnvironment.setQualifiers("+w411dp-h2000dp");
    }

    @Test
    public void customisedExamIsTakenSubmittedAndReported() throws Exception {
        MainActivity main = TestSupport.signIn(EMAIL);
        waitFor("the dashboard", () -> ((TextView) main.findViewById(R.id.hello_label)).getText().length() > 0);
        // Before a session is granted, the exams button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.pe_button).getVisibility());

        TestSupport.grantSession(EMAIL);
        ExamsActivity exams = reopenExams();
        tap(exams, "Constitutional Law");
        tap(exams, "Judicial Review");
        tap(exams, "Free Speech");
        ((EditText) exams.findViewById(R.id.questionNumberText)).setText("3");
        ((EditText) exams.findViewById(R.id.examNameText)).setText("Midterm");
        // A topic, a count and a name are all set, so the continue button is enabled.
        assertTrue(exams.findViewById(R.id.continueButton).isEnabled());
        click(exams, R.id.continueButton);
        // The second Continue is on the instructions shown after the form.
        tap(exams, R.id.continue_button, "Continue");

        ExamQuestionActivity take = next(ExamQuestionActivity.class);
        String examId = take.getIntent().getStringExtra("examId");
        assertEquals("Midterm", UserExamsHelper.getInstance().getDataById(examId).getExamName());
        List<Long> numbers = UserExamsHelper.getInstance().getExamQuestionNumbers(examId);
        assertEquals(3, numbers.size());
        tap(take, R.id.answer_variant, correct(numbers.get(0)));
        tap(take, "Next");
        // Moving on with Next sends the first answer, which shows as one answer on the backend.
        waitFor("the first sync", () -> StandIns.backend().list(EMAIL, "answers").size() == 1);
        tap(take, R.id.answer_variant, wrong(numbers.get(1)));
        // The third question is reached through the button labelled 3 rather than through Next.
        tap(take, R.id.button3, "3");
        tap(take, R.id.answer_variant, correct(numbers.get(2)));
        tap(take, "Finish exam");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        waitFor("the exam to close", take::isFinishing);
        ExamReportActivity report = next(ExamReportActivity.class);
        // Two of three correct shows as 66 % and 66%, so 2/3 = 66.6 is cut to 66 rather than
        // rounded.
        waitShows(report, " 66 %");
        assertTrue(shows(report, "(2 of 3) - 66%"));
        tap(report, "Constitutional Law");
        // The expected line depends on which question came second: if it is question 2, the line
        // reads 0 of 1, otherwise 1 of 1.
        waitShows(report, numbers.get(1) == 2L ? "(0 of 1) -  0%" : "(1 of 1) - 100%");
        assertTrue(shows(report, "2 questions") && shows(report, "1 questions"));
        tap(report, R.id.button, "2");
        // The review of question 2 shows the wrong and the correct answer, both computed from the
        // stored question.
        waitShows(report, "Incorrect. You answered " + wrong(numbers.get(1))
                + "; the correct answer is " + correct(numbers.get(1)) + ".");
        // Back returns to the report's list inside the same activity, where question 1 is then
        // opened.
        report.onBackPressed();
        tap(report, R.id.button, "1");
        click(report, R.id.common_li_flag);
        click(report, R.id.common_li_report);
        ExamScreens.waitDialog("Feedback for Question #" + numbers.get(0));
        // OK on the feedback dialog starts a mail Intent whose subject is the encoded dialog
        // title.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith(
                "mailto:questions@feedback.example?subject=" + Uri.encode("Feedback for Question #" + numbers.get(0))));
        click(report, R.id.next);
        waitShows(report, "Question 3");

        Exam done = UserExamsHelper.getInstance().getDataById(examId);
        // Finished online, the exam is completed and has no sync pending.
        assertTrue(done.getCompleted() && !done.getSyncNeeded());
        assertEquals(2, (int) done.getCorrectTotal());
        // The backend copy has the same id, is completed and has correctTotal 2.
        JsonObject stored = StandIns.backend().list(EMAIL, "exams").get(0);
        assertEquals(done.getId().longValue(), stored.get("id").getAsLong());
        assertTrue(stored.get("completed").getAsBoolean());
        assertEquals(2, stored.get("correctTotal").getAsInt());
        // The flag goes to the backend separately from the answers, so it is waited for.
        waitFor("the flag on the server", () -> StandIns.backend().list(EMAIL, "answers").stream()
                .anyMatch(a -> a.get("questionNumber").getAsLong() == numbers.get(0) && a.get("flagged").getAsBoolean()));
        assertEquals(3, AnswerHelper.getInstance().fetchExamAnswers(done).size());
        // The three answers are stored locally and on the backend, where the testID field ties
        // them to this exam.
        assertEquals(3, StandIns.backend().list(EMAIL, "answers").stream()
                .filter(a -> a.get("testID").getAsLong() == done.getId()).count());
    }

    @Test
    public void unflagAfterLeavingTheReportOnceReachesTheServer() throws Exception {
        // A one-question exam: its only question is answered A and the exam is finished.
        ExamQuestionActivity take = startCustomised(openExams(), "Real Property", "Easements", "1", "Flags");
        long question = UserExamsHelper.getInstance().getExamQuestionNumbers(take.getIntent().getStringExtra("examId")).get(0);
        tap(take, R.id.answer_variant, "A");
        tap(take, "Finish exam");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor("the exam to close", take::isFinishing);
        Intent[] started = new Intent[1];
        // The report start is taken from the queue and checked by class name, since other starts
        // may be queued ahead of it.
        waitFor("the report", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && ExamReportActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // Waits for the local answer to carry an id before the report is built from the saved
        // Intent.
        waitFor("the synced answer", () -> AnswerHelper.getInstance().getDataFromDataBase().stream()
                .anyMatch(a -> a.getQuestionNumber() == question && a.getId() != null));
        ActivityController<ExamReportActivity> report = Robolectric.buildActivity(ExamReportActivity.class, started[0]).setup();
        tap(report.get(), R.id.button, "1");

        click(report.get(), R.id.common_li_flag);
        // The report is paused and resumed between the flag and the unflag.
        report.pause().resume();
        waitFor("the flag on the server", () -> flaggedOnServer(question));
        // the reply to the flag is stored before the user unflags
        TestSupport.settle();
        click(report.get(), R.id.common_li_flag);
        // After the unflag comes only a pause, and the wait shows the unflag still reaches the
        // backend.
        report.pause();
        waitFor("the unflag on the server", () -> !flaggedOnServer(question));
    }

    @Test
    public void customisedFormChecksItsFieldsAndCutsTheExamToWhatMatches() throws Exception {
        ExamsActivity exams = openExams();
        TextView go = exams.findViewById(R.id.continueButton);
        assertFalse(go.isEnabled());
        // The button text names the first thing missing, in order: a subtopic, then the count,
        // then the name.
        assertEquals("Select at least one subtopic", go.getText().toString());
        tap(exams, "Constitutional Law");
        tap(exams, "Judicial Review");
        assertEquals("Enter number of questions", go.getText().toString());
        ((EditText) exams.findViewById(R.id.questionNumberText)).setText("0");
        // A count of 0 passes this check, so the text moves on to the name.
        assertEquals("Name your exam", go.getText().toString());
        ((EditText) exams.findViewById(R.id.examNameText)).setText("  ");
        // A name of only spaces still leaves the button disabled.
        assertFalse(go.isEnabled());
        ((EditText) exams.findViewById(R.id.examNameText)).setText("Nothing");
        assertTrue(go.isEnabled());

        // A zero count finds no question: the data-missing alert leads back to the dashboard.
        click(exams, R.id.continueButton);
        ExamScreens.waitDialog("Data missing");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        next(MainActivity.class);
        // When nothing matches, no exam is saved.
        assertTrue(UserExamsHelper.getInstance().getDataFromDataBase().isEmpty());

        // Judicial Review has two questions, one of them an OPE question: excluded, one is left.
        ExamsActivity again = Robolectric.buildActivity(ExamsActivity.class).setup().get();
        tap(again, "Constitutional Law");
        tap(again, "Judicial Review");
        // Turns on the OPE exclusion before asking for 500 questions.
        click(again, R.id.excludeOpeRow);
        ((EditText) again.findViewById(R.id.questionNumberText)).setText("500");
        ((EditText) again.findViewById(R.id.examNameText)).setText("Short");
        click(again, R.id.continueButton);
        ExamScreens.waitDialog("Fewer questions matched your selection, so the exam was shortened.");
        Exam exam = UserExamsHelper.getInstance().getDataFromDataBase().get(0);
        // Of the 500 asked for, only question 1 is left, and the stored total is cut to 1.
        assertEquals("1", exam.getQuestions());
        assertEquals(1, (int) exam.getQuestionTotal());
    }

    @Test
    public void customisedExamSpreadsItsCountOverTheSubjectsAndFillsUp() throws Exception {
        openExams();
        // Judicial Review (subject 1) has questions 1 and 15, Homicide (subject 3) has 5, 6 and 17.
        List<Long> four = generate(4, 101L, 301L);
        // Four asked from five: both Judicial Review questions are in, plus two of the three
        // Homicide ones.
        assertTrue(four.size() == 4 && four.containsAll(Arrays.asList(1L, 15L)));
        // Five asked and five available, so the exam holds all of them.
        assertEquals(Arrays.asList(1L, 5L, 6L, 15L, 17L), generate(5, 101L, 301L));
    }

    @Test
    public void ncbeAndRetakerExamsFollowTheSession() throws Exception {
        ExamsActivity exams = openExams();
        // With the session as granted, NCBE is offered and Retaker is not.
        assertTrue(shows(exams, "NCBE") && !shows(exams, "Retaker"));
        tap(exams, "NCBE");
        tap(exams, "NCBE OPE 1");
        tap(exams, R.id.continue_button, "Continue");
        ExamQuestionActivity take = next(ExamQuestionActivity.class);
        Exam ncbe = UserExamsHelper.getInstance().getDataById(take.getIntent().getStringExtra("examId"));
        // The NCBE exam stores its question numbers joined by '*', together with the type id and
        // year the test expects.
        assertEquals("13*14", ncbe.getQuestions());
        assertEquals(1L, (long) ncbe.getQuestionTypeId());
        assertEquals(2019, (int) ncbe.getExamYear());

        // The change to the shared session shows once reopenExams builds a new dashboard.
        session.addProperty("retaker", true);
        ExamsActivity retaker = reopenExams();
        assertTrue(shows(retaker, "Retaker") && shows(retaker, "NCBE"));
        tap(retaker, "Retaker");
        tap(retaker, "Retaker Exam 1");
        tap(retaker, R.id.continue_button, "Continue");
        take = next(ExamQuestionActivity.class);
        assertEquals("17*18", UserExamsHelper.getInstance().getDataById(take.getIntent().getStringExtra("examId")).getQuestions());

        session.addProperty("retaker", false);
        // With isBabyBarStudent set to 1, only the customised exam is offered.
        session.addProperty("isBabyBarStudent", 1);
        ExamsActivity baby = reopenExams();
        assertTrue(shows(baby, "Customized") && !shows(baby, "NCBE") && !shows(baby, "Retaker"));
    }

    @Test
    public void pausedExamIsContinuedOrDeletedFromIncomplete() throws Exception {
        ExamsActivity exams = openExams();
        click(exams, R.id.selectAllRow);
        ((EditText) exams.findViewById(R.id.questionNumberText)).setText("8");
        ((EditText) exams.findViewById(R.id.examNameText)).setText("Later");
        click(exams, R.id.continueButton);
        tap(exams, R.id.continue_button, "Continue");
        ExamQuestionActivity take = next(ExamQuestionActivity.class);
        String examId = take.getIntent().getStringExtra("examId");
        List<Long> numbers = UserExamsHelper.getInstance().getExamQuestionNumbers(examId);
        // Grading: a correct answer changed to a wrong one no longer counts.
        tap(take, R.id.answer_variant, correct(numbers.get(0)));
        tap(take, "Next");
        tap(take, "Previous");
        tap(take, R.id.answer_variant, wrong(numbers.get(0)));
        // More than six questions: the last one is reached through the question grid.
        click(take, R.id.imageButton);
        // The grid opens as a popup, and question 8 is picked from its content view by its number
        // label.
        PopupWindow grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExamScreens.find(grid.getContentView(), R.id.questionNumber, "8").performClick();
        waitShows(take, "Question 8");
        tap(take, "Pause");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(take.isFinishing());
        // lastQ on the backend is 8, the question shown when the exam was paused.
        waitFor("the pause on the server", () -> StandIns.backend().list(EMAIL, "exams").size() == 1
                && StandIns.backend().list(EMAIL, "exams").get(0).get("lastQ").getAsInt() == 8);
        Exam paused = UserExamsHelper.getInstance().getDataById(examId);
        assertFalse(paused.getCompleted());
        // correctTotal is 0 because the only answered question now holds the wrong answer.
        assertEquals(0, (int) paused.getCorrectTotal());
        assertEquals(wrong(numbers.get(0)), AnswerHelper.getInstance().getAnswerOnExamQuestion(paused, numbers.get(0)).getAnswer1());

        ExamsActivity list = reopenExams();
        tap(list, "Incomplete");
        tap(list, R.id.examLabel, "Later");
        tap(list, R.id.continue_button, "Continue");
        ExamQuestionActivity resumed = next(ExamQuestionActivity.class);
        // Resuming from Incomplete reopens the exam at question 8, where it was paused.
        waitShows(resumed, "Question 8");
        tap(resumed, "Pause");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // synced compares modifiedDate, so it shows the second pause reached the backend, not only
        // the first.
        waitFor("the second pause on the server", () -> synced(examId));

        // Deleting asks first; only OK removes the exam here and on the server.
        ExamsActivity delete = reopenExams();
        tap(delete, "Incomplete");
        waitShows(delete, "Later");
        click(delete, R.id.delete);
        // Cancel keeps the exam.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, UserExamsHelper.getInstance().getDataFromDataBase().size());
        click(delete, R.id.delete);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // OK removes the exam and its answers locally, and the backend's exam and answer lists
        // both end up empty.
        waitShows(delete, delete.getString(R.string.you_have_not_incomplete_any_exams));
        assertNull(UserExamsHelper.getInstance().getDataById(examId));
        assertTrue(AnswerHelper.getInstance().fetchExamAnswers(paused).isEmpty());
        waitFor("the deletion on the server", () -> StandIns.backend().list(EMAIL, "exams").isEmpty()
                && StandIns.backend().list(EMAIL, "answers").isEmpty());
    }

    @Test
    public void finishingHandlesOfflineAndANewerServerCopy() throws Exception {
        ExamsActivity exams = openExams();
        ExamQuestionActivity take = startCustomised(exams, "Civil Procedure", "Jurisdiction", "1", "Solo");
        String examId = take.getIntent().getStringExtra("examId");

        // The settings dialog turns the timer off, for this exam and in the user's options.
        click(take, R.id.settingsQuestion);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.displayTimerSwitch).performClick();
        settings.findViewById(R.id.question_settings_close_button).performClick();
        TestSupport.settle();
        // The timer view is hidden at once, and the wait below sees showTimer turned off in the
        // backend's user options.
        assertEquals(View.GONE, take.findViewById(R.id.timer).getVisibility());
        waitFor("the option on the server", () -> !StandIns.backend().user(EMAIL)
                .getAsJsonObject("userOption").get("showTimer").getAsBoolean());

        // The answer is the correct one for question 12, the question this one-question exam
        // holds.
        tap(take, R.id.answer_variant, correct(12L));
        TestSupport.setOnline(false);
        tap(take, "Finish exam");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Finishing offline shows the online-required alert, yet the exam is stored as completed
        // with a sync pending and the timer off, and nothing reaches the backend.
        ExamScreens.waitDialog("You need to be Online to complete this action");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Exam local = UserExamsHelper.getInstance().getDataById(examId);
        assertTrue(local.getCompleted() && local.getSyncNeeded());
        assertFalse(local.getShowtimer());
        assertTrue(StandIns.backend().list(EMAIL, "exams").isEmpty());

        TestSupport.setOnline(true);
        // A manual sync after going online sends the pending exam and its single answer.
        NetworkSyncManager.getInstance().syncChanges();
        waitFor("the exam on the server", () -> StandIns.backend().list(EMAIL, "exams").size() == 1
                && StandIns.backend().list(EMAIL, "exams").get(0).get("completed").getAsBoolean());
        waitFor("the exam marked as sent", () -> !UserExamsHelper.getInstance().getDataById(examId).getSyncNeeded());
        assertEquals(1, StandIns.backend().list(EMAIL, "answers").size());

        // The server's copy of the next exam is changed later elsewhere: the finished exam is
        // reported, and no longer sent.
        ExamQuestionActivity other = startCustomised(reopenExams(), "Real Property", "Easements", "1", "Other");
        String otherId = other.getIntent().getStringExtra("examId");
        tap(other, R.id.answer_variant, "A");
        tap(other, "Finish exam");
        // Waits for the answer to be synced before the backend copy is altered.
        waitFor("the answer on the server", () -> synced(otherId));
        JsonObject stored = StandIns.backend().list(EMAIL, "exams").get(1);
        // The backend's modifiedDate is set a day ahead, so it is newer than the local copy.
        stored.addProperty("modifiedDate", TestSupport.iso(new Date(System.currentTimeMillis() + TestSupport.DAY)));
        // The finish dialog is confirmed only now, after the backend copy changed.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor("the exam to close", other::isFinishing);
        next(ExamReportActivity.class);
        Exam kept = UserExamsHelper.getInstance().getDataById(otherId);
        // Locally the exam is completed with no sync pending, while the backend copy keeps
        // completed false.
        assertTrue(kept.getCompleted() && !kept.getSyncNeeded());
        assertFalse(stored.get("completed").getAsBoolean());
    }

    /** True when the server holds the exam as last changed here and the app has stored its reply. */
    private static boolean flaggedOnServer(long question) {
        // Scans every answer the backend holds for the account and matches on the question number
        // and the flagged field.
        return StandIns.backend().list(EMAIL, "answers").stream()
                .anyMatch(a -> a.get("questionNumber").getAsLong() == question && a.get("flagged").getAsBoolean());
    }

    /**
     * True when the exam has a backend id and the backend's exam with that id carries the local
     * modifiedDate, formatted by TestSupport.iso. The exam must still be stored locally, or the
     * lookup's null result makes this throw.
     */
    private static boolean synced(String examId) {
        Exam exam = UserExamsHelper.getInstance().getDataById(examId);
        return exam.getId() != null && StandIns.backend().list(EMAIL, "exams").stream()
                .anyMatch(e -> e.get("id").getAsLong() == exam.getId()
                        && e.get("modifiedDate").getAsString().equals(TestSupport.iso(exam.modifiedDate)));
    }

    /** Signs in, grants a session, and opens the exams from the dashboard once the questions are in. */
    private ExamsActivity openExams() throws Exception {
        TestSupport.signIn(EMAIL);
        // The session is kept in the field so a test can change it later.
        session = TestSupport.grantSession(EMAIL);
        return reopenExams();
    }

    /** A new dashboard (the user is read again) and the exams opened from it. */
    private static ExamsActivity reopenExams() {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the exams entry", () -> dashboard.findViewById(R.id.pe_button).getVisibility() == View.VISIBLE);
        // Waits for the exams entry and for all 20 questions before tapping.
        waitFor("the questions", () -> QuestionHelper.getInstance().getDataFromDataBase().size() == 20);
        click(dashboard, R.id.pe_button);
        ExamsActivity exams = next(ExamsActivity.class);
        // Returns only once the Incomplete label is on screen.
        waitShows(exams, "Incomplete");
        return exams;
    }

    /** Builds a customised exam of one topic through the form and its instructions. */
    private static ExamQuestionActivity startCustomised(ExamsActivity exams, String subject, String topic,
                                                        String count, String name) {
        tap(exams, subject);
        tap(exams, topic);
        ((EditText) exams.findViewById(R.id.questionNumberText)).setText(count);
        ((EditText) exams.findViewById(R.id.examNameText)).setText(name);
        click(exams, R.id.continueButton);
        tap(exams, R.id.continue_button, "Continue");
        return next(ExamQuestionActivity.class);
    }

    /** Generates a customised exam of the topics and gives its question numbers in ascending order. */
    private static List<Long> generate(int count, Long... topicIds) {
        // Calls generateCustomExam directly, without the form: topics are fetched by id, the count
        // is set, and the exam id is taken from the emitted info. The numbers are sorted so whole
        // lists can be compared.
        CustomExamFilter filter = new CustomExamFilter();
        for (Long topicId : topicIds) filter.topics.add(LegalTopicHelper.getInstance().getDataById(topicId));
        filter.numberOfQuestion = count;
        String[] examId = new String[1];
        UserExamsHelper.getInstance().generateCustomExam(filter).subscribe(info -> examId[0] = info.getExamId());
        waitFor("the exam", () -> examId[0] != null);
        List<Long> numbers = UserExamsHelper.getInstance().getExamQuestionNumbers(examId[0]);
        Collections.sort(numbers);
        return numbers;
    }

    private static String correct(long questionNumber) {
        return QuestionHelper.getInstance().getQuestionByNumber(questionNumber).getCorrectAnswer();
    }

    private static String wrong(long questionNumber) {
        // Any answer other than the correct one is wrong: B when the correct answer is A,
        // otherwise A.
        return correct(questionNumber).equals("A") ? "B" : "A";
    }
}
