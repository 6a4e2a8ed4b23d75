/*
 * Runs an assignment in exam mode on top of BaseExamActivity. onCreate loads the assignment whose
 * id is in the intent, turns its comma-separated question ids into ExamQuestions paired with any
 * saved answers, and resumes at the last question with the time already spent. saveAnswer writes
 * the current answer into the answers string, the time and the last question, then adjusts the
 * correct count. It persists the answer and the assignment locally and syncs the assignment.
 * updateItem marks the assignment completed and persists it, completeItemOnServer syncs it, and
 * showReport opens the report unless the assignment is locked. questionNumbers, questionCounter
 * and timerValue are inherited state shared with the base class.
 */
package com.ixrario.app.assignments.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.base.activities.BaseExamActivity;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.ixrario.app.exams.model.ExamQuestion;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Single;

public class AssignmentExamQuestionActivity extends BaseExamActivity {

    /**
     * Replaced by the synced copy after each successful saveAnswer.
     */
    Assignment assignment;

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return "AssignmentExamQuestionActivity";
    }

    @Override
    public boolean isAssignment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong yields 0 when the key is absent, and the intent must carry extras or getExtras()
        // is null.
        final Long assignmentId = getIntent().getExtras().getLong("assignmentId");
        FLog.i(getLogTag(), "onCreate with assignmentId " + assignmentId);
        assignment = AssignmentHelper.getInstance().getDataById(assignmentId);
        showAssignment();
    }

    private void showAssignment() {
        // timeTaken is kept in milliseconds and the timer resumes in whole seconds, so 95500 ms
        // gives 95 s. A null time counts as 0.
        final long spentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(
                assignment.getTimeTaken() == null ? 0 : assignment.getTimeTaken()
        );
        initExamWithQuestionNumber(true, setupAssignment(assignment), assignment.getLastQuestion(), spentTimeInSeconds);
    }

    private List<ExamQuestion> setupAssignment(Assignment assignment) {
        final String questionLine = assignment.getQuestions();
        List<ExamQuestion> examQuestionList = new ArrayList<>();
        // Resets the shared counter, so the exam starts on the first question unless the base
        // class moves it to the last one.
        questionCounter = 0;

        if (TextUtils.isEmpty(questionLine)) {
            return examQuestionList;
        }

        // Empty pieces such as the middle one in "12,,34" are skipped below. A non-numeric piece
        // throws NumberFormatException.
        String[] questionNumbersStr = assignment.getQuestions().split(",");
        List<Long> fetchedQuestionNumbers = new ArrayList<>();

        for (String number : questionNumbersStr) {
            if (!number.equals("")) {
                fetchedQuestionNumbers.add(Long.parseLong(number));
            }
        }

        // Questions are fetched in one call and looked up by id, so the exam order follows the id
        // string rather than the query result.
        final Map<Long, Question> questionMap =
                QuestionHelper.questionListToMapByQuestionId(QuestionHelper.getInstance().fetchQuestionsWithIds(fetchedQuestionNumbers));

        final Map<Long, Answer> answerMap =
                AnswerHelper.answerListToMapByQuestionId(AnswerHelper.getInstance().fetchAssignmentAnswers(assignment.getAssignmentId()));

        // Ids missing from the local DB are logged and skipped, so the list can be shorter than
        // the id string. A null from answerMap means the question has no saved answer.
        for (Long questionId : fetchedQuestionNumbers) {
            final Question currentQuestion = questionMap.get(questionId);
            if (currentQuestion == null) {
                FLog.e(getLogTag(), "cant find question in local DB with id " + questionId);
                continue;
            }

            final ExamQuestion examQuestion = new ExamQuestion(currentQuestion, answerMap.get(questionId));
            examQuestionList.add(examQuestion);
        }

        return examQuestionList;
    }

    @Override
    public void saveAnswer(Integer temporaryQuestionNumber) {
        if (questionNumbers == null || questionNumbers.isEmpty()) {
            return;
        }

        // Despite its name this holds milliseconds: a timerValue of 120 s becomes 120000.
        final long spentTimeInSeconds = timerValue == null ? 0 : TimeUnit.SECONDS.toMillis(timerValue);
        // Only the time since the last save is charged to this question, never negative. With
        // 90000 ms stored and 120000 ms now, 30000 ms is added.
        final long timeDiff = assignment.getTimeTaken()!=null ?
                Math.max(spentTimeInSeconds - assignment.getTimeTaken(),0) :
                spentTimeInSeconds;
        final ExamQuestion currentQuestion = questionNumbers.get(questionCounter);
        currentQuestion.addAnswerTimeDiff(timeDiff);

        // Padding guarantees a slot at questionCounter, and the first character of the current
        // answer goes there. currentQuestion.answer must be non-empty or charAt throws.
        final char[] answersOld = getAnswerArray();
        answersOld[questionCounter] = currentQuestion.answer.charAt(0);

        assignment.setAssignmentAnswers(new String(answersOld));
        assignment.setTimeTaken(spentTimeInSeconds);
        // A given temporaryQuestionNumber is 1-based, so 3 records the question number at index 2.
        // Without it the current question is recorded.
        assignment.setLastQuestion(questionNumbers.get(temporaryQuestionNumber == null ? questionCounter : temporaryQuestionNumber - 1).questionNumber);
        // The chain looks up any stored answer, adjusts the correct total, persists the answer,
        // persists the assignment, syncs it and then adopts the synced result.
        AnswerHelper.getInstance()
                .getDataByIdRx(currentQuestion.answerSyncId)
                .flatMap((Answer answer) -> {
                    // An unanswered question skips the answer step, but the assignment is still
                    // persisted and synced with its updated answers string and time.
                    if (!currentQuestion.isAnswered())
                        return Single.just(null);

                    Integer correctTotal = assignment.getCorrectTotal() == null ? 0 : assignment.getCorrectTotal();
                    boolean isAnswerCorrect = currentQuestion.isAnswerCorrect(currentQuestion.answer);
                    if (answer == null) { // new answer
                        if (isAnswerCorrect) {
                            assignment.setCorrectTotal(++correctTotal);
                        }
                        return GreenDaoInstanceHelper
                                .createAnswerForAssignment(assignment, currentQuestion)
                                .flatMap(newAnswer -> AnswerHelper.getInstance().persistData(newAnswer));
                    } else
                    if (isAnswerCorrect != answer.isCorrectAnswer()) { // change in correctness
                        // The total changes only when correctness flips: with a total of 5,
                        // wrong-to-right gives 6 and right-to-wrong gives 4.
                        assignment.setCorrectTotal(isAnswerCorrect ? ++correctTotal : --correctTotal);
                    }

                    // Copies the exam question's state onto the stored answer before it is saved.
                    currentQuestion.applyToAnswerDB(answer);
                    return AnswerHelper.getInstance().persistData(answer);
                })
                .flatMap(answer -> AssignmentHelper.getInstance().persistData(assignment))
                .flatMap(assignment -> AssignmentHelper.getInstance().syncAssignment(assignment.getAssignmentId()))
                .doOnSuccess(updatedAssignment -> {
                    FLog.d(getLogTag(), "saveAnswer: doOnSuccess");
                    // Later saves then compute timeDiff and the correct total from the synced
                    // values.
                    this.assignment = updatedAssignment;
                })
                .subscribe((updatedAssignment) -> {
                    FLog.d(getLogTag(), "saveAnswer: doOnSuccess");
                }, e -> {
                    FLog.e(getLogTag(), "Error while updating assignment");
                    FLog.logException(e);
                });
    }

    /**
     * Pads the stored answers with 'x' up to the question count, so "AB" with 4 questions gives
     * "ABxx". A longer string is returned unchanged.
     */
    private char[] getAnswerArray() {
        if (assignment.getAssignmentAnswers().length() < questionNumbers.size()) {
            StringBuilder answers = new StringBuilder(assignment.getAssignmentAnswers());
            for (int i = assignment.getAssignmentAnswers().length(); i < questionNumbers.size(); i++) {
                answers.append("x");
            }
            return answers.toString().toCharArray();
        } else {
            return assignment.getAssignmentAnswers().toCharArray();
        }
    }

    @Override
    public int getQuestionTotal() {
        // Returns 0 while no assignment is loaded.
        return assignment != null ? assignment.getQuestionsTotal() : 0;
    }

    @Override
    public boolean isTimeElapsed(Long timerValue) {
        // An expired assignment counts as out of time whatever the timer shows.
        if (assignment.isExpired()) {
            return true;
        }
        final Long expirationUtcSeconds = assignment.getCastedTimeLimit();
        // The limit is divided by 1000 to compare with timerValue in seconds: a limit of 1800000
        // ends the exam once the timer passes 1800.
        return (expirationUtcSeconds != null) && (expirationUtcSeconds / 1000 < timerValue);
    }

    @Override
    public String formatTimerValue(Long timerValue) {
        final Long expirationUtcSeconds = assignment.getCastedTimeLimit();
        // With a limit the timer shows the seconds remaining, floored at 0, so a limit of 1800000
        // at a timer of 600 shows 1200. Without a limit it shows the elapsed time.
        final Long timerValueOrRemaining = expirationUtcSeconds != null ?
                Long.valueOf(Math.max(expirationUtcSeconds / 1000 - timerValue, 0)) : timerValue;
        return TimeFormatHelper.formatTimer(timerValueOrRemaining);
    }

    @Override
    public Single<String> updateItem(Long timerValue) {
        // Marks the assignment completed, records the current answer and the total time in
        // milliseconds, persists it locally and emits its id as a string.
        assignment.setCompleted(true);
        char[] answersOld = getAnswerArray();
        final ExamQuestion currentQuestion = questionNumbers.get(questionCounter);
        answersOld[questionCounter] = currentQuestion.answer.charAt(0);
        assignment.setAssignmentAnswers(new String(answersOld));
        assignment.setTimeTaken(TimeUnit.SECONDS.toMillis(timerValue));
        return AssignmentHelper.getInstance()
                .persistData(assignment)
                .map(item -> item.getAssignmentId().toString());
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public int getSubmitMessageResource() {
        return R.string.submit_assignment_message;
    }

    @Override
    public int getStopMessageResource() {
        return R.string.stop_assignment_message;
    }

    @Override
    public Single<String> completeItemOnServer() {
        // Waits 500 ms before syncing, then emits the synced assignment's id as a string.
        return Single.just(assignment.getAssignmentId())
                .delay(500, TimeUnit.MILLISECONDS)
                .flatMap(assignmentId -> AssignmentHelper.getInstance().syncAssignment(assignmentId))
                .map(item -> item.getAssignmentId().toString());
    }

    @Override
    public void showReport() {
        // A locked assignment gets no report, and the activity finishes in both cases.
        if (!assignment.getIsLocked()) {
            IntentHelper.showAssignmentReport(this, assignment.getAssignmentId());
        }
        finish();
    }
}
