/*
 * Runs a practice question session on top of BaseQuestionActivity. onCreate reads an optional
 * question limit and builds a PracticeQuestionsFilter from the subject list and the user's saved
 * filter. Questions are then drawn from a generator built from that filter, and each answer is
 * saved through AnswerHelper. When the limit is hit or the user stops, a completion dialog can
 * open a report of answers given between dateStart and dateEnd.
 */
package com.ixrario.app.questions.activities;

import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseQuestionActivity;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.models.PastQuestionsFilter;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.PQGeneration.QuestionGenerator;
import com.ixrario.app.questions.helpers.QuestionHelper;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class QuestionActivity extends BaseQuestionActivity {
    /**
     * Set once the completion dialog is shown, so isQuestionsEnded returns false from then on.
     */
    private boolean dialogShowed = false;
    /**
     * Null when the intent has no extras, and 0 when extras exist without this key, since getInt
     * defaults to 0; isQuestionsEnded treats both as no limit.
     */
    private Integer questionCountLimit;
    private PracticeQuestionsFilter questionsFilter;
    private QuestionGenerator generator;
    /**
     * dateStart is taken when the activity is created and dateEnd when the report is requested;
     * together they bound the report's date window.
     */
    private Date dateStart, dateEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle extras = getIntent().getExtras();
        questionCountLimit = extras != null ? Integer.valueOf(extras.getInt("questionCountLimit")) : null;
        // initPqSession runs only after subjects and the user filter both arrive. On error it is
        // logged and the user is returned to the main menu.
        LegalSubjectHelper.getInstance().getDataSafeObservable()
                .flatMap(subjects -> {
                    return UserHelper.getInstance().getFilterQuestion().toObservable()
                            .map(filterQuestion -> new PracticeQuestionsFilter(filterQuestion, subjects));
                })
                .subscribe(filter -> {
                    questionsFilter = filter;
                    initPqSession();
                }, error -> {
                    FLog.e("QuestionActivity", error.toString());
                    IntentHelper.showMainMenu(QuestionActivity.this);
                    finish();
                });
        dateStart = new Date();
    }

    @Override
    protected void finishStudy() {
        dialogShowed = true;
        // The dialog's three actions are: show the report, go to the main menu, or continue with
        // the next question through onNextClicked.
        DialogHelper.showDialogQuestionNumberComplete(this, counter,
                this::showReport,
                () -> IntentHelper.showMainMenu(QuestionActivity.this),
                this::onNextClicked);
    }

    private void showReport() {
        dateEnd = new Date();
        // The zip only waits until both topic and answer data are loaded; its combined value is
        // thrown away before the subjects are fetched.
        Observable.zip(LegalTopicHelper.getInstance().initIfEmptyObservable(),
                AnswerHelper.getInstance().initIfEmptyObservable(),
                (topics, answers) -> new Object())
                .flatMap(result -> LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subjects -> {
                    PastQuestionsFilter filter = new PastQuestionsFilter(dateStart, dateEnd);
                    filter.flaggedOnly = Boolean.FALSE;
                    filter.setDateFlag(PastQuestionsFilter.DateFlag.SPECIFIC_DATES.id_2);
                    // Both correct and incorrect answers are kept, so the report covers answered
                    // questions of either outcome within the window, across every topic of the
                    // returned subjects.
                    filter.answeredIncorrectly = filter.answeredCorrectly = Boolean.TRUE;

                    for (Subject subject : subjects) {
                        filter.topics.addAll(subject.getTopics());
                    }

                    IntentHelper.showPastQuestions(QuestionActivity.this, QuestionHelper.getInstance().getPastQuestions(filter));
                    finish();
                }, error -> {
                    FLog.logException(error);
                    IntentHelper.showMainMenu(QuestionActivity.this);
                });
    }

    @Override
    protected String getLogTag() {
        return "QuestionActivity";
    }

    @Override
    public Observable<String> processAnswerChoice(Long questionId, String answer, Long elapsedTimeSeconds) {
        // Delegates the save to AnswerHelper and returns its observable unchanged.
        return AnswerHelper.getInstance().insertAnswer(questionId, answer, elapsedTimeSeconds);
    }

    @Override
    public void onSaveAnswerError(Throwable error) {
    
    }

    @Override
    public void onStopClicked() {
        // Stopping early shows the same completion dialog as reaching the limit.
        finishStudy();
    }

    @Override
    public boolean isQuestionsEnded() {
        // Example: a limit of 10 with counter at 10 and no dialog shown yet gives true, while a
        // null or 0 limit always gives false.
        return questionCountLimit != null && questionCountLimit != 0 && !dialogShowed && questionCountLimit <= counter;
    }

    @Override
    public Long generateQuestionNumber() {
        // Built on first use from questionsFilter, so this must not run before the subscription in
        // onCreate has set the filter.
        if (generator == null)
            generator = QuestionHelper.getInstance().makeQuestionGenerator(questionsFilter);
        return generator.generateNextQuestion();
    }

    @Override
    public void incrementCounter() {
        counter += 1;
    }

    @Override
    public PracticeQuestionsFilter getQuestionsFilter() {
        return questionsFilter;
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    public boolean isAssignment() {
        return false;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
