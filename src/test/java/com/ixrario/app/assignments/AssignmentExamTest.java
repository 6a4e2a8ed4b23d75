/*
 * Tests exam-mode assignments. In the first case a timed exam is answered once and left to run
 * out. The test checks the timer counted down, that the report opened for that assignment, and
 * that both the local and server copies are completed with the answer kept. In the second case a
 * locked exam whose end date is 15 seconds away is opened. The test waits for the server to mark
 * it completed and for the exam screen to finish, with no report started.
 */
package com.ixrario.app.assignments;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.assignments.activities.AssignmentExamQuestionActivity;
import com.ixrario.app.assignments.activities.AssignmentListActivity;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Exam mode: answers kept on the assignment and synced, graded when time or the assignment runs out. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentExamTest {
    private static final String EMAIL = TestSupport.EMAIL;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void examAssignmentIsGradedWhenItsTimeRunsOut() throws Exception {
        TestSupport.grantSession(EMAIL);
        // Mode 1 is exam mode, with an 8000 ms time limit and questions 4, 5 and 6.
        Assignments.add(EMAIL, 601, "Timed exam", 1, 8000, false, -DAY, DAY, 4, 5, 6);
        AssignmentListActivity list = Screens.openList(EMAIL);
        Screens.tap(list, "Timed exam");
        AssignmentExamQuestionActivity exam = TestSupport.next(AssignmentExamQuestionActivity.class);
        List<String> shown = new ArrayList<>();
        // The watcher collects every timer text in order, so the countdown can be checked after
        // the exam ends.
        exam.<TextView>findViewById(R.id.timer).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        Screens.tap(exam, "B");
        Screens.tap(exam, exam.getString(R.string.next));
        // The answer reaches the server while the exam is still running, before time runs out.
        TestSupport.waitFor("the answer on the server", () -> Assignments.answers(EMAIL, 601).equals(Collections.singletonList("4 B")));
        // The report opens only once the time limit has passed and the exam is graded.
        ExamReportActivity report = TestSupport.next(ExamReportActivity.class);
        assertEquals(601, report.getIntent().getLongExtra("assignmentId", -1));
        int three = shown.indexOf(TimeFormatHelper.formatTimer(3L));
        // The timer must have shown the text for 3 before the text for 2, which shows it counted
        // down and did not jump straight to the end.
        assertTrue(shown.toString(), three >= 0 && shown.indexOf(TimeFormatHelper.formatTimer(2L)) > three);
        Assignment local = AssignmentHelper.getInstance().getDataById(601L);
        assertTrue(local.getCompleted());
        // One character per question: B for the answered question 4 and x for the two left
        // unanswered.
        assertEquals("Bxx", local.getAssignmentAnswers());
        assertEquals(Integer.valueOf(1), local.getCorrectTotal());
        JsonObject stored = Assignments.stored(EMAIL, 601);
        assertTrue(stored.get("completed").getAsBoolean());
        // The exam ran until its limit, so the time taken is at least the full 8000 ms.
        assertTrue(stored.get("timeTaken").getAsLong() >= 8000);
        assertEquals(Collections.singletonList("4 B"), Assignments.answers(EMAIL, 601));
    }

    @Test
    public void lockedExamAssignmentEndingMeanwhileIsGradedWithoutReport() throws Exception {
        TestSupport.grantSession(EMAIL);
        // An unlocked practice assignment that exists before sign-in, so the assignments button
        // has something to show.
        Assignments.add(EMAIL, 611, "Open drill", 2, 0, false, -DAY, DAY, 1);
        MainActivity main = TestSupport.signIn(EMAIL);
        TestSupport.waitFor("the assignments button", () -> main.findViewById(R.id.assignments_button).getVisibility() == View.VISIBLE);
        // Added after the main screen loaded: a locked exam with no time limit whose end date is
        // 15000 ms from now.
        Assignments.add(EMAIL, 612, "Ending exam", 1, 0, true, -DAY, 15000, 4, 5);
        TestSupport.click(main, R.id.assignments_button);
        AssignmentListActivity list = TestSupport.next(AssignmentListActivity.class);
        Screens.tap(list, "Ending exam");
        AssignmentExamQuestionActivity exam = TestSupport.next(AssignmentExamQuestionActivity.class);
        Screens.lastStarted();

        // The server copy is marked completed only when the end date passes with the exam still
        // open.
        TestSupport.waitFor("grading", () -> Assignments.stored(EMAIL, 612).get("completed").getAsBoolean());
        TestSupport.waitFor("the exam to close", exam::isFinishing);
        // Grading this locked exam does not open the report screen.
        assertNull(Screens.lastStarted());
        assertTrue(AssignmentHelper.getInstance().getDataById(612L).getCompleted());
    }
}
