/*
 * Stores flashcard notes locally, one per card number since that is the key, and keeps them in
 * step with the server. addFlashcardNote writes a note tied to the session of an answer for the
 * same card. syncFlashcardNote and syncFlashcardNoteFeedback post a note and store the server
 * reply with SyncNeeded cleared, or flag the local note SyncNeeded on failure. updateLocalChange
 * retries flagged notes, and getDataFromServer replaces the table while keeping them.
 */
package com.ixrario.app.flashcards.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.daos.FlashcardAnswerDao;
import com.ixrario.app.common.daos.FlashcardAnswersNote;
import com.ixrario.app.common.daos.FlashcardAnswersNoteDao;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.flashcards.requests.GetFlashcardAnswersNoteRequest;
import com.ixrario.app.flashcards.requests.PostFlashcardNote;
import com.ixrario.app.main.helpers.UserHelper;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FlashcardAnswersNoteHelper extends BaseDataHelper<FlashcardAnswersNote, Long> {

    private static FlashcardAnswersNoteHelper instance;

    public static FlashcardAnswersNoteHelper getInstance() {
        if (instance == null) {
            instance = new FlashcardAnswersNoteHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "FlashcardAnswersNoteHelper";
    }

    private FlashcardAnswersNoteHelper() {
        super(DbHelper.getInstance(Application.getInstance()).flashcardAnswersNoteDao);
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() ->

        {
            isLoading = true;
            // The success handler posts back onto the dispatch queue before it touches the table.
            Utils.addRequest(new GetFlashcardAnswersNoteRequest(notes -> getDispatchQueue().postRunnable(() ->

            {
                FLog.d("FlashcardAnswersNoteHelper", "response card notes success ");
                // Full replace, except notes still flagged SyncNeeded are kept: flashCardNum is the
                // key, so inserting them last replaces the server copy of the same card.
                List<FlashcardAnswersNote> unsynced = dao.queryBuilder().where(FlashcardAnswersNoteDao.Properties.SyncNeeded.eq(true)).build().list();
                dao.deleteAll();
                dao.insertOrReplaceInTx(notes);
                dao.insertOrReplaceInTx(unsynced);
                isLoading = false;
                loadingData.onNext(notes);
            }), error -> {
                FLog.e("FlashcardAnswersNoteHelper", "occurred error card notes sync : " + error.getMessage());
                isLoading = false;
                // On failure the table is left untouched, isLoading is cleared and an empty array
                // is pushed.
                loadingData.onNext(new FlashcardAnswersNote[0]);
            }));
        });
    }

    /**
     * Posts every note flagged SyncNeeded and emits one empty string once each one has replied.
     * take(counter) ends the never() base after that many emissions; for example, two flagged
     * notes complete after the second reply. With no flagged notes the value is emitted at once.
     * The BehaviorSubject is never completed.
     */
    public Observable<String> updateLocalChange() {
        BehaviorSubject<String> result = BehaviorSubject.create();
        Observable<Object> objectObservable = Observable.never();

        List<FlashcardAnswersNote> list = dao.queryBuilder().where(FlashcardAnswersNoteDao.Properties.SyncNeeded.eq(true)).build().list();

        int counter = list.size();
        for (FlashcardAnswersNote item : list) {
            objectObservable = objectObservable.mergeWith(syncFlashcardNoteFeedback(item.getFlashCardNum()));
        }

        objectObservable.take(counter).subscribe(o -> {
                    FLog.d("FlashcardAnswersNoteHelper", "flashcard answer got");
                }, throwable -> {
                    FLog.e("FlashcardAnswersNoteHelper", "error occurred while posting changed flashcard notes " + throwable);
                },
                () -> {
                    result.onNext("");
                });
        if (counter == 0) {
            result.onNext("");
        }

        return result.asObservable();
    }

    /**
     * Does nothing unless there is a current user and an answer row for the card. The note takes
     * that answer's session id. insertOrReplace on the card-number key replaces any earlier note
     * for the card, and no request is sent.
     */
    public void addFlashcardNote(Long flashcardNum, String flashcardNote, Boolean isFav) {
        UserInfo user = UserHelper.getInstance().getCurrentUser();
        if (user != null) {
            FlashcardAnswer answer = getFlashcardAnswerByCardNumber(flashcardNum);
            if (answer != null) {
                FlashcardAnswersNote newNote = GreenDaoInstanceHelper.getFlashcardNote(flashcardNum, flashcardNote, Calendar.getInstance().getTime(), isFav, user, answer.getFlashcardSessionId());
                dao.insertOrReplace(newNote);
            }
        }
    }

    /**
     * Posts the card's note only when both the note and a current user exist. The reply replaces
     * the local note by key with SyncNeeded cleared. On failure the local note is flagged so
     * updateLocalChange retries it. The caller receives nothing back.
     */
    public void syncFlashcardNote(Long flashcardNum){
        FlashcardAnswersNote note = getDataById(flashcardNum);
        UserInfo user = UserHelper.getInstance().getCurrentUser();

        if (note != null && user != null){
            FLog.e("FlashcardAnswersNoteHelper", "Sync : note not found, created empty one");
            Utils.addRequest(new PostFlashcardNote(noteServerResponse -> {
                noteServerResponse.setSyncNeeded(false);
                dao.insertOrReplace(noteServerResponse);
                FLog.d("FlashcardAnswersNoteHelper", " notes added");
            }, error -> {
                FLog.e("FlashcardAnswersNoteHelper", "notes add error occurred: " + error.getMessage());
                note.setSyncNeeded(true);
                dao.insertOrReplace(note);
            },user.getId(),note));
        }
    }

    /**
     * Sends the same request as syncFlashcardNote, but the returned stream emits one empty string
     * and completes on either outcome. If the note or the current user is missing, no request is
     * sent and the stream never emits.
     */
    public Observable<String> syncFlashcardNoteFeedback(Long flashcardNum){
        PublishSubject<String> result = PublishSubject.create();

        FlashcardAnswersNote note = getDataById(flashcardNum);
        UserInfo user = UserHelper.getInstance().getCurrentUser();

        if (note != null && user != null){
            FLog.e("FlashcardAnswersNoteHelper", "Sync : note not found, created empty one");
            Utils.addRequest(new PostFlashcardNote(noteServerResponse -> {
                noteServerResponse.setSyncNeeded(false);
                dao.insertOrReplace(noteServerResponse);
                FLog.d("FlashcardAnswersNoteHelper", " notes added");
                result.onNext("");
                result.onCompleted();
            }, error -> {
                FLog.e("FlashcardAnswersNoteHelper", "notes add error occurred: " + error.getMessage());
                note.setSyncNeeded(true);
                dao.insertOrReplace(note);
                result.onNext("");
                result.onCompleted();
            },user.getId(),note));
        }

        return result.asObservable();
    }

    private FlashcardAnswersNote getFlashcardAnswerNoteByCardNumber(Long flashcardNum) {
        List<FlashcardAnswersNote> answer = dao.queryBuilder().where(FlashcardAnswersNoteDao.Properties.FlashCardNum.eq(flashcardNum)).build().list();
        if (!answer.isEmpty()) {
            return answer.get(0);
        }
        return null;
    }

    /**
     * Reads the answer table through DbHelper because this helper's dao holds notes. The query
     * sets no order, so when a card has several answers, this code does not fix which one supplies
     * the session id.
     */
    private FlashcardAnswer getFlashcardAnswerByCardNumber(Long flashcardNum) {
        List<FlashcardAnswer> answer = DbHelper.getInstance(Application.getInstance()).flashcardAnswerDao.queryBuilder().where(FlashcardAnswerDao.Properties.FlashCardNum.eq(flashcardNum)).build().list();
        if (!answer.isEmpty()) {
            return answer.get(0);
        }
        return null;
    }

    /**
     * Finds the note by querying on card number and returns null when none matches.
     */
    public FlashcardAnswersNote getDataById(Long flashcardNum) {
        return getFlashcardAnswerNoteByCardNumber(flashcardNum);
    }

    /**
     * Removes every note, including notes still flagged SyncNeeded.
     */
    public void onLogout() {
        dao.deleteAll();
    }
}
