/*
 * Runs a question-by-question session on top of the drawer activity. A QuestionFragment shows the
 * current question and the user toggles an answer choice. Submitting hides the question and shows
 * an AnswerFragment in the container with the elapsed time. Subclasses supply question ids, the
 * filter, the end test, and the stop and finish actions. Timing comes from an AdaptiBaseAdapter
 * driven through its timer, restartTimer and stopTimer streams; localCompositeSubscription holds
 * the subscriptions, is rebuilt on resume and on each restart, and is ended on pause. An
 * inactivity guard shows an alert when the timer runs more than 600 past the last approved value,
 * and closes the activity two minutes later unless the alert's callback resets it.
 */
package com.ixrario.app.base.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.models.QuestionFilter;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.dialogs.TotalQuestionDialog;
import com.ixrario.app.questions.fragments.AnswerFragment;
import com.ixrario.app.questions.fragments.QuestionFragment;
import com.ixrario.app.settings.dialogs.SettingsDialog;

import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

abstract public class BaseQuestionActivity extends BaseNavDrawerActivity {

	/**
	 * Current selection; the empty string means nothing is selected.
	 */
	private String answerChoice = "";
	protected boolean hidePassButton;
	protected int counter;
	/**
	 * Timer value saved when the alert's callback ran; the 600 threshold is measured from it.
	 */
	private long approvedInterval;
	/**
	 * Time the alert was shown, or null while no alert is pending. A non-null value also stops a
	 * second alert from opening.
	 */
	private Date alertDate;
	private AlertDialog alertDialog;
	/**
	 * Set by back so that onPause also clears the timer instead of only stopping it.
	 */
	private boolean onBackPressed;
	private TextView timer;
	private String timerValue;
	private boolean displayTimer = false;

	protected QuestionFragment questionFragment;
	private View questionToolbar;
	private RecyclerView questionsLayout;
	private View fragmentContainer;
	private PublishSubject<String> answerChanged;

	private AdaptiBaseAdapter timerAdapter;

	/**
	 * Live subscription to the timer stream. The restartTimer handler checks it so it never opens
	 * a second one.
	 */
	private Subscription timerSubscription;

