/*
 * Holds one question's live state during an exam: the chosen answer, the time spent on it, and a
 * sync id tying it to a stored Answer row. "x" marks an unanswered question. applyFromAnswerDB and
 * applyToAnswerDB copy data between this object and an Answer only when both the question number
 * and the local id match; otherwise they log and leave both objects unchanged.
 */
package com.ixrario.app.exams.model;

import android.text.TextUtils;

import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.FLog;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ExamQuestion {
    public final long questionNumber;
    public final String answerSyncId; // checked against an answer's local id before copying data to or from it
    public String answer;
    private long answerTimeMs;
    private final String correctAnswer;

    public ExamQuestion(Question question, Answer ans) {
        questionNumber = question.getQuestionNumber();
        correctAnswer = question.getCorrectAnswer();

        // An existing answer lends its local id, so the id check in applyFromAnswerDB passes.
        // Otherwise a fresh random UUID starts the question unanswered with no time.
        if (ans != null) {
            answerSyncId = ans.getLocalId();
            applyFromAnswerDB(ans);
        } else {
            answerSyncId = UUID.randomUUID().toString();

            answerTimeMs = 0;
            answer = "x";
        }
    }

    public void answerQuestion(String _answer) {
        // A null answer is stored as the "x" unanswered marker.
        answer = (_answer == null ? "x" : _answer);
    }

    public boolean isAnswered() {
        // The check ignores case, so "X" and null also count as unanswered.
        return answer != null && !answer.equalsIgnoreCase("x");
    }

    public boolean isAnswerCorrect(String givenAnswer) {
        boolean value = false;
        if (!TextUtils.isEmpty(givenAnswer) && !TextUtils.isEmpty(correctAnswer)) {
            // Substring match, so a correct answer of "AB" accepts both "A" and "B". An empty
            // given or correct answer always scores false.
            value = correctAnswer.contains(givenAnswer);
        }
        return value;
    }

    public void addAnswerTimeDiff(long milliSecondDiff) {
        // Time accumulates across visits to the question; the caller supplies each elapsed slice.
        answerTimeMs = answerTimeMs + milliSecondDiff;
    }

    public long getAnswerTimeSec() {
        // Truncates, so 1999 ms reads as 1 second.
        return TimeUnit.MILLISECONDS.toSeconds(answerTimeMs);
    }

    public void applyFromAnswerDB(Answer answersFromDB) {
        if (answersFromDB == null)
            return;

        if (questionNumber != answersFromDB.getQuestionNumber()) {
            FLog.e("ExamQuestion", "applyFromAnswerDB incompatible answer model, required questionNumber " + questionNumber + " found " + answersFromDB.getQuestionNumber());
            return;
        }

        if (!answerSyncId.equals(answersFromDB.getLocalId())) {
            FLog.e("ExamQuestion", "applyFromAnswerDB local ids dont match, required answerSyncId " + answerSyncId + " found " + answersFromDB.getLocalId());
            return;
        }

        // The stored answer is taken as-is, including null, which isAnswered treats as unanswered.
        this.answer = answersFromDB.getAnswer1();

        answerTimeMs = answersFromDB.getAnswerTime() == null ? 0 : answersFromDB.getAnswerTime();
    }

    public void applyToAnswerDB(Answer answersFromDB) {
        if (answersFromDB == null)
            return;

        if (questionNumber != answersFromDB.getQuestionNumber()) {
            FLog.e("ExamQuestion", "applyToAnswerDB incompatible answer model, required questionNumber " + questionNumber + " found " + answersFromDB.getQuestionNumber());
            return;
        }

        if (!answerSyncId.equals(answersFromDB.getLocalId())) {
            FLog.e("ExamQuestion", "applyToAnswerDB local ids dont match, required answerSyncId " + answerSyncId + " found " + answersFromDB.getLocalId());
            return;
        }

        answersFromDB.setAnswer1(this.answer);
        // Stores correctness as 1 or 0 using the same substring check, so "x" is scored like any
        // other answer.
        answersFromDB.setCorrect(isAnswerCorrect(this.answer) ? 1l : 0l);
        answersFromDB.setAnswerTime(answerTimeMs);
    }
}
