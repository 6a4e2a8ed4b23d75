/*
 * Tests practice mode when the server's stored data no longer matches what the app loaded.
 * Assignments and answers are seeded on the backend and the list is opened. Then the backend is
 * changed while its lock is held, so the app's requests see each change whole. Each case opens an
 * assignment, answers C, and waits until the local answers match the server's. The answer helper
 * checks which question the screen resumes at, and the local helper formats the app's stored
 * answers the same way the backend answers are formatted, so the two lists compare directly.
 */
package com.ixrario.app.assignments;

import static com.ixrario.app.TestSupport.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.assignments.activities.AssignmentListActivity;
import com.ixrario.app.assignments.activities.AssignmentPracticeQuestionActivity;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.questions.helpers.AnswerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandIns;

/** Practice mode when the server refuses an answer: the "completed", "rewrite" and "desync" replies. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentErrorsTest {
    private static final String EMAIL = TestSupport.EMAIL;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void completedOrRewriteReplyReloadsAssignmentAndAnswers() throws Exception {
        TestSupport.grantSession(EMAIL);
        // Mode 2 is not exam mode, there is no time limit, the assignment is unlocked, it opened a
        // day ago and ends in a day, and it has questions 1, 2 and 3.
        JsonObject completed = Assignments.add(EMAIL, 701, "A completed elsewhere", 2, 0, false, -DAY, DAY, 1, 2, 3);
        Assignments.add(EMAIL, 702, "B answered elsewhere", 2, 0, false, -DAY, DAY, 1, 2, 3);
        // With lastQuestion at 1, the app resumes this assignment at question 2, which is why the
        // loop below expects position 2 for id 703.
        Assignments.add(EMAIL, 703, "C corrected elsewhere", 2, 0, false, -DAY, DAY, 1, 2, 3).addProperty("lastQuestion", 1);
        // This answer is on the server before the list opens, so the app loads B as the stored
        // answer to question 1 of 703.
        JsonObject corrected = Assignments.answer(EMAIL, 703, 1, "B", true);
        AssignmentListActivity list = Screens.openList(EMAIL);
        // The list must have loaded all three assignments before the backend is changed below.
        Screens.find(list, "C corrected elsewhere");

        // Meanwhile on the server: 701 is completed, 702 gets an answer to the question the user is
        // on (you_can_not_change_answers), and the stored answer of 703 changes (invalid_assignmentAnswers).
        synchronized (StandIns.backend()) {
            completed.addProperty("completed", true);
            corrected.addProperty("answer1", "A");
            corrected.addProperty("correct", 0);
        }
        // These answers to question 1 arrive after the list loaded, so the app does not know of
        // them when the user answers that same question.
        Assignments.answer(EMAIL, 701, 1, "A", false);
        Assignments.answer(EMAIL, 702, 1, "A", false);

        String[] names = {"A completed elsewhere", "B answered elsewhere", "C corrected elsewhere"};
        for (int i = 0; i < 3; i++) {
            long id = 701 + i;
            // Only 703 resumes at question 2, because of its lastQuestion; the other two start at
            // question 1.
            answer(list, names[i], id == 703 ? 2 : 1);
            // After the refusal the app reloads, so the user's C is dropped and the only local
            // answer is the server's A to question 1.
            TestSupport.waitFor("the server's answers on " + id, () -> local(id).equals(Collections.singletonList("1 A")));
            Assignment assignment = AssignmentHelper.getInstance().getDataById(id);
            // Only 701 was marked completed on the server, so only it should be completed locally.
            assertEquals(names[i], id == 701, assignment.getCompleted());
            assertEquals(names[i], "A", assignment.getAssignmentAnswers());
            // The server still holds just its own answer, which shows the refused C was never
            // stored.
            assertEquals(names[i], Collections.singletonList("1 A"), Assignments.answers(EMAIL, id));
        }
    }

    @Test
    public void desyncReplyRebuildsAnswersAndSyncsThem() throws Exception {
        TestSupport.grantSession(EMAIL);
        // Resumes at question 2 because lastQuestion is 1, with B already stored for question 1.
        Assignments.add(EMAIL, 801, "Lost answer", 2, 0, false, -DAY, DAY, 1, 2, 3).addProperty("lastQuestion", 1);
        JsonObject first = Assignments.answer(EMAIL, 801, 1, "B", true);
        AssignmentListActivity list = Screens.openList(EMAIL);
        // Waits until the app holds the B answer locally, so removing it from the server below
        // creates a gap the app must notice.
        TestSupport.waitFor("the local answer", () -> local(801).equals(Collections.singletonList("1 B")));
        synchronized (StandIns.backend()) {
            StandIns.backend().list(EMAIL, "answers").remove(first);
        }

        // Answering at question 2 gets the desync reply, because the server no longer has the
        // answer to question 1.
        answer(list, "Lost answer", 2);
        // The app sends its local B again, so the server's single answer is restored.
        TestSupport.waitFor("the answer synced again", () -> Assignments.answers(EMAIL, 801).equals(Collections.singletonList("1 B")));
        TestSupport.waitFor("the sync to end", () -> Boolean.FALSE.equals(AssignmentHelper.getInstance().getDataById(801L).getSyncNeeded()));
        // There is one character per question: B for question 1 and x for the two without an
        // answer, so the C given at question 2 is not kept.
        assertEquals("Bxx", AssignmentHelper.getInstance().getDataById(801L).getAssignmentAnswers());
        assertFalse(Assignments.stored(EMAIL, 801).get("completed").getAsBoolean());
    }

    /** Opens the assignment from the list, checks which question it resumes at, and answers C. */
    private static void answer(AssignmentListActivity list, String name, int position) {
        Screens.tap(list, name);
        AssignmentPracticeQuestionActivity practice = TestSupport.next(AssignmentPracticeQuestionActivity.class);
        // Finding the label for this position confirms which question the screen resumed at before
        // answering.
        Screens.find(practice, practice.getString(R.string.practice_question_label_template, position));
        Screens.tap(practice, "C");
        Screens.tap(practice, practice.getString(R.string.question_answer));
    }

    /** The local answers of an assignment, as "question letter". */
    private static List<String> local(long assignmentId) {
        List<Answer> answers = AnswerHelper.getInstance().fetchAssignmentAnswers(assignmentId);
        // Uses the same "question letter" format as Assignments.answers, so local and server lists
        // can be compared with equals.
        return answers.stream().map(a -> a.getQuestionNumber() + " " + a.getAnswer1()).collect(Collectors.toList());
    }
}
