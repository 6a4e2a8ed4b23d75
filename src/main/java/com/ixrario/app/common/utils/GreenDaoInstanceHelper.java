/*
 * Builds local database entities for answers, exams, flashcard answers and flashcard notes. An
 * answer is built asynchronously: the question lookup and the current-user fetch are combined with
 * Single.zip into an Answer scored against the question. The exam and assignment variants check
 * their arguments, skip unanswered questions, and add their link IDs to that answer. The other
 * entities are built synchronously from values already at hand, with local IDs from random UUIDs.
 */
package com.ixrario.app.common.utils;

import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.daos.FlashcardAnswersNote;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.exams.model.ExamQuestion;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Single;

public class GreenDaoInstanceHelper {
	/**
	 * The Single fails with IllegalArgumentException when the question is not found locally or
	 * answerSyncId is null, and the sync ID becomes the answer's local ID. Time arrives in seconds
	 * and is stored in milliseconds, so 90 becomes 90000, while a null time stays null.
	 * Correctness is stored as 1 or 0.
	 */
	public static Single<Answer> createAnswerForQuestion(Long questionNumber, String answerSyncId, String answerValue, Long answerTimeSec) {
		return Single.zip(
				QuestionHelper.getInstance().getDataByIdRx(questionNumber),
				UserHelper.getInstance().getCurrentUserRx(true),
				(question, user) -> {
					if (question == null)
						throw new IllegalArgumentException("question with id " + questionNumber + " not found in local DB");
					if (answerSyncId == null)
						throw new IllegalArgumentException("trying to create answer without PK");

					final Answer answer = new Answer();
					answer.setLocalId(answerSyncId);
					answer.setQuestionNumber(question.getQuestionNumber());
					answer.setLegalTopic(question.getLegalTopic());
					answer.setLegalSubject(question.getLegalSubject());
					answer.setStudent(user.getId());
					answer.setIsBabyBar(user.isBabyCurrentSession());
					answer.setFlagged(false);
					answer.setAnswer1(answerValue);
					answer.setAnswerTime(answerTimeSec == null ? null : TimeUnit.SECONDS.toMillis(answerTimeSec));
					// The date is taken when the zip function runs, once both sources have
					// produced their values.
					answer.setAnswerDate(new Date());
					answer.setCorrect(Question.isAnswerCorrect(question, answerValue) ? 1L : 0L);
					return answer;
				}
		);
	}

	public static Single<Answer> createAnswerForExam(Exam exam, ExamQuestion examQuestion) {
		if (exam == null || examQuestion == null) {
			return Single.error(new IllegalArgumentException("missing arguments for createAnswerForExam"));
		}

		// An unanswered question yields a Single of null rather than an error, so subscribers must
		// handle a null answer.
		if (!examQuestion.isAnswered()) {
			return Single.just(null);
		} else {
			return createAnswerForQuestion(examQuestion.questionNumber, examQuestion.answerSyncId, examQuestion.answer, examQuestion.getAnswerTimeSec()).map(answer -> {
				// Both the exam's ID and its local ID are copied onto the answer.
				answer.setTestID(exam.getId());
				answer.setLocalTestId(exam.getLocalId());
				return answer;
			});
		}
	}

	public static Single<Answer> createAnswerForAssignment(Assignment assignment, ExamQuestion examQuestion) {
		if (assignment == null || examQuestion == null) {
			return Single.error(new IllegalArgumentException("missing arguments for createAnswerForAssignment"));
		}
		if (!examQuestion.isAnswered()) {
			return Single.just(null);
		} else {
			return createAnswerForQuestion(examQuestion.questionNumber, examQuestion.answerSyncId, examQuestion.answer, examQuestion.getAnswerTimeSec()).map(answer -> {
				// Assignment answers only get the assignment ID; no test IDs are set.
				answer.setAssignmentID(assignment.getAssignmentId());
				return answer;
			});
		}
	}

	/**
	 * Each call creates a new exam with a fresh UUID local ID. The elapsed time is stored both as
	 * raw milliseconds and as the server-formatted string from TimeFormatHelper.
	 */
	public static Exam getExamInstance(final UserInfo currentUser, final Long timeTakenInMs, final Integer questionTotal, final Date dateTaken,
									   final String questions, final Integer lastQ, final Boolean completed, final Boolean showtimer, final Integer correctTotal,
									   final Integer examYear, final String examName, Long questionTypeId) {
		final Exam exam = new Exam();
		exam.setLocalId(getUniqueIdentifier());
		exam.setTimeTakenInMs(timeTakenInMs);
		exam.setStudent(currentUser.getId());
		exam.setTimeTaken(TimeFormatHelper.formatExamTimeMsForServer(timeTakenInMs));
		exam.setQuestionTotal(questionTotal);
		exam.setDateTaken(dateTaken);
		exam.setQuestions(questions);
		exam.setLastQ(lastQ);
		exam.setCompleted(completed);
		exam.setShowtimer(showtimer);
		exam.setCorrectTotal(correctTotal);
		exam.setExamYear(examYear);
		exam.setExamName(examName);
		exam.setQuestionTypeId(questionTypeId);
		return exam;
	}

	public static FlashcardAnswer getFlashcardAnswerInstance(Long flashcardNumber, Long answers, Date answerDate, UserInfo user) {
		FlashcardAnswer flashcardAns = new FlashcardAnswer();
		flashcardAns.setLocalId(getUniqueIdentifier());
		flashcardAns.setFlashCardNum(flashcardNumber);
		flashcardAns.setAnswers(answers);
		flashcardAns.setAnswerDate(answerDate);

		// The study session is the current session's bar ID when a current session exists, and
		// otherwise the user's flashcards bar session.
		if (user.getCurrentSession() != null) {
			flashcardAns.setStudySessionId(user.getCurrentSession().getBarId());
		} else {
			flashcardAns.setStudySessionId(user.getFlashcardsBarSession());
		}
		flashcardAns.setUserID(user.getId());

		return flashcardAns;
	}

	public static FlashcardAnswersNote getFlashcardNote(Long flashcardNumber, String notes, Date answerDate, Boolean flagged, UserInfo user,
														Long flashcardSessionId) {
		// Unlike the flashcard answer, the note gets no local ID or user ID here.
		FlashcardAnswersNote flashcardAnswer = new FlashcardAnswersNote();
		flashcardAnswer.setFlashCardNum(flashcardNumber);
		flashcardAnswer.setNotes(notes);
		flashcardAnswer.setAnswerDate(answerDate);
		flashcardAnswer.setFlag(flagged);

		if (user.getCurrentSession() != null) {
			flashcardAnswer.setStudySessionId(user.getCurrentSession().getBarId());
		} else {
			flashcardAnswer.setStudySessionId(user.getFlashcardsBarSession());
		}

		flashcardAnswer.setFlashcardSessionId(flashcardSessionId);

		return flashcardAnswer;
	}

	/**
	 * A random type-4 UUID in its standard 36-character string form.
	 */
	public static String getUniqueIdentifier() {
		return UUID.randomUUID().toString();
	}

}
