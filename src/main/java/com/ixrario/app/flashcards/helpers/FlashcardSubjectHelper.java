/*
 * Subjects handed out by getDataSafeObservable are sorted by subject first. getDataFromServer
 * upserts the server list into the table and pushes that list to loadingData.
 */
package com.ixrario.app.flashcards.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.FlashcardSubject;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.requests.GetFlashcardSubjectsRequest;

import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Helper class that reads flashcard subjects from DB
 * and refreshes them from server
 */
public class FlashcardSubjectHelper extends BaseDataHelper<FlashcardSubject, Long> {

    private static final String LOG_TAG = "FlashcardSubjectHelper";

    private static FlashcardSubjectHelper instance;


    private FlashcardSubjectHelper() {
        super(DbHelper.getInstance(Application.getInstance()).flashcardSubjectDao);
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }

    public static FlashcardSubjectHelper getInstance() {
        if (instance == null) {
            instance = new FlashcardSubjectHelper();
        }
        return instance;
    }

    @Override
    public Observable<List<FlashcardSubject>> getDataSafeObservable() {
        // Each emitted list is sorted in place with compareTo on getSubject, so callers receive it
        // in ascending order.
        return super.getDataSafeObservable().map(flashcardSubjects -> {
            Collections.sort(flashcardSubjects, (flashcardSubject, flashcardSubject1) -> flashcardSubject.getSubject().compareTo(flashcardSubject1.getSubject()));
            return flashcardSubjects;
        });
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            // insertOrReplaceInTx only adds or overwrites by key, so subjects missing from the
            // response stay in the table until onLogout clears it. The response is handled in the
            // request callback itself, not posted back to the dispatch queue.
            Utils.addRequest(new GetFlashcardSubjectsRequest(subjects -> {
                FLog.d(getTag(), "response flashcard subjects success ");
                dao.insertOrReplaceInTx(subjects);
                isLoading = false;
                loadingData.onNext(subjects);
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                // On failure nothing is written, isLoading is cleared and an empty array is pushed
                // so that subscribers still receive a value.
                loadingData.onNext(new FlashcardSubject[0]);
            }));
        });
    }

    public void onLogout() {
        dao.deleteAll();
    }

}
