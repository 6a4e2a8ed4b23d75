/*
 * Starts background loading of reference and user data, then refetches answers and exam data when
 * the server reports that performance has changed. performInit runs init and then
 * answersPerformanceSync on a new thread. init subscribes each helper's initIfEmptyObservable on
 * the io scheduler, ignores the emitted values and logs errors. Each sync method skips its server
 * fetches while NetworkSyncManager reports a queued sync, and only logs a message instead.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.common.receivers.NetworkSyncManager;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswerHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswersNoteHelper;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.profile.helpers.CountryHelper;
import com.ixrario.app.profile.helpers.ExamDateHelper;
import com.ixrario.app.profile.helpers.LawSchoolHelper;
import com.ixrario.app.profile.helpers.RegionHelper;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import rx.schedulers.Schedulers;

public class InitRequestsHelper {

    /**
     * The thread only makes the subscribe calls. The actual loading runs on io scheduler threads,
     * so this returns without waiting for any data.
     */
    public static void performInit(){
        new Thread(() -> {
            // init returns as soon as every subscription is made. The performance check below
            // therefore runs alongside the initial loads, not after them.
            init();
            answersPerformanceSync();
        }).start();
    }

    public static void init(){
        // Each subscription has an empty onNext, so it is kept only for the side effect of filling
        // the local store. A failure in one helper is logged and does not stop the others.
        LegalSubjectHelper.getInstance().initIfEmptyObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(subject -> {},FLog::logException);
        LegalTopicHelper.getInstance().initIfEmptyObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(subject -> {},FLog::logException);
        QuestionHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(question -> {},FLog::logException);
        UserExamsHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(question -> {},FLog::logException);
        FlashcardsHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(question -> {},FLog::logException);
        AnswerHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(answers -> {},FLog::logException);
        AssignmentHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(assignments -> {},FLog::logException);
        FlashcardAnswerHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(answers -> {},FLog::logException);
        FlashcardAnswersNoteHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(flashcardNotes -> {},FLog::logException);
        CountryHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(countries -> {},FLog::logException);
        RegionHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(regions -> {},FLog::logException);
        LawSchoolHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(schools -> {},FLog::logException);
        ExamDateHelper.getInstance().initIfEmptyObservable().subscribeOn(Schedulers.io()).subscribe(examDates -> {},FLog::logException);
    }

    public static void answersPerformanceSync(){
        // take(1) handles only the first result of the check. No error callback is given here,
        // unlike the subscriptions in init.
        UserHelper.getInstance().checkServerPerformance().take(1).subscribe(inSync->{
            if (!inSync){
                FLog.d("Performance changed : "+!inSync);
                // A queued sync blocks the refetch, and nothing in this method retries it later.
                if (!NetworkSyncManager.getInstance().syncQueued()){
                    AnswerHelper.getInstance().getDataFromServer();
                    UserExamsHelper.getInstance().getDataFromServer();
                } else FLog.d("sync in progress request data for performance sync later");
            }
        });
    }

    public static void answerExamsSync(){
        // Same queued-sync guard as the performance check, but it refreshes only the answers.
        if (!NetworkSyncManager.getInstance().syncQueued()){
            AnswerHelper.getInstance().getDataFromServer();
        } else FLog.d("sync in progress, request answers data later");
    }

    public static void flashcardsAnswersSync(){
        // Both flashcard answer and note data are skipped together while a sync is queued.
        if (!NetworkSyncManager.getInstance().syncQueued()){
            FlashcardAnswerHelper.getInstance().getDataFromServer();
            FlashcardAnswersNoteHelper.getInstance().getDataFromServer();
        }
        else FLog.d("sync in progress, request flashcards answers data later");
    }
}
