/*
 * Drives the assignment screens under Robolectric for one account, seeding assignments and answers
 * through the Assignments helper and then checking both the local Assignment record and the
 * backend's copy. The dashboard only shows its assignments button once a session is granted, so
 * each test grants one before opening the list. The Screens helpers find a row by its visible text
 * and tap its nearest clickable parent. badge reads the count on the drawer entry, and
 * waitForStart drains the queue of started activities until an Intent turns up.
 */
package com.ixrario.app.assignments;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.assignments.activities.AssignmentExamQuestionActivity;
import com.ixrario.app.assignments.activities.AssignmentListActivity;
import com.ixrario.app.assignments.activities.AssignmentPracticeQuestionActivity;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The assignment list from the dashboard: the gate, practice mode to its report, the rules of the list. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsTest {
    /**
     * Every test here signs in with this account and seeds its data under it.
     */
    private static final String EMAIL = TestSupport.EMAIL;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void practiceAssignmentFromDashboardToReport() throws Exception {
        MainActivity main = TestSupport.signIn(EMAIL);
        // Waits until the greeting has text, so the visibility check below reads a loaded
        // dashboard and not its first layout.
        TestSupport.waitFor("the greeting", () -> main.<TextView>findViewById(R.id.hello_label).length() > 0);
        // With no session granted yet, the button is hidden and the drawer has no assignments
        // entry, so badge returns null.
        assertEquals(View.GONE, main.findViewById(R.id.assignments_button).getVisibility());
        assertNull(badge(main));

        TestSupport.grantSession(EMAIL);
        // The two day offsets bracket now: the window opened a day ago and closes in five days.
        // The false flag is the one set to true for the locked row in the next test. The trailing
        // 1, 2 and 3 are the question numbers that later appear in the answers list.
        Assignments.add(EMAIL, 501, "Torts drill", 2, 0, false, -DAY, 5 * DAY, 1, 2, 3);
        // A new dashboard is started after the grant, and it is the one whose button the test
        // waits on.
        IntentHelper.showMainMenu(main);
        MainActivity dashboard = TestSupport.next(MainActivity.class);
        TestSupport.waitFor("the assignments button", () -> dashboard.findViewById(R.id.assignments_button).getVisibility() == View.VISIBLE);
        // One assignment is open now, so the drawer badge is 1.
        assertEquals(Integer.valueOf(1), badge(dashboard));
        TestSupport.click(dashboard, R.id.assignments_button);
        AssignmentListActivity list = TestSupport.next(AssignmentListActivity.class);
        Screens.tap(list, "Torts drill");
        AssignmentPracticeQuestionActivity practice = TestSupport.next(AssignmentPracticeQuestionActivity.class);
        // The loop answers B, A and C in turn. Each answer must reach the backend before the next
        // tap, which shows as the answers list growing by one. Next is tapped only while answered
        // is 0 or 1, so the third question stays on screen for submit.
        for (String choice : new String[]{"B", "A", "C"}) {
            int answered = Assignments.answers(EMAIL, 501).size();
            Screens.tap(practice, choice);
            Screens.tap(practice, practice.getString(R.string.question_answer));
            TestSupport.waitFor("the answer on the server", () -> Assignments.answers(EMAIL, 501).size() == answered + 1);
            if (answered < 2) Screens.tap(practice, practice.getString(R.string.question_next));
        }
        TestSupport.click(practice, R.id.submit);
        ExamReportActivity report = TestSupport.next(ExamReportActivity.class);

        // The report is opened for this assignment, as the extra shows; -1 is the default when the
        // extra is missing.
        assertEquals(501, report.getIntent().getLongExtra("assignmentId", -1));
        Screens.find(report, "2 questions");
        Assignment local = AssignmentHelper.getInstance().getDataById(501L);
        // The local record keeps the answers joined in question order, BAC. Two of them count as
        // correct, and the assignment is marked completed.
        assertEquals("BAC", local.getAssignmentAnswers());
        assertEquals(Integer.valueOf(2), local.getCorrectTotal());
        assertTrue(local.getCompleted());
        assertEquals(Arrays.asList("1 B", "2 A", "3 C"), Assignments.answers(EMAIL, 501));
        // The backend copy is marked completed, with lastQuestion 3, the last of the three
        // questions answered.
        JsonObject stored = Assignments.stored(EMAIL, 501);
        assertTrue(stored.get("completed").getAsBoolean());
        assertEquals(3, stored.get("lastQuestion").getAsLong());
    }

    @Test
    public void practiceAssignmentWithoutQuestionsShowsTheDataMissingAlert() throws Exception {
        TestSupport.grantSession(EMAIL);
        // No question numbers follow the offsets, so this assignment has no questions and the
        // practice screen falls to the data-missing alert.
        Assignments.add(EMAIL, 531, "Empty drill", 2, 0, false, -DAY, DAY);
        AssignmentListActivity list = Screens.openList(EMAIL);
        Screens.tap(list, "Empty drill");
        AssignmentPracticeQuestionActivity practice = TestSupport.next(AssignmentPracticeQuestionActivity.class);
        // The alert is the latest dialog, and its text sits in the platform's android.R.id.message
        // view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(practice.getString(R.string.no_data_no_internet_questions_message), message.getText().toString());
    }

    @Test
    public void tapOnRowFollowsItsStatus() throws Exception {
        TestSupport.grantSession(EMAIL);
        // Five rows, one per status: 511 open; 512 completed with one correct answer on question
        // 1; 513 locked by its true flag; 514 whose window ended a day ago; and 515 whose window
        // opens in a day.
        Assignments.add(EMAIL, 511, "A available exam", 1, 0, false, -DAY, DAY, 4, 5);
        Assignments.add(EMAIL, 512, "B completed", 2, 0, false, -2 * DAY, DAY, 1, 2).addProperty("completed", true);
        Assignments.answer(EMAIL, 512, 1, "B", true);
        Assignments.add(EMAIL, 513, "C locked", 2, 0, true, -2 * DAY, DAY, 1, 2).addProperty("completed", true);
        Assignments.add(EMAIL, 514, "D expired", 2, 0, false, -3 * DAY, -DAY, 1, 2);
        Assignments.add(EMAIL, 515, "E upcoming", 2, 0, false, DAY, 3 * DAY, 1, 2);
        AssignmentListActivity list = Screens.openList(EMAIL);
        // Of the five rows, the badge counts one.
        assertEquals(Integer.valueOf(1), badge(list));

        for (String name : new String[]{"D expired", "E upcoming"}) {
            // Drains earlier starts, so the null check below sees only what this tap started.
            Screens.lastStarted();
            Screens.tap(list, name);
            // An expired or upcoming row does nothing on tap: no screen starts and no dialog
            // appears.
            assertNull(name, Screens.lastStarted());
            assertNull(name, TestSupport.dialogMessage());
        }
        Screens.tap(list, "C locked");
        // A locked row shows the locked alert instead, and confirming the alert still starts
        // nothing.
        assertEquals(list.getString(R.string.assignment_locked_alert), TestSupport.dialogMessage());
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(Screens.lastStarted());

        // The row view sits two levels above the name text, and the info icon is looked up inside
        // it.
        View completedRow = (View) Screens.find(list, "B completed").getParent().getParent();
        completedRow.findViewById(R.id.info_icon).performClick();
        TestSupport.settle();
        Dialog info = ShadowDialog.getLatestDialog();
        // One correct answer out of two questions gives 50%.
        assertEquals("50%", info.<TextView>findViewById(R.id.assignment_info_performance_value).getText().toString());
        info.findViewById(R.id.assignment_report_button).performClick();
        // The report start is only read from the queue, so it is built by hand on the next lines
        // from the same Intent.
        Intent report = waitForStart();
        assertEquals(ExamReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(512, report.getLongExtra("assignmentId", -1));
        ExamReportActivity shown = Robolectric.buildActivity(ExamReportActivity.class, report).setup().get();
        Screens.find(shown, " 50 %");
        // An open row starts the exam-style question screen with the row's assignment id.
        Screens.tap(list, "A available exam");
        Intent exam = waitForStart();
        assertEquals(AssignmentExamQuestionActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(511, exam.getLongExtra("assignmentId", -1));
    }

    @Test
    public void sortByPerformanceGivesHighestOrLowestFirst() throws Exception {
        TestSupport.grantSession(EMAIL);
        String[] names = {"Alpha", "Bravo", "Charlie"};
        int[] correct = {1, 3, 2};
        for (int i = 0; i < 3; i++) {
            // Question q of assignment i is marked correct when q is at most correct[i], so Alpha
            // gets 1 of 3 right, Bravo 3 and Charlie 2.
            Assignments.add(EMAIL, 521 + i, names[i], 2, 0, false, -2 * DAY, DAY, 1, 2, 3).addProperty("completed", true);
            for (int q = 1; q <= 3; q++) Assignments.answer(EMAIL, 521 + i, q, "B", q <= correct[i]);
        }
        AssignmentListActivity list = Screens.openList(EMAIL);
        RecyclerView rows = list.findViewById(R.id.common_recycler);
        TestSupport.waitFor("the rows", () -> rows.getChildCount() == 3);
        // Before any sort, the rows come in the order the assignments were added.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), Screens.names(rows));

        TestSupport.click(list, R.id.sortAssignment);
        TestSupport.pick(list.getString(R.string.sort_performance_highest_lowest));
        // Highest first puts Bravo (3) before Charlie (2) and Alpha (1); lowest first, below,
        // gives the reverse.
        TestSupport.waitFor("highest first", () -> Screens.names(rows).equals(Arrays.asList("Bravo", "Charlie", "Alpha")));
        TestSupport.click(list, R.id.sortAssignment);
        TestSupport.pick(list.getString(R.string.sort_performance_lowest_highest));
        TestSupport.waitFor("lowest first", () -> Screens.names(rows).equals(Arrays.asList("Alpha", "Charlie", "Bravo")));
    }

    /** The badge of the drawer's assignments entry, or null when the drawer has no such entry. */
    private static Integer badge(Activity screen) {
        // Walks the drawer adapter and matches the entry on its label string against the
        // assignments title, not on its position; items that are not NavDrawerMenuItem are
        // skipped.
        ListView drawer = screen.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerMenuItem && screen.getString(R.string.assignments_title).equals(((NavDrawerMenuItem) item).labelString)) {
                return ((NavDrawerMenuItem) item).badgeValue;
            }
        }
        return null;
    }

    private static Intent waitForStart() {
        // The one-slot array lets the lambda keep the Intent it pulled. Each poll drains the whole
        // queue through lastStarted, so a start seen once is not seen again.
        Intent[] started = new Intent[1];
        TestSupport.waitFor("a screen to start", () -> (started[0] = Screens.lastStarted()) != null);
        return started[0];
    }
}
