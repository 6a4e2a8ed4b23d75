/*
 * Opens a user's exam from the "examId" extra, rebuilds its ordered question list from the stored
 * question ids and saved answers, and hands that list to the base exam screen along with the timer
 * flag, last question and elapsed seconds. If the exam is not in the local store yet, a loading
 * state is shown and the lookup is retried once, on the first synced-data emission. Each answer
 * save runs one chain: record the time spent on the question, fix the correct total, persist the
 * answer, persist the exam, then sync the exam. Completion marks the exam done and persists it,
 * then syncs it after a short delay.
 */
package com.ixrario.app.exams.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseExamActivity;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.exams.model.ExamQuestion;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

public class ExamQuestionActivity extends BaseExamActivity {

	private static final String LOG_TAG = "ExamQuestionActivity";

	Exam exam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		String examId = null;
		if (extras != null) {
			examId = extras.getString("examId");
		}

		FLog.i(LOG_TAG, "onCreate with examId " + examId);
		if (examId == null) {
			return;
		}
		// Only the locally stored copy is checked here; a miss falls through to waiting for a
		// sync.
		exam = UserExamsHelper.getInstance().getDataById(examId);

		if (exam == null) {
			final String requestedExamId = examId;

			fragment.setExamQuestionLoadingState();

			// take(1) reacts to a single sync emission only, and observing on the main thread is
			// needed because the branches show a toast, start an activity or touch the views.
			UserExamsHelper.getInstance().getSyncedDataObservable().take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(iLocalData -> {
				exam = UserExamsHelper.getInstance().getDataById(requestedExamId);
				if (exam == null) {
					FLog.logException(new NullPointerException("Exam is null by id " + requestedExamId));
					Toast.makeText(ExamQuestionActivity.this, R.string.e_exam_null, Toast.LENGTH_SHORT).show();
					IntentHelper.showMainMenu(this);
				} else {
					showExam();
					setUpTimer();
				}
			});
		} else {
			showExam();
		}
	}

	@Override
	protected String getLogTag() {
		return LOG_TAG;
	}

	@Override
	public boolean isAssignment() {
		return false;
	}

	@Override
	public boolean isTimeElapsed(Long timerValue) {
		return false;
	}

	@Override
	protected Fragment createFragment() {
		return null;
	}

	@Override
	public String formatTimerValue(Long timerValue) {
		return TimeFormatHelper.formatTimingColon(timerValue);
	}

	private void showExam() {

		// The stored time is in milliseconds, but initExam gets seconds, and toSeconds truncates:
		// 90500 ms becomes 90.
		final long examTime = TimeUnit.MILLISECONDS.toSeconds(exam.getTimeTakenInMs());

		initExam(exam.getShowtimer(), setupExam(exam), exam.getLastQ(), examTime);
	}

	/**
	 * Question ids are stored as one '*'-separated string, so "12*7**30" yields [12, 7, 30] with
	 * the empty piece skipped, and order follows the string. Ids missing from the local DB are
	 * dropped, so the result can be shorter than the id list. Answers are matched by question id
	 * and stay null for unanswered questions. A non-numeric piece makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private List<ExamQuestion> setupExam(Exam exam) {
		List<ExamQuestion> examQuestions = new ArrayList<>();
		List<Long> question_ids = new ArrayList<>();
		String question_data = exam.getQuestions();
		questionCounter = 0;

		if (TextUtils.isEmpty(question_data)) {
			return examQuestions;
		}

		String parts[] = question_data.split("\\*");
		for (String part : parts) {
			if (!part.equals("")) {
				question_ids.add(Long.parseLong(part));
			}
		}

		// Questions and answers are each fetched once and keyed by question id, so the loop below
		// only does map lookups.
		Map<Long, Question> questionsById = QuestionHelper.questionListToMapByQuestionId(QuestionHelper.getInstance().fetchQuestionsWithIds(question_ids));
		Map<Long, Answer> answersByQuestionId = AnswerHelper.answerListToMapByQuestionId(AnswerHelper.getInstance().fetchExamAnswers(exam));

		Question question;
		for (Long question_id : question_ids) {
			// Find Question in local DB
			question = questionsById.get(question_id);
			if (question == null) {
				FLog.e(LOG_TAG, "cant find question in local DB with id " + question_id);
				continue;
			}

			Answer answer = answersByQuestionId.get(question_id);

			ExamQuestion examQuestion = new ExamQuestion(question, answer);
			examQuestions.add(examQuestion);
		}

		return examQuestions;
	}

	@Override
	public int getQuestionTotal() {
		// Falls back to 0 when either the exam or its stored total is null.
		return exam != null && exam.getQuestionTotal() != null ? exam.getQuestionTotal() : 0;
	}

	public void updateExamShowTimer(boolean showTimer) {
		exam.setShowtimer(showTimer);
	}

	/**
	 * @param questionNumber destination question position
	 */
	@Override
	public void saveAnswer(final Integer questionNumber) {
		// Nothing has been loaded yet, so there is no current question to save.
		if (questionNumbers == null || questionNumbers.isEmpty()) return;

		// elapsedTime Timer value (seconds) * 1000 == current timer value (ms)
		long elapsedTime = timerValue == null ? 0 : TimeUnit.SECONDS.toMillis(timerValue);

		// The stored milliseconds are the timer total at the last save, so the difference is time
		// spent since then. For example, a timer of 95 s gives 95000 ms; with 80000 stored, 15000
		// is added to the question being left. A negative difference is clamped to 0.
		long timeDiff = exam.getTimeTakenInMs() == null ? elapsedTime : Math.max(elapsedTime - exam.getTimeTakenInMs(), 0);
		// questionCounter is the question being left, while questionNumber is the destination.
		final ExamQuestion question = questionNumbers.get(questionCounter);
		question.addAnswerTimeDiff(timeDiff);

		exam.setTimeTaken(TimeFormatHelper.formatExamTimeForServer(timerValue));
		exam.setTimeTakenInMs(elapsedTime);
		// lastQ records where to resume: the destination, or the next position when no destination
		// is given.
		exam.setLastQ(questionNumber != null ? questionNumber : questionCounter + 1);
		exam.setModifiedDate(new Date());
		// #1 Retrieve answer
		// #2 create answer
		// #3 persist answer
		// #4 update correct total
		// #5 update exam modification date
		// #6 persist exam
		// #7 syncExam with server

		AnswerHelper.getInstance().getDataByIdRx(question.answerSyncId)
				.flatMap(answerDb -> {
					// An unanswered question emits null so the chain still persists and syncs the
					// exam.
					if (!question.isAnswered()) return Single.just(null);

					final int correctCounter = exam.getCorrectTotal() == null ? 0 : exam.getCorrectTotal();
					final boolean result = question.isAnswerCorrect(question.answer);
					// A new answer adds 1 only if it is correct. An existing answer changes the
					// total only when its correctness flips, for example from correct to wrong
					// gives correctTotal - 1.
					if (answerDb == null) {
						if (result) exam.setCorrectTotal(correctCounter + 1);
						return GreenDaoInstanceHelper.createAnswerForExam(exam, question).flatMap(answer -> AnswerHelper.getInstance().persistData(answer));
					} else {
						if (result != answerDb.isCorrectAnswer()) {
							exam.setCorrectTotal(result ? correctCounter + 1 : correctCounter - 1);
						}
						question.applyToAnswerDB(answerDb);
						return AnswerHelper.getInstance().persistData(answerDb);
					}
				})
				.flatMap(answerReceived -> UserExamsHelper.getInstance().persistData(exam))
				.flatMap(e -> UserExamsHelper.getInstance().syncExam(e.getLocalId()))
				.doOnSuccess(e -> {
					FLog.d(LOG_TAG, "saveAnswer: doOnSuccess");
					// The synced exam replaces the field, so later saves start from the returned
					// state.
					exam = e;
				})
				.subscribe(e -> FLog.d(LOG_TAG, "saveAnswer: subscribe"),
						e -> {
							FLog.e(LOG_TAG, "Error while updating Exam");
							FLog.logException(e);
						});
	}

	@Override
	protected int getLayoutResourceId() {
		super.getLayoutResourceId();
		return R.layout.exam_a_question;
	}

	@Override
	public Single<String> updateItem(Long elapsedTime) {

		// elapsedTime is in seconds here and is stored both as a server-formatted string and as
		// milliseconds; the Single emits the local id once the exam is persisted.
		exam.setCompleted(true);
		exam.setTimeTaken(TimeFormatHelper.formatExamTimeForServer(elapsedTime));
		exam.setTimeTakenInMs(TimeUnit.SECONDS.toMillis(elapsedTime));
		return UserExamsHelper.getInstance().persistData(exam).map(Exam::getLocalId);
	}

	@Override
	public Single<String> completeItemOnServer() {
		// The sync starts 500 ms after subscription and emits the synced exam's local id.
		return Single.just(exam.getLocalId())
				.delay(500, TimeUnit.MILLISECONDS)
				.flatMap(itemId -> UserExamsHelper.getInstance().syncExam(itemId))
				.map(Exam::getLocalId);
	}

	@Override
	public void showReport() {
		IntentHelper.showExamReport(this, exam.getLocalId());
		// Finishing removes the exam screen, so Back from the report does not return to it.
		finish();
	}

	@Override
	public int getSubmitMessageResource() {
		return R.string.submit_exam_message;
	}

	@Override
	public int getStopMessageResource() {
		return R.string.stop_exam_message;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	public void showOnlineDialog() {
		// Confirming the dialog pushes a value into restartTimer, which resumes the timer.
		DialogHelper.showDialog(this, "You need to be Online to complete this action", () -> timerAdapter.restartTimer.onNext(""));
	}


}