	protected CompositeSubscription localCompositeSubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questionToolbar = findViewById(R.id.questionToolbar);
		timer = findViewById(R.id.timer);
		questionsLayout = findViewById(R.id.question);
		fragmentContainer = findViewById(R.id.fragmentContainer);
		localCompositeSubscription = new CompositeSubscription();
		answerChanged = PublishSubject.create();
		timerAdapter = new AdaptiBaseAdapter(this, true, localCompositeSubscription);
		// questionFragment is a static fragment in the layout, found by id rather than created.
		// The timer always shows for assignments; otherwise it shows only when the user's setting
		// asks, and stays hidden with no user.
		questionFragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.questionFragment);
		UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
		displayTimer = isAssignment() || (currentUser != null && currentUser.getQuizShowTimer());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause ended the old set, and a CompositeSubscription that has been unsubscribed ends
		// anything added to it later, so a new set is needed.
		if (localCompositeSubscription != null)
			localCompositeSubscription.unsubscribe();
		localCompositeSubscription = new CompositeSubscription();
		setUpTimer();
		// Sent after setUpTimer so the counting resumes with subscribers in place.
		timerAdapter.restartTimer.onNext("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops display updates and counting. The count itself is cleared only when leaving
		// through back.
		localCompositeSubscription.unsubscribe();
		timerAdapter.stopTimer.onNext("");
		if (onBackPressed) {
			timerAdapter.clearTimer();
		}
	}

    /**
     * Does not call the drawer's back handling, so an open drawer is not closed here. Back always
     * marks the exit and runs the subclass's stop action.
     */
    @Override
    public void onBackPressed() {
        onBackPressed = true;
        onStopClicked();
    }

    /**
     * Starts the first question. It hides the toolbar when the filter turns the timer off, builds
     * a new adapter on the current local set, hides the answer container and loads a question id.
     */
    public void initPqSession() {
		if(!getQuestionsFilter().getDisplayTimer()) {
			findViewById(R.id.questionToolbar).setVisibility(View.GONE);
		}
		timerAdapter = new AdaptiBaseAdapter(this, true, localCompositeSubscription);
		fragmentContainer.setVisibility(View.GONE);
		questionFragment.setQuestionId(generateQuestionNumber(), getQuestionsFilter());
		timerAdapter.resetTimerClearedFlag();
	}

    protected abstract void finishStudy();

	protected void startTimer() {
		setUpTimer();
		timerAdapter.restartTimer.onNext("");
	}

	/**
	 * When the subclass reports the end, only finishStudy runs. Otherwise it resets the timer and
	 * choice, loads the next id, removes the answer fragment and brings the question view back.
	 */
	public void onNextClicked() {
		if (isQuestionsEnded()) {
			finishStudy();
			return;
		}
		restartTimer();
		answerChoice = "";
		questionFragment.setQuestionId(generateQuestionNumber(), getQuestionsFilter());
		fragmentContainer.setVisibility(View.GONE);
		Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (existingFragment != null)
			getSupportFragmentManager().beginTransaction().remove(existingFragment).commitAllowingStateLoss();
		showQuestionView();
		timerAdapter.resetTimerClearedFlag();
	}

	/**
	 * Skips to a new question without showing an answer. The answer container is left as it is.
	 */
	public void onPassClicked() {
		restartTimer();
		answerChoice = "";
		questionFragment.setQuestionId(generateQuestionNumber(), getQuestionsFilter());
		timerAdapter.resetTimerClearedFlag();
	}

	public abstract void onStopClicked();

	public abstract QuestionFilter getQuestionsFilter();

	public abstract boolean isAssignment();

	/**
	 * The timer pauses while the dialog is open, and the callback restarts it.
	 */
	public void onSettingsClicked() {
		pauseTimer();
		SettingsDialog.newInstance(!isAssignment(),UserHelper.getInstance().getCurrentUser().getQuizEnableHighlight(),UserHelper.getInstance().getCurrentUser().getQuizShowTimer(),
			(enableHighlight, enableTimer, scaleChanged)-> {
			// The stored highlight value is compared before updateUser changes it, so
			// refreshNeeded sees the old value.
			boolean refreshNeeded = scaleChanged || UserHelper.getInstance().getCurrentUser().getQuizEnableHighlight() != enableHighlight;
			// The timer toggle applies only outside assignments, where the timer always shows.
			if(!isAssignment())
				if(UserHelper.getInstance().getCurrentUser().getQuizShowTimer() != enableTimer)
				updateToolbar(enableTimer);
			updateUser(enableHighlight, enableTimer);
			if(refreshNeeded) {
				questionFragment.refreshAdapter(enableHighlight);
				}

			startTimer();
		}).show(getSupportFragmentManager(), "SettingsDialog");
	}

	/**
	 * Pauses the timer and fetches one performance snapshot off the main thread. It then shows the
	 * totals together with counter; the dialog's callback restarts the timer.
	 */
	public void onTotalQuestionNumberClicked() {
		pauseTimer();
		UserHelper.getInstance().getPerformanceSafeObservable(null,null)
				.take(1)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(dto-> TotalQuestionDialog.newInstance(this::startTimer, counter, dto.getDailyTotalQuestions(), dto.getTotalQuestions()).show(getSupportFragmentManager(), "TotalQuestionDialog"), FLog::logException);
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void incrementCounter() {};

	private void updateUser(boolean enableHighlight, boolean enableTimer) {
		// The function returns true when either setting changed, and the helper receives that
		// flag. The highlight check reads the stored current user; the timer check reads the user
		// passed in.
		UserHelper.getInstance().performChangesOnCurrentUserAndSync(user-> {
			boolean isChanged = UserHelper.getInstance().getCurrentUser().getQuizEnableHighlight() != enableHighlight;
			if(isChanged)
				user.setQuizEnableHighlight(enableHighlight);
			if(!isAssignment() && user.getQuizShowTimer() != enableTimer){
				user.setQuizShowTimer(enableTimer);
				isChanged = true;
			}
			return isChanged;
		}).subscribe(u->{}, FLog::logException);
	}

	/**
	 * The toolbar fades and slides back only when the filter displays the timer. Its visibility is
	 * set again when the animation ends.
	 */
	private void showQuestionView() {
		questionsLayout.setVisibility(View.VISIBLE);
		if(getQuestionsFilter().getDisplayTimer()) {
			questionToolbar.setVisibility(View.VISIBLE);
			questionToolbar.setAlpha(0);
			questionToolbar
					.animate()
					.translationY(0)
					.alpha(1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							questionToolbar.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	private void hideQuestionView() {
		questionsLayout.setVisibility(View.GONE);
		// Slides the toolbar up by its own height while fading it out, then marks it GONE.
		if(getQuestionsFilter().getDisplayTimer()) {
			questionToolbar
					.animate()
					.translationY(-questionToolbar.getHeight())
					.alpha(0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							questionToolbar.setVisibility(View.GONE);
						}
					});
		}
	}

	public abstract Long generateQuestionNumber();

	public abstract boolean isQuestionsEnded();

	protected void updateToolbar(boolean enableTimer){
		displayTimer = enableTimer;
		if(!enableTimer) {
			findViewById(R.id.questionToolbar).setVisibility(View.GONE);
		} else {
			findViewById(R.id.questionToolbar).setVisibility(View.VISIBLE);
			showQuestionView();
		}
	}

	/**
	 * Acts only when a live timer subscription exists. The count is stopped but not cleared, so
	 * startTimer resumes from it.
	 */
	protected void pauseTimer(){
		if (timerSubscription != null && !timerSubscription.isUnsubscribed()){
			timerSubscription.unsubscribe();
			timerAdapter.stopTimer.onNext("");
		}
	}

	public void onSubmitClicked(final Long questionId) {
		// The choice is copied and cleared before the asynchronous step, so the answer fragment
		// gets the choice made at submit time.
		final String aAnswerChoice = answerChoice;
		answerChoice = "";
		timerAdapter.stopTimer.onNext("");
		timerAdapter.clearTimer();

		FLog.d(getLogTag(), "question num : " + aAnswerChoice);

		hideQuestionView();
		// lastOrDefault emits only when the timer stream completes. It gives the last value, or 1
		// if the stream emitted none, and only then is the answer fragment shown.
		timerAdapter.timer
				.lastOrDefault(1L)
				.subscribe(timer-> {
					changeFragment(AnswerFragment.getInstance(questionId, aAnswerChoice, JsonUtils.getGson().toJson(getQuestionsFilter()), timer), true);
					fragmentContainer.setVisibility(View.VISIBLE);
				});
	}

	public abstract void onSaveAnswerError(Throwable e);

	public abstract Observable<String> processAnswerChoice(final Long questId, final String choice, final Long elapsedTimeSeconds);

	public boolean isUserAnswer(String choice) {
		return answerChoice.equals(choice);
	}

	public boolean isAnswered(){
		return answerChoice != null && answerChoice.length() > 0;
	}

	public Observable<String> getAnswerObservable(){
		return answerChanged.asObservable();
	}

	/**
	 * Tapping the selected choice again deselects it; any other choice replaces it. For example,
	 * tapping "B" publishes "B", and tapping "B" again publishes "". Every change, deselection
	 * included, is published.
	 */
	public void onQuestionAnswered(String choice){
		if(answerChoice != null && answerChoice.equals(choice)){
			answerChoice = "";
		} else {
			answerChoice = choice;
		}
		answerChanged.onNext(answerChoice);
	}

	/**
	 * Each timer value is first checked against the inactivity threshold, then formatted and
	 * shown. For example, with approvedInterval 0, a value of 601 opens the alert; if the callback
	 * then sets approvedInterval to 601, the next alert needs a value above 1201.
	 */
	private void setUpTimer() {
		timerSubscription = timerAdapter.timer.
				doOnNext(timerValue -> {
					if (alertDate == null) {
						if (timerValue - approvedInterval > 600) {
							alertDate = new Date();
							if(!isFinishing())
								showAlert(timerValue);
						}
					}
					checkAlertDate();
				}).map(TimeFormatHelper::formatTimingColon).subscribe(newTimer -> {
					timerValue = newTimer;
				if (timer != null)
					timer.setText(timerValue);
			});
		localCompositeSubscription.add(timerSubscription);

		// Resubscribes on a restart signal only when no live timer subscription exists, for
		// example after pauseTimer.
		localCompositeSubscription.add(timerAdapter.restartTimer
				.subscribe(ss->{
					if (timerSubscription != null && !timerSubscription.isUnsubscribed()) return;
					timerSubscription = timerAdapter.timer.
							doOnNext(timerValue -> {
								if (alertDate == null) {
									if (timerValue - approvedInterval > 600) {
										alertDate = new Date();
										if(!isFinishing())
											showAlert(timerValue);
									}
								}
								checkAlertDate();
							}).map(TimeFormatHelper::formatTimingColon).subscribe(newTimer -> {
								FLog.d(getLogTag(), newTimer);
								timerValue = newTimer;
								if (timer != null)
									timer.setText(timerValue);
							});
						localCompositeSubscription.add(timerSubscription);
					}
						)
				);
		if(!displayTimer)
			timer.setVisibility(View.GONE);
		else
			timer.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on each timer tick. Integer division turns milliseconds into whole minutes, so 119999
	 * ms gives 1 and nothing happens, while 120000 ms gives 2 and the alert is dismissed and the
	 * activity finished.
	 */
	private void checkAlertDate() {
		if (alertDate != null) {
			Date currentDate = new Date();
			long diff = currentDate.getTime() - alertDate.getTime();
			long minutes = diff / 1000 / 60;
			if (minutes >= 2) {
				alertDialog.dismiss();
				finish();
			}
		}
	}

	private void showAlert(Long timerValue) {
		// The callback clears the pending alert and moves the threshold base to the value at which
		// the alert appeared, not the value when the callback runs.
		alertDialog = DialogHelper.showQuestionsTimerAlert(this, () -> {
			alertDate = null;
			approvedInterval = timerValue;
		});
	}

	/**
	 * Order of steps: end the old subscriptions, stop and clear the count, make a new set, signal
	 * a restart, then subscribe again through setUpTimer.
	 */
	protected void restartTimer(){
		localCompositeSubscription.unsubscribe();
		timerAdapter.stopTimer.onNext("");
		timerAdapter.clearTimer();
		localCompositeSubscription = new CompositeSubscription();
		timerAdapter.restartTimer.onNext("");
		setUpTimer();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.questions_a;
	}

	/**
	 * Subclasses set the flag; this getter exposes it to other classes.
	 */
	public boolean isHidePassButton(){
		return hidePassButton;
	}
}
