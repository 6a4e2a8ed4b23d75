/*
 * Shows a report for either an exam, chosen by the "examId" extra, or an assignment, chosen by an
 * "assignmentId" above 0. It resolves the ordered question ids and relays the accuracy stream into
 * a BehaviorSubject that fragments read through getExamAccuracyObservable. From the report a
 * question opens in an answered-question fragment. The chosen list of 1-based question positions
 * and the current index into it are held in fields and mirrored to shared preferences, so
 * next/previous navigation and the toolbar enabled state fall back to the stored values when the
 * fields are null.
 */
package com.ixrario.app.exams.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.exams.fragments.ExamAnsweredQuestionFragment;
import com.ixrario.app.exams.fragments.ExamReportFragment;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.exams.model.ExamAccuracy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class ExamReportActivity extends BaseNavDrawerActivity {

	/**
	 * Exactly one of examId or a positive assignmentId selects the report type; examId wins when
	 * both are set.
	 */
	String examId;
	Long assignmentId;
	/**
	 * Question ids in exam order; a 1-based position p maps to questionNumbers.get(p - 1).
	 */
	List<Long> questionNumbers;
	List<Integer> questionsList;
	Integer currentQuestion;
	BehaviorSubject<ExamAccuracy> examAccuracyObservable;

	@Override
	protected Fragment createFragment() {
		return ExamReportFragment.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Extras are read before super.onCreate so the fields are already set while the base setup
		// runs.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			examId = extras.getString("examId");
			// A missing key yields -1, which fails the later > 0 checks.
			assignmentId = extras.getLong("assignmentId", -1);
		}
		super.onCreate(savedInstanceState);

		// A BehaviorSubject replays the latest accuracy, so a fragment that subscribes after the
		// value arrives still receives it.
		examAccuracyObservable = BehaviorSubject.create();

		if (examId != null) {
			getSupportActionBar().setTitle("Exam Report");

			questionNumbers = UserExamsHelper.getInstance().getExamQuestionNumbers(examId);
			// A null list means the exam cannot be resolved, so the user is sent to the main menu
			// and setup stops.
			if (questionNumbers == null) {
				IntentHelper.showMainMenu(this);
				Toast.makeText(Application.getInstance(), R.string.exam_was_changed, Toast.LENGTH_SHORT).show();
				return;
			}

			// The exam stream is both subscribed and observed on the computation scheduler, while
			// the assignment stream below only sets subscribeOn.
			UserExamsHelper.getInstance().getExamAccuracyObservable(examId).
					subscribeOn(Schedulers.computation())
					.observeOn(Schedulers.computation())
					.subscribe(accuracy -> examAccuracyObservable.onNext(accuracy));

		} else if (assignmentId > 0) {
			getSupportActionBar().setTitle("Assignment Report");
			questionNumbers = AssignmentHelper.getInstance().getAssignmentQuestionNumbers(assignmentId);
			if (questionNumbers == null) {
				IntentHelper.showMainMenu(this);
				Toast.makeText(Application.getInstance(), R.string.exam_was_changed, Toast.LENGTH_SHORT).show();
				return;
			}
			AssignmentHelper.getInstance().getAssignmentAccuracyObservable(assignmentId).
					subscribeOn(Schedulers.computation())
					.subscribe(accuracy -> examAccuracyObservable.onNext(accuracy));
		}

	}

	@Override
	protected String getLogTag() {
		return "ExamReportActivity";
	}

	/**
	 * The parameter list holds positions and shadows the field, hence this. to tell them apart.
	 * With [2, 5, 9] and questionNumber 5, the index is 1, the question id is
	 * this.questionNumbers.get(4) and the shown number is 5. indexOf returns -1 when the position
	 * is not in the list.
	 */
	public void showQuestionAnswer(Integer questionNumber, List<Integer> questionNumbers) {
		this.questionsList = questionNumbers;
		currentQuestion = this.questionsList.indexOf(questionNumber);
		saveQuestionsToPref(this.questionsList, currentQuestion);
		if (examId != null) {
			pushFragment(ExamAnsweredQuestionFragment.getInstance(examId, this.questionNumbers.get(this.questionsList.get(currentQuestion) - 1), this.questionsList.get(currentQuestion)));
		} else if (assignmentId > 0) {
			pushFragment(ExamAnsweredQuestionFragment.getInstance(assignmentId, this.questionNumbers.get(this.questionsList.get(currentQuestion) - 1), this.questionsList.get(currentQuestion)));
		} else {
			FLog.logException(new NullPointerException("Not found id for exam answer"));
		}
	}

	/**
	 * Writes the list as JSON and the index as an int to the "preferences" file; apply() saves
	 * asynchronously.
	 */
	private void saveQuestionsToPref(List<Integer> questionsList, Integer currentQuestion) {
		SharedPreferences mPrefs = getSharedPreferences("preferences", 0);
		SharedPreferences.Editor editor = mPrefs.edit();

		Gson gson = JsonUtils.getGson();
		String json = gson.toJson(questionsList);
		editor.putString("questionsList", json);
		editor.putInt("currentQuestion", currentQuestion);
		editor.apply();
	}

	private List<Integer> getQuestionsListFromPref() {
		SharedPreferences mPrefs = getSharedPreferences("preferences", 0);
		String json = mPrefs.getString("questionsList", "");
		Type type = new TypeToken<List<Integer>>() {
		}.getType();
		Gson gson = JsonUtils.getGson();
		return gson.fromJson(json, type);
	}

	private Integer getCurrentQuestionFromPref() {
		SharedPreferences mPrefs = getSharedPreferences("preferences", 0);
		// -1 means no index has been saved.
		return mPrefs.getInt("currentQuestion", -1);
	}

	/**
	 * Moves forward only while the index is below the last one. The existing fragment is updated
	 * in place rather than a new one being pushed, then the toolbar is rebuilt.
	 */
	public void showNextQuestion() {
		if (questionsList == null) {
			questionsList = getQuestionsListFromPref();
		}
		if (currentQuestion == null) {
			currentQuestion = getCurrentQuestionFromPref();
		}
		if (currentQuestion < questionsList.size() - 1) {
			currentQuestion++;
			if (examId != null) {
				ExamAnsweredQuestionFragment currentFragment = (ExamAnsweredQuestionFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragmentContainer);
				currentFragment.setQuestion(examId, questionNumbers.get(questionsList.get(currentQuestion) - 1), questionsList.get(currentQuestion));
			} else if (assignmentId > 0) {
				ExamAnsweredQuestionFragment currentFragment = (ExamAnsweredQuestionFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragmentContainer);
				currentFragment.setQuestion(assignmentId, questionNumbers.get(questionsList.get(currentQuestion) - 1), questionsList.get(currentQuestion));
			}
			showToolbarButtons();
		}
	}

	/**
	 * Mirrors showNextQuestion but stops at index 0, and only refreshes the button state instead
	 * of rebuilding the toolbar.
	 */
	public void showPreviousQuestion() {
		if (questionsList == null) {
			questionsList = getQuestionsListFromPref();
		}
		if (currentQuestion == null) {
			currentQuestion = getCurrentQuestionFromPref();
		}
		if (currentQuestion > 0) {
			currentQuestion--;
			if (examId != null) {
				ExamAnsweredQuestionFragment currentFragment = (ExamAnsweredQuestionFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragmentContainer);
				currentFragment.setQuestion(examId, questionNumbers.get(questionsList.get(currentQuestion) - 1), questionsList.get(currentQuestion));
			} else if (assignmentId > 0) {
				ExamAnsweredQuestionFragment currentFragment = (ExamAnsweredQuestionFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragmentContainer);
				currentFragment.setQuestion(assignmentId, questionNumbers.get(questionsList.get(currentQuestion) - 1), questionsList.get(currentQuestion));
			}
			updateBarEnabledState();
		}
	}

	/**
	 * Each call inflates a fresh button view and replaces whatever the toolbar area held, so the
	 * listeners are rewired every time.
	 */
	public void showToolbarButtons() {
		View view = getLayoutInflater().inflate(R.layout.exam_toolbar_report, null);
		LinearLayout linearLayout = toolbar.findViewById(R.id.toolbarArea);
		linearLayout.removeAllViews();
		Toolbar.LayoutParams lp = new Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		linearLayout.setLayoutParams(lp);
		linearLayout.addView(view);

		View next = view.findViewById(R.id.next);
		next.setOnClickListener(view1 -> showNextQuestion());
		View previous = view.findViewById(R.id.previous);
		previous.setOnClickListener(view1 -> showPreviousQuestion());
		updateBarEnabledState();
	}

	public void clearToolbar() {
		LinearLayout linearLayout = toolbar.findViewById(R.id.toolbarArea);
		linearLayout.removeAllViews();
	}

	private void updateBarEnabledState() {
		if (questionsList == null) {
			questionsList = getQuestionsListFromPref();
		}
		if (currentQuestion == null) {
			currentQuestion = getCurrentQuestionFromPref();
		}
		View next = toolbar.findViewById(R.id.next);
		// With 3 questions, index 2 disables next and index 0 disables previous.
		next.setEnabled(currentQuestion < questionsList.size() - 1);
		View previous = toolbar.findViewById(R.id.previous);
		previous.setEnabled(currentQuestion > 0);
	}

	public Observable<ExamAccuracy> getExamAccuracyObservable() {
		// asObservable hides the subject, so callers can only subscribe, not emit.
		return examAccuracyObservable.asObservable();
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

}
