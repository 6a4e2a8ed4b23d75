/*
 * Runs an assignment as a practice session, one question at a time, through BaseQuestionActivity.
 * onCreate loads the assignment from the intent id, parses its comma-separated question numbers
 * and sets the shared counter just past the last answered question before starting the session.
 * generateQuestionNumber resolves the question at counter. processAnswerChoice appends the answer,
 * advances counter, updates the time, completion and correct count, and then hands the save to
 * AssignmentHelper. A failed save shows a dialog whose callback finishes the activity.
 */
package com.ixrario.app.assignments.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.assignments.models.AssignmentQuestionFilter;
import com.ixrario.app.base.activities.BaseQuestionActivity;
import com.ixrario.app.base.models.QuestionFilter;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class AssignmentPracticeQuestionActivity extends BaseQuestionActivity {

    Assignment assignment;
    List<Long> questionNumbers;
    QuestionFilter questionFilter;

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return "AssignmentPracticeQuestionActivity";
    }

    @Override
    public boolean isAssignment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so it already holds while the base class's onCreate runs.
        hidePassButton = true;
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();

        // Without extras nothing is loaded and no session starts, so assignment and
        // questionNumbers stay null.
        if (extras != null) {
            // getLong yields 0 when the key is absent.
            final Long assignmentId = extras.getLong("assignmentId");
            assignment = AssignmentHelper.getInstance().getDataById(assignmentId);
            questionFilter = new AssignmentQuestionFilter();

            final String questionsLine = assignment.getQuestions();
            questionNumbers = new ArrayList<>();
            // Empty pieces, as in "12,,34" or an empty string, are skipped.
            for (final String q : questionsLine.split(",")) {
                if (!q.isEmpty()) {
                    // A non-numeric piece throws NumberFormatException.
                    questionNumbers.add(Long.parseLong(q));
                }
            }

            if (assignment.getLastQuestion() != null) {
                // Resumes after the last answered question: with [12, 34, 56] and a last question
                // of 34, counter becomes 2 and 56 comes next. An unknown last question restarts at
                // 0, and the final question sets counter to the list size, which ends the session.
                final int lastQuestionIndex = questionNumbers.indexOf(assignment.getLastQuestion());
                this.counter = lastQuestionIndex < 0 ? 0 : lastQuestionIndex + 1;
            }

            initPqSession();
        }
    }

    @Override
    public boolean isQuestionsEnded() {
        // True once counter passes the last index: with 3 questions, counter 3 is ended. An empty
        // list is always ended.
        return questionNumbers.size() - 1 < counter;
    }

    @Override
    protected void finishStudy() {
        if (!assignment.getIsLocked()) {
            IntentHelper.showAssignmentReport(this, assignment.getAssignmentId());
        }
        finish();
    }

    @Override
    public Long generateQuestionNumber() {
        // Logs a missing question and returns null. No question left, as with an empty list, also
        // gives null, and the fragment then shows the data-missing alert.
        if (counter >= questionNumbers.size()) {
            return null;
        }
        final Question question = QuestionHelper.getInstance().getQuestionByNumber(questionNumbers.get(counter));
        if (question != null) {
            return question.getQuestionNumber();
        } else {
            FLog.logException(new NullPointerException("Can not find question #" + counter+" for assignment id "+assignment.getAssignmentId()));
        }

        return null;
    }

    @Override
    public QuestionFilter getQuestionsFilter() {
        return questionFilter;
    }

    @Override
    public void onStopClicked() {
        IntentHelper.showMainMenu(this);
    }

    @Override
    public Observable<String> processAnswerChoice(Long contentSynId, String answerChoice, Long timeTakenInSeconds) {
        // Answers are appended in question order, so "AB" plus "C" gives "ABC".
        String answers = assignment.getAssignmentAnswers() + answerChoice.charAt(0);
        assignment.setAssignmentAnswers(answers);
        assignment.incrementTimeTaken(TimeUnit.SECONDS.toMillis(timeTakenInSeconds));
        // The post-increment records the question just answered and then advances counter, so the
        // next line marks the assignment completed after the final answer.
        assignment.setLastQuestion(questionNumbers.get(counter++));
        assignment.setCompleted(isQuestionsEnded());
        if (Question.isAnswerCorrect(QuestionHelper.getInstance().getDataByLocalId(contentSynId), answerChoice)) {
            // Unboxing here needs a non-null correct total.
            assignment.setCorrectTotal(assignment.getCorrectTotal() + 1);
        }

        return AssignmentHelper.getInstance().insertAnswerToPQAssignment(assignment, contentSynId, answerChoice, timeTakenInSeconds);
    }

    private Boolean isNetworkError(Throwable e) {
        // True only for Volley's NoConnectionError, which is already a VolleyError. Other
        // failures, timeouts included, lead to the unknown-error dialog.
        return e instanceof VolleyError && e instanceof NoConnectionError;
    }

    public void showOnlineDialog() {
        DialogHelper.showDialog(this, "You need to be Online to complete this action", this::finish);
    }

    public void showUnknownErrorDialog() {
        DialogHelper.showDialog(this, "Unknown error", this::finish);
    }

    @Override
    public void onSaveAnswerError(Throwable e) {
        if (isNetworkError(e)) {
            showOnlineDialog();
        } else {
            showUnknownErrorDialog();
        }
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
