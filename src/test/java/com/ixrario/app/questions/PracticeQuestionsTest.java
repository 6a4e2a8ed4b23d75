/*
 * Robolectric tests that drive practice questions end to end on one account, from the dashboard
 * button through the set-up list, the instructions, the question and answer screens and their
 * dialogs. Each test checks both the local database and the backend reached through StandIns. The
 * private helpers run in sequence: startQuestions calls openSetUp, passes the instructions and
 * waits in questionList. shownQuestion finds the shown question in the local database by the
 * number in its title, and answerScreen waits through the answer screen's loading before reading
 * its texts. Loading is asynchronous, so the steps poll with TestSupport.waitFor instead of
 * asserting at once.
 */
package com.ixrario.app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.AnswerDao;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.models.ButtonModel;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.activities.PastQuestionsActivity;
import com.ixrario.app.performance.models.PastQuestions;
import com.ixrario.app.questions.activities.PracticeQuestionsActivity;
import com.ixrario.app.questions.activities.QuestionActivity;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.adapter.TableCellViewHolder;
import com.ixrario.app.questions.helpers.PQGeneration.QuestionGenerator;
import com.ixrario.app.questions.helpers.QuestionHelper;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import standin.StandIns;

/** Practice questions: the set-up, the question and answer screens and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PracticeQuestionsTest {
    /**
     * Every sign-in and backend lookup uses this single account, so lists such as "answers" are
     * this user's alone.
     */
    private static final String EMAIL = TestSupport.EMAIL;

    @Before
    public void setUp() {
        // The answer-count checks below expect exactly one posted answer, so they depend on each
        // test starting from the state TestSupport.setUp() leaves.
        TestSupport.setUp();
    }

    @Test
    public void unpaidUserHasNoEntryThenPracticesAChosenSubject() throws Exception {
        MainActivity unpaid = TestSupport.signIn(EMAIL);
        // The greeting is awaited first so that the GONE check below reads the loaded user rather
        // than a dashboard that is still loading.
        TestSupport.waitFor("the greeting", () -> ((TextView) unpaid.findViewById(R.id.hello_label)).getText().length() > 0);
        assertEquals(View.GONE, unpaid.findViewById(R.id.pq_button).getVisibility());

        TestSupport.grantSession(EMAIL);
        // Clears Robolectric's queue of started-activity intents, so those recorded during the
        // unpaid sign-in are gone before the reopened dashboard starts the set-up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RecyclerView filter = openSetUp(TestSupport.reopen());
        // Deselecting all and then picking Torts leaves it as the one chosen subject, which is
        // what the backend options and the local user are checked for below.
        Rows.click(filter, "Deselect all");
        Rows.click(filter, "Torts");
        Rows.click(filter, "Continue");

        PracticeQuestionsActivity setUp = (PracticeQuestionsActivity) filter.getContext();
        TestSupport.waitFor("the instructions", () -> setUp.findViewById(R.id.instruction) != null);
        assertTrue(((TextView) setUp.findViewById(R.id.instruction)).getText().toString().contains("Tap an answer to pick it"));
        JsonObject options = StandIns.backend().user(EMAIL).getAsJsonObject("userOption");
        assertTrue(options.get("torts").getAsBoolean());
        assertFalse(options.get("contracts").getAsBoolean());
        assertFalse(UserHelper.getInstance().getCurrentUser().getSubjectContracts());
        TestSupport.click(setUp, R.id.continue_button);

        QuestionActivity questions = TestSupport.next(QuestionActivity.class);
        RecyclerView question = questionList(questions);
        Question shown = shownQuestion(question);
        // With Torts alone chosen, the generated question is expected to have legal subject 6.
        assertEquals(6L, (long) shown.getLegalSubject());
        // Answer options are tapped by their letter, so the correct answer's letter picks it.
        Rows.click(question, shown.getCorrectAnswer());
        Rows.click(question, "Answer");

        List<String> answerScreen = answerScreen(questions);
        assertTrue(answerScreen.contains("Correct! You answered " + shown.getCorrectAnswer() + "."));
        // the statistics come from the backend stand-in, which now holds this answer too
        assertEquals("100.0%", answerScreen.get(answerScreen.indexOf("Your Average") + 1));
        // The answer is posted asynchronously, so the backend list is polled until it holds one
        // entry.
        TestSupport.waitFor("the posted answer", () -> StandIns.backend().list(EMAIL, "answers").size() == 1);
        JsonObject posted = StandIns.backend().list(EMAIL, "answers").get(0);
        assertEquals((long) shown.getQuestionNumber(), posted.get("questionNumber").getAsLong());
        assertEquals(shown.getCorrectAnswer(), posted.get("answer1").getAsString());
        assertEquals(1, posted.get("correct").getAsInt());
        // The local answer is found by the syncId that was posted, and it must carry the id the
        // backend assigned, so both sides refer to the same record.
        Answer stored = answers().load(posted.get("syncId").getAsString());
        assertEquals(posted.get("id").getAsLong(), (long) stored.getId());
        assertEquals(1L, (long) stored.getCorrect());
    }

    @Test
    public void setUpRefusesBadCountsAndNoSubjectAndSkipsInstructionsWhenOff() throws Exception {
        TestSupport.grantSession(EMAIL);
        RecyclerView filter = openSetUp(TestSupport.signIn(EMAIL));
        Rows.click(filter, "Deselect all");
        EditText count = Rows.first(filter, EditText.class);
        // Each bad count must show the count message and not the subject message, although no
        // subject is chosen, so the count is checked first. The eleven-digit value is beyond the
        // int range and still yields the over-100 message rather than an error.
        for (String[] bad : new String[][]{{"150", "Number of questions cannot be more than 100"}, {"0", "Number of questions must be at least 1"},
                {"99999999999", "Number of questions cannot be more than 100"}}) {
            count.setText(bad[0]);
            Rows.click(filter, "Continue");
            assertTrue(Rows.texts(filter).contains(bad[1]));
            assertFalse(Rows.texts(filter).contains("Please select at least one subject"));
        }
        // An empty count passes the count check, so the missing subject is reported next.
        count.setText("");
        Rows.click(filter, "Continue");
        assertTrue(Rows.texts(filter).contains("Please select at least one subject"));
        // Torts is still true on the backend, so a refused Continue leaves the stored options
        // unchanged.
        assertTrue(StandIns.backend().user(EMAIL).getAsJsonObject("userOption").get("torts").getAsBoolean());

        Rows.click(filter, "Contracts");
        // Turning instructions off means Continue leads straight to the question screen, with no
        // instructions step to pass.
        Rows.click(filter, "Show instructions");
        Rows.click(filter, "Continue");
        QuestionActivity questions = TestSupport.next(QuestionActivity.class);
        // With Contracts chosen instead, the generated question is expected to have legal subject
        // 2.
        assertEquals(2L, (long) shownQuestion(questionList(questions)).getLegalSubject());
        JsonObject options = StandIns.backend().user(EMAIL).getAsJsonObject("userOption");
        assertFalse(options.get("showPQInstructions").getAsBoolean());
        assertFalse(options.get("torts").getAsBoolean());
        assertTrue(options.get("contracts").getAsBoolean());
    }

    @Test
    public void wrongAnswerIsPostedAndTheLimitDialogGoesOnOrReviewsTheSession() throws Exception {
        // A count of "1" sets a limit of one question, which makes the answer screen offer Submit.
        QuestionActivity questions = startQuestions("1");
        RecyclerView question = questionList(questions);
        Question first = shownQuestion(question);
        // The wrong choice is "B" when the correct answer is "A", and "A" otherwise.
        String wrong = first.getCorrectAnswer().equals("A") ? "B" : "A";
        Rows.click(question, wrong);
        // A second tap on the same option takes the pick back, so Answer is disabled. The third
        // tap picks it again before answering.
        Rows.click(question, wrong);
        assertFalse(Rows.withText(question, "Answer").isEnabled());
        Rows.click(question, wrong);
        Rows.click(question, "Answer");

        List<String> answerScreen = answerScreen(questions);
        // The incorrect message names both the chosen letter and the correct one.
        assertTrue(answerScreen.contains("Incorrect. You answered " + wrong + "; the correct answer is " + first.getCorrectAnswer() + "."));
        TestSupport.waitFor("the posted answer", () -> StandIns.backend().list(EMAIL, "answers").size() == 1);
        assertEquals(0, StandIns.backend().list(EMAIL, "answers").get(0).get("correct").getAsInt());
        assertEquals(wrong, StandIns.backend().list(EMAIL, "answers").get(0).get("answer1").getAsString());

        // the limit is reached: the answer screen offers Submit instead of the next question
        Rows.click(answerList(questions), "Submit");
        // The dialog Submit opened is the most recent one, and its title counts the answered
        // questions.
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("You have answered 1 questions.", ((TextView) limit.findViewById(R.id.title)).getText().toString());
        // Going on past the limit closes the dialog, hides the answer fragment's container and
        // brings back the question list with its Pass button.
        limit.findViewById(R.id.next_question_button).performClick();
        TestSupport.settle();
        assertFalse(limit.isShowing());
        assertEquals(View.GONE, questions.findViewById(R.id.fragmentContainer).getVisibility());
        assertTrue(Rows.texts(question).contains("Pass"));

        Rows.click(question, "Stop");
        // Review carries the session to PastQuestionsActivity as JSON in the "pastQuestions"
        // extra. It is parsed back here to check the one incorrect question.
        ShadowDialog.getLatestDialog().findViewById(R.id.review_button).performClick();
        PastQuestionsActivity review = TestSupport.next(PastQuestionsActivity.class);
        PastQuestions past = JsonUtils.getGson().fromJson(review.getIntent().getStringExtra("pastQuestions"), PastQuestions.class);
        assertEquals(1, past.getReportCount());
        assertEquals(first.getQuestionNumber(), past.questionsIncorrectAnswered.get(0).questionNumber);
    }

    @Test
    public void flagIsSentOnLeavingAndReportMailsTheQuestion() throws Exception {
        // An empty count gives a session whose answer screen offers Flag, Report and Stop in place
        // of Submit.
        QuestionActivity questions = startQuestions("");
        RecyclerView question = questionList(questions);
        Question shown = shownQuestion(question);
        Rows.click(question, shown.getCorrectAnswer());
        Rows.click(question, "Answer");
        answerScreen(questions);
        TestSupport.waitFor("the posted answer", () -> StandIns.backend().list(EMAIL, "answers").size() == 1);

        Rows.click(answerList(questions), "Flag question");
        String syncId = StandIns.backend().list(EMAIL, "answers").get(0).get("syncId").getAsString();
        // Flagging marks the local answer at once, while the backend copy stays unflagged until
        // the screen is left.
        assertTrue(answers().load(syncId).getFlagged());
        assertFalse(StandIns.backend().list(EMAIL, "answers").get(0).get("flagged").getAsBoolean());

        // The queue is cleared so that the next started intent read below is the mail intent
        // alone.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Rows.click(answerList(questions), "Report question");
        assertEquals("Feedback for Question #" + shown.getQuestionNumber(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.delete_label)).getText().toString());
        TestSupport.clickDialogButton(Dialog.BUTTON_POSITIVE);
        // Confirming the report dialog starts a mail intent whose subject names the question
        // number and whose text holds the question with its HTML removed.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Feedback for Question #" + shown.getQuestionNumber(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(plain(shown.getQuestion1())));

        Rows.click(answerList(questions), "Stop");
        // Stop sends the pending flag, so the backend copy becomes flagged before the stop dialog
        // is answered.
        TestSupport.waitFor("the flag on the backend", () ->
                StandIns.backend().list(EMAIL, "answers").get(0).get("flagged").getAsBoolean());
        ShadowDialog.getLatestDialog().findViewById(R.id.stop_now_button).performClick();
        // Stopping now returns to the dashboard.
        TestSupport.next(MainActivity.class);
    }

    @Test
    public void settingsDialogStoresAndSyncsHighlightTimerAndFontSize() throws Exception {
        QuestionActivity questions = startQuestions("");
        assertEquals(View.VISIBLE, questions.findViewById(R.id.questionToolbar).getVisibility());
        TextView body = questionBody(questions);
        // The first five characters are selected and the body's own floating action-mode callback
        // runs its highlight item, which should leave one background-colour span over them.
        Selection.setSelection((Spannable) body.getText(), 0, 5);
        ActionMode mode = body.startActionMode(body.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING);
        mode.getMenu().performIdentifierAction(R.id.highlight, 0);
        // The body is looked up again before its spans are read, so the check reads the text the
        // list currently shows.
        BackgroundColorSpan[] spans = ((Spanned) questionBody(questions).getText()).getSpans(0, 5, BackgroundColorSpan.class);
        assertEquals(1, spans.length);

        TestSupport.click(questions, R.id.settingsQuestion);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SwitchCompat) settings.findViewById(R.id.enableHighlighterSwitch)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.displayTimerSwitch)).setChecked(false);
        SeekBar font = settings.findViewById(R.id.seekBar);
        font.setProgress(font.getProgress() + 25);
        // setProgress from code does not call onStopTrackingTouch, so the listener is called
        // directly to make the dialog store the new size. The test expects a multiplier of 1.25
        // after 25 more steps.
        shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
        settings.findViewById(R.id.question_settings_close_button).performClick();

        // The options reach the backend asynchronously, so the highlighter flag is polled before
        // the timer flag is checked.
        TestSupport.waitFor("the synced options", () ->
                !StandIns.backend().user(EMAIL).getAsJsonObject("userOption").get("isHighlighterEnabled").getAsBoolean());
        assertFalse(StandIns.backend().user(EMAIL).getAsJsonObject("userOption").get("showTimer").getAsBoolean());
        assertFalse(UserHelper.getInstance().getCurrentUser().getQuizShowTimer());
        assertEquals(View.GONE, questions.findViewById(R.id.questionToolbar).getVisibility());
        assertEquals(1.25f, SharedPrefsHelper.getInstance().getFontMultiplier(), 0.001f);
        // With highlighting off, the body has no selection callback left, so no highlight menu can
        // open.
        assertNull(questionBody(questions).getCustomSelectionActionModeCallback());
    }

    @Test
    public void totalQuestionsDialogWorksForAUserWithoutAnswers() throws Exception {
        // "specific dates" as the default range, but no dates chosen: the local performance is empty
        StandIns.backend().user(EMAIL).getAsJsonObject("userOption").addProperty("defaultDatesId", "2");
        QuestionActivity questions = startQuestions("");
        // The dialog opens after its counts load, so the test waits for the total field before
        // reading. For an account with no answers all three counts read "0".
        TestSupport.click(questions, R.id.totalQuestionNumber);
        TestSupport.waitFor("the total questions dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.total_count) != null);
        Dialog total = ShadowDialog.getLatestDialog();
        assertEquals("0", ((TextView) total.findViewById(R.id.this_login_count)).getText().toString());
        assertEquals("0", ((TextView) total.findViewById(R.id.today_count)).getText().toString());
        assertEquals("0", ((TextView) total.findViewById(R.id.total_count)).getText().toString());
    }

    @Test
    public void totalQuestionsDialogClosesAfterTheScreenIsRecreated() throws Exception {
        QuestionActivity questions = startQuestions("");
        TestSupport.click(questions, R.id.totalQuestionNumber);
        TestSupport.waitFor("the total questions dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.total_count) != null);
        Dialog before = ShadowDialog.getLatestDialog();
        // Recreating the activity must bring up a new dialog instance, and that new instance must
        // still close from its own button.
        questions.recreate();
        TestSupport.settle();
        Dialog total = ShadowDialog.getLatestDialog();
        assertTrue(total != before && total.isShowing());
        total.findViewById(R.id.close_button).performClick();
        TestSupport.settle();
        assertFalse(total.isShowing());
    }

    /**
     * A row holder the list reuses for another cell (the question's two button rows, the set-up's
     * count field, an exam's answer options) shows that cell alone: its buttons, enabled state,
     * typed text and hidden option. Rebound to the same option, the option stays hidden.
     */
    @Test
    public void recycledRowsFollowOnlyTheirNewCell() {
        // A bare activity with the adapter and a list is enough to create and bind holders by
        // hand, without any question screen.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdaptiBaseAdapter adapter = new AdaptiBaseAdapter(activity, new CompositeSubscription());
        PublishSubject<String> answer = PublishSubject.create();
        ButtonModel submit = button(R.string.question_answer);
        // Submit is enabled only while the answer subject's last value is non-empty.
        submit.isEnabledObservable = answer.map(a -> !a.isEmpty());
        String[] counts = new String[2];
        // There are six cells: two button cells, two count fields that each write their own slot
        // of counts, and two answer options.
        adapter.setItems(Arrays.asList(TableCell.getButtonsCell(Arrays.asList(submit)),
                TableCell.getButtonsCell(Arrays.asList(button(R.string.question_stop), button(R.string.question_pass))),
                TableCell.getSimpleWithEditText("Stop after", "questions", "100", text -> counts[0] = text),
                TableCell.getSimpleWithEditText("Stop after", "questions", "100", text -> counts[1] = text),
                TableCell.getAnswerItemCell("Yes", "A", null, false),
                TableCell.getAnswerItemCell("No", "B", null, false)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));

        // The holder made for cell 0 is rebound to cell 1. The empty answer sent afterwards would
        // disable cell 0's button, so cancel staying enabled shows that the old subscription no
        // longer reaches this holder.
        TableCellViewHolder buttons = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(buttons, 0);
        adapter.onBindViewHolder(buttons, 1);
        TestSupport.settle();
        answer.onNext("");
        assertTrue(buttons.itemView.findViewById(R.id.cancel).isEnabled());
        assertEquals(View.VISIBLE, buttons.itemView.findViewById(R.id.ok).getVisibility());

        TableCellViewHolder field = adapter.onCreateViewHolder(list, adapter.getItemViewType(2));
        adapter.onBindViewHolder(field, 2);
        // After rebinding to the second field, typed text reaches only the second callback, so
        // counts[0] stays null.
        adapter.onBindViewHolder(field, 3);
        ((EditText) field.itemView.findViewById(R.id.common_li_text)).setText("12");
        assertNull(counts[0]);
        assertEquals("12", counts[1]);

        TableCellViewHolder option = adapter.onCreateViewHolder(list, adapter.getItemViewType(4));
        adapter.onBindViewHolder(option, 4);
        // Tapping the check icon hides this option. Binding the holder to the same option again
        // keeps it hidden, as its disabled text shows.
        option.itemView.findViewById(R.id.checkedIcon).performClick();
        adapter.onBindViewHolder(option, 4);
        assertFalse(option.itemView.findViewById(R.id.answer_text).isEnabled());
        // Binding the holder to the other option shows that option enabled, so the hidden state
        // does not carry over to a new cell.
        adapter.onBindViewHolder(option, 5);
        assertTrue(option.itemView.findViewById(R.id.answer_text).isEnabled());
    }

    /**
     * Builds a button model with a title and the secondary background, and no enabled observable.
     */
    private static ButtonModel button(int title) {
        ButtonModel model = new ButtonModel();
        model.titleResource = title;
        model.backgroundColor = R.color.button_secondary;
        return model;
    }

    @Test
    public void timerAsksAfterTenMinutesWhetherTheUserIsThere() throws Exception {
        // a session resumed at 600 s: the next tick passes the ten minutes
        QuestionActivity questions = startQuestions("", () -> Application.getInstance()
                .getSharedPreferences("timer", 0).edit().putLong("timerValue", 600).commit());
        TestSupport.waitFor("the timer alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Are you still there?", TestSupport.dialogMessage());
        // Answering the alert positively closes it and keeps the session open.
        TestSupport.clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertFalse(alert.isShowing());
        assertFalse(questions.isFinishing());
    }

    @Test
    public void generatorKeepsToTheChosenSubjectsLeastAnsweredFirstWithoutArchivedOrExcludedTypes() {
        DbHelper db = DbHelper.getInstance(Application.getInstance());
        // Six questions are stored: subject 6 holds 901 to 905, 903 is archived, and 911 belongs
        // to subject 2. Only 901, 902 and 905 have type lists.
        db.questionDao.insertInTx(question(901, 6, "(1)", false), question(902, 6, "(8),(2)", false), question(903, 6, null, true),
                question(904, 6, null, false), question(905, 6, "(5)", false), question(911, 2, null, false));
        // One answer is stored for 904, so 904 counts as answered once while 905 has never been
        // answered.
        db.answerDao.insert(new Answer(null, "seen", 1L, 904L, "A", 1000L, 601L, 1L, 6L, new Date(), null, null, false, false, null));
        PracticeQuestionsFilter filter = new PracticeQuestionsFilter();
        filter.subjectsToPractice.add(6L);

        // With both exclusions on, the test expects only 904 and 905. 903 is archived, 911 is
        // another subject, and the type lists of 901 and 902 keep them out.
        filter.setExcludeOPE(true);
        filter.setExcludeAID(true);
        QuestionGenerator generator = QuestionHelper.getInstance().makeQuestionGenerator(filter);
        List<Long> generated = new ArrayList<>();
        for (int i = 0; i < 4; i++) generated.add(generator.generateNextQuestion());
        // The expected order starts with 905, which has no answers, ahead of 904 with one, and
        // then alternates between them.
        assertEquals(List.of(905L, 904L, 905L, 904L), generated);

        filter.setExcludeOPE(false);
        filter.setExcludeAID(false);
        generator = QuestionHelper.getInstance().makeQuestionGenerator(filter);
        Set<Long> all = new HashSet<>();
        // Eight draws with no exclusions must reach all four non-archived subject-6 questions, and
        // never 903 or 911.
        for (int i = 0; i < 8; i++) all.add(generator.generateNextQuestion());
        assertEquals(Set.of(901L, 902L, 904L, 905L), all);

        filter.subjectsToPractice.clear();
        // With no subject chosen, the generator has nothing to draw and returns null.
        assertNull(QuestionHelper.getInstance().makeQuestionGenerator(filter).generateNextQuestion());
    }

    private static Question question(long number, long subject, String types, boolean archived) {
        // The third field is subject * 100 + 1, so question(905, 6, "(5)", false) gets 601. That
        // is the value the stored answer for 904 carries. The correct answer is always "A".
        return new Question(number, null, subject * 100 + 1, subject, "Q" + number, "a", "b", "c", "d", "A", "e", null, types, archived, false);
    }

    /** Grants a session, signs in and goes from the dashboard through the set-up with the count given, to the questions. */
    private static QuestionActivity startQuestions(String count) throws Exception {
        // A supplier that returns true and does nothing else, for tests that need no extra step.
        return startQuestions(count, () -> true);
    }

    /** As above, running beforeQuestions just before the question screen opens. */
    private static QuestionActivity startQuestions(String count, BooleanSupplier beforeQuestions) throws Exception {
        TestSupport.grantSession(EMAIL);
        RecyclerView filter = openSetUp(TestSupport.signIn(EMAIL));
        // The count is typed before Continue. An empty value passes the set-up's checks, as the
        // refusal test shows.
        Rows.first(filter, EditText.class).setText(count);
        Rows.click(filter, "Continue");
        PracticeQuestionsActivity setUp = (PracticeQuestionsActivity) filter.getContext();
        // This expects the instructions step to appear, so the account's options must still have
        // instructions on.
        TestSupport.waitFor("the instructions", () -> setUp.findViewById(R.id.continue_button) != null);
        TestSupport.click(setUp, R.id.continue_button);
        // This runs after the instructions are passed but before TestSupport.next takes the
        // question screen.
        beforeQuestions.getAsBoolean();
        QuestionActivity questions = TestSupport.next(QuestionActivity.class);
        // Returns only once the question list has its rows.
        questionList(questions);
        return questions;
    }

    /** Taps the dashboard's practice-questions button and returns the set-up list once it shows. */
    private static RecyclerView openSetUp(MainActivity dashboard) {
        // The button shows only once the signed-in user has loaded, so it is polled before the
        // tap.
        TestSupport.waitFor("the practice questions button", () -> dashboard.findViewById(R.id.pq_button).getVisibility() == View.VISIBLE);
        TestSupport.click(dashboard, R.id.pq_button);
        PracticeQuestionsActivity setUp = TestSupport.next(PracticeQuestionsActivity.class);
        RecyclerView filter = setUp.findViewById(R.id.subjectsList);
        // The subjects list is ready when it is visible and its rows reach the Continue button.
        TestSupport.waitFor("the subjects", () -> filter.getVisibility() == View.VISIBLE && Rows.texts(filter).contains("Continue"));
        return filter;
    }

    private static RecyclerView questionList(QuestionActivity activity) {
        RecyclerView list = activity.findViewById(R.id.question);
        // The list starts empty and gets its adapter and rows once the question loads.
        TestSupport.waitFor("the question", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The question on the screen, by the number in its title. */
    private static Question shownQuestion(RecyclerView list) {
        // The first row reads like "Question #905". Removing the prefix leaves 905, which is then
        // loaded from the local database.
        long number = Long.parseLong(Rows.texts(list).get(0).replace("Question #", ""));
        return DbHelper.getInstance(Application.getInstance()).questionDao.load(number);
    }

    /** The question's text, the one that can be highlighted. */
    private static TextView questionBody(QuestionActivity activity) {
        Question shown = shownQuestion(questionList(activity));
        // The body is found by the question's text with its HTML removed, which is how the row
        // shows it.
        return Rows.withText(questionList(activity), plain(shown.getQuestion1()));
    }

    private static RecyclerView answerList(QuestionActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // This returns null until the answer fragment and its view exist, so callers can poll it.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.question);
    }

    /** Waits for the answer screen and its statistics, opens the performance menu and returns the texts shown. */
    private static List<String> answerScreen(QuestionActivity activity) {
        // The answer screen counts as ready once its "Show student responses" row is listed.
        TestSupport.waitFor("the answer screen", () -> answerList(activity) != null && answerList(activity).getAdapter() != null
                && Rows.texts(answerList(activity)).contains("Show student responses"));
        // the statistics arrive last and redraw the list: wait for them before opening a menu
        Rows.click(answerList(activity), "Show student responses");
        // A row ending in "%" marks the statistics as loaded.
        TestSupport.waitFor("the statistics", () -> Rows.texts(answerList(activity)).stream().anyMatch(t -> t.endsWith("%")));
        Rows.click(answerList(activity), "Performance");
        // The performance menu is open once "Your Average" is listed. The texts are read then,
        // with each value in the row after its title.
        TestSupport.waitFor("the performance", () -> Rows.texts(answerList(activity)).contains("Your Average"));
        return Rows.texts(answerList(activity));
    }

    private static AnswerDao answers() {
        return DbHelper.getInstance(Application.getInstance()).answerDao;
    }

    private static String plain(String html) {
        // Html.fromHtml drops the tags, and trim removes the whitespace it leaves at the ends, so
        // the result matches the shown text.
        return android.text.Html.fromHtml(html).toString().trim();
    }
}
