/*
 * Keeps the local flashcard answer table in step with the server. Answers are created and changed
 * in the local database first, keyed by a LocalId, and then sent to the server as posts or
 * updates. Each server reply is written back under the same LocalId. Rows the server has not
 * received keep a null Id, and rows whose update failed are flagged SyncNeeded. postLocalAnswers
 * and updateLocalChange retry those two groups, and getDataFromServer keeps both groups when it
 * replaces the table.
 */
package com.ixrario.app.flashcards.helpers;

import android.os.Handler;
import android.os.Looper;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.daos.FlashcardAnswerDao;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.flashcards.requests.GetFlashcardsAnswersRequest;
import com.ixrario.app.flashcards.requests.PostFlashcardAchievements;
import com.ixrario.app.flashcards.requests.PostFlashcardAnswerRequest;
import com.ixrario.app.flashcards.requests.UpdateFlashcardAnswerRequest;
import com.ixrario.app.main.helpers.UserHelper;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FlashcardAnswerHelper extends BaseDataHelper<FlashcardAnswer, String> {

    private static FlashcardAnswerHelper instance;

    public static FlashcardAnswerHelper getInstance() {
        if (instance == null) {
            instance = new FlashcardAnswerHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "FlashcardAnswerHelper";
    }

    public FlashcardAnswerHelper() {
        super(DbHelper.getInstance(Application.getInstance()).flashcardAnswerDao);
    }

    @Override
    public void getDataFromServer() {
        // The refresh starts on the helper's dispatch queue, and the success handler posts back to
        // that queue, so the table merge runs there and not on the thread that delivers the
        // response.
        getDispatchQueue().postRunnable(() ->

        {
            isLoading = true;
            Utils.addRequest(new GetFlashcardsAnswersRequest(questionsAnswers -> getDispatchQueue().postRunnable(() ->

            {
                FLog.d("FlashcardAnswerHelper", "response questions success ");
                // Replaces the whole table with the server copy. Local rows that have no server Id
                // yet, or that are flagged SyncNeeded, are kept over the server copy.
                List<FlashcardAnswer> unsynced = dao.queryBuilder().whereOr(FlashcardAnswerDao.Properties.Id.isNull(),
                        FlashcardAnswerDao.Properties.SyncNeeded.eq(true)).build().list();
                // A matched server row takes the local row's LocalId, which is the table key. The
                // unsynced rows inserted after it then overwrite it, so one server answer does not
                // end up as two rows. Unsynced rows with a null Id match nothing and are simply
                // added again.
                for (FlashcardAnswer local : unsynced) {
                    for (FlashcardAnswer remote : questionsAnswers) {
                        if (local.getId() != null && local.getId().equals(remote.getId())) {
                            remote.setLocalId(local.getLocalId());
                        }
                    }
                }
                // The unsynced list was read before this delete, so those rows survive it. Local
                // rows the server no longer returns are dropped.
                dao.deleteAll();
                dao.insertOrReplaceInTx(questionsAnswers);
                // These are inserted last, so where a LocalId is shared the local unsynced copy
                // wins.
                dao.insertOrReplaceInTx(unsynced);
                isLoading = false;
                loadingData.onNext(questionsAnswers);
            }), error -> {
                FLog.e("FlashcardAnswerHelper", "occurred error : " + error.getMessage());
                isLoading = false;
                // On failure the table is left untouched, isLoading is cleared and subscribers get
                // an empty array.
                loadingData.onNext(new FlashcardAnswer[0]);
            }));
        });
    }


    /**
     * Posts every row that has no server Id yet and emits one empty string once all replies are
     * in. Each insertAnswerFeedback stream emits once, on success or failure. The merge starts
     * from never(), which does not complete by itself, so take(counter) ends it. For example, with
     * three rows, completion follows the third reply. The BehaviorSubject keeps the value for late
     * subscribers and is never completed.
     */
    public Observable<String> postLocalAnswers() {
        BehaviorSubject<String> result = BehaviorSubject.create();
        Observable<Object> objectObservable = Observable.never();

        List<FlashcardAnswer> list = dao.queryBuilder().where(FlashcardAnswerDao.Properties.Id.isNull()).build().list();

        int counter = list.size();
        for (FlashcardAnswer item : list) {
            objectObservable = objectObservable.mergeWith(insertAnswerFeedback(item));
        }

        objectObservable.take(counter).subscribe(o -> {
                    FLog.d("FlashcardAnswerHelper", "flashcard answer got");
                }, throwable -> {
                    FLog.e("FlashcardAnswerHelper", "error occurred while posting local flashcard answers " + throwable);
                },
                () -> {
                    result.onNext("");
                });
        // With no rows no request is sent, so the value is emitted here without waiting for a
        // reply.
        if (counter == 0) {
            result.onNext("");
        }

        return result.asObservable();
    }

    /**
     * Uses the same counting scheme as postLocalAnswers, applied to rows flagged SyncNeeded and
     * sent through updateFeedback. A failed update leaves the row flagged, so the next call picks
     * it up again.
     */
    public Observable<String> updateLocalChange() {
        BehaviorSubject<String> result = BehaviorSubject.create();
        Observable<Object> objectObservable = Observable.never();

        List<FlashcardAnswer> list = dao.queryBuilder().where(FlashcardAnswerDao.Properties.SyncNeeded.eq(true)).build().list();

        int counter = list.size();
        for (FlashcardAnswer item : list) {
            objectObservable = objectObservable.mergeWith(updateFeedback(item));
        }

        objectObservable.take(counter).subscribe(o -> {
                    FLog.d("FlashcardAnswerHelper", "flashcard answer got");
                }, throwable -> {
                    FLog.e("FlashcardAnswerHelper", "error occurred while posting changed flashcard answers " + throwable);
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
     * Emits one empty string and then completes, on both success and failure. On success the
     * server copy is stored under the row's LocalId with SyncNeeded cleared. On failure the local
     * row is flagged SyncNeeded so that updateLocalChange retries it.
     */
    private Observable<String> update(FlashcardAnswer item) {
        PublishSubject<String> result = PublishSubject.create();
        Utils.addRequest(new UpdateFlashcardAnswerRequest(answer -> {
            answer.setLocalId(item.getLocalId());
            answer.setSyncNeeded(false);
            dao.update(answer);
            FLog.d("FlashcardAnswerHelper", "Flashcard Answer Updated");
            result.onNext("");
            result.onCompleted();
        }, error -> {
            item.setSyncNeeded(true);
            dao.update(item);
            FLog.e("FlashcardAnswerHelper", "Error occurred update flashcard answer: " + error.getMessage());
            result.onNext("");
            result.onCompleted();
        }, item));
        return result.asObservable();
    }

    /**
     * Behaves like update; updateLocalChange uses this method, while setAnswer uses update.
     */
    private Observable<String> updateFeedback(FlashcardAnswer item) {
        PublishSubject<String> result = PublishSubject.create();
        Utils.addRequest(new UpdateFlashcardAnswerRequest(answer -> {
            answer.setLocalId(item.getLocalId());
            answer.setSyncNeeded(false);
            dao.update(answer);
            FLog.d("FlashcardAnswerHelper", "Flashcard Answer Updated");
            result.onNext("");
            result.onCompleted();
        }, error -> {
            item.setSyncNeeded(true);
            dao.update(item);
            FLog.e("FlashcardAnswerHelper", "Error occurred update flashcard answer: " + error.getMessage());
            result.onNext("");
            result.onCompleted();
        }, item));
        return result.asObservable();
    }

    /**
     * Returns the answers for one card number. Without a current user or a start date, every
     * answer for the card is returned.
     */
    public List<FlashcardAnswer> getAnswerByCardId(Long cardId) {

        QueryBuilder<FlashcardAnswer> queryBuilder = dao.queryBuilder()
                .where(FlashcardAnswerDao.Properties.FlashCardNum.eq(cardId));
        UserInfo userInfo = UserHelper.getInstance().getCurrentUser();

        if (userInfo != null) {
            if (userInfo.getFlashcardsStart() != null) {
                //Only answers given on or after the user's flashcards start date
                queryBuilder.where(FlashcardAnswerDao.Properties.AnswerDate.ge(userInfo.getFlashcardsStart()));
            }
        }

        return queryBuilder.build().list();
    }

    /**
     * The reply and any error are only logged; nothing is stored locally.
     */
    public void postFlashcardAchievements(Long flashCardId) {
        Utils.addRequest(new PostFlashcardAchievements(response -> FLog.d("FlashcardAnswerHelper", "Flashcard Achievements Inserted"),
                error -> FLog.e("FlashcardAnswerHelper", "Error occurred insert flashcard achievements: " + error.getMessage()),
                flashCardId));
    }

    /**
     * Saves a new answer row and emits its LocalId right away, before the server replies; the
     * stream does not complete. The body runs on each subscription, so two subscriptions insert
     * two rows. If the post fails the row keeps a null Id, and postLocalAnswers sends it later.
     */
    public Observable<String> insertNewAnswer(final Long flashcardId) {
        return Observable.create(subscriber -> {
            UserHelper.getInstance().getCurrentUserRx(true).subscribe(currentUser -> {
                FlashcardAnswer newAnswer = GreenDaoInstanceHelper.getFlashcardAnswerInstance(flashcardId, 0L, new Date(), currentUser);
                dao.insert(newAnswer);
                subscriber.onNext(newAnswer.getLocalId());
                Utils.addRequest(new PostFlashcardAnswerRequest(newAnswerFromServer -> {
                    newAnswerFromServer.setLocalId(newAnswer.getLocalId());
                    // The stored row is read again because setAnswer may have changed its value
                    // while the post was in flight. For example, the user marks the card known, so
                    // the stored value is 1. If the reply carries a different value, the reply
                    // takes 1 and is flagged SyncNeeded, so updateLocalChange later sends the
                    // user's choice.
                    FlashcardAnswer stored = dao.load(newAnswer.getLocalId());
                    if (stored != null && !Objects.equals(stored.getAnswers(), newAnswerFromServer.getAnswers())) {
                        newAnswerFromServer.setAnswers(stored.getAnswers());
                        newAnswerFromServer.setSyncNeeded(true);
                    }
                    // The reply now carries the row's LocalId, so it replaces the local row in
                    // place.
                    dao.update(newAnswerFromServer);
                    FLog.d("FlashcardAnswerHelper", "Flashcard Answer Inserted");
                }, error -> FLog.e("FlashcardAnswerHelper", "Error occurred insert flashcard answer: " + error.getMessage()), newAnswer));
            }, throwable -> {
                FLog.e("FlashcardAnswerHelper", throwable.toString());
            });
        });
    }

    /**
     * Emits one empty string and then completes, whether the post succeeds or fails. On failure
     * nothing is written, so the row keeps its null Id and the next postLocalAnswers posts it
     * again.
     */
    public Observable<String> insertAnswerFeedback(FlashcardAnswer item) {
        PublishSubject<String> result = PublishSubject.create();
        Utils.addRequest(new PostFlashcardAnswerRequest(answer -> {
            answer.setLocalId(item.getLocalId());
            dao.update(answer);
            FLog.d("FlashcardAnswerHelper", "Flashcard Answer Inserted");
            result.onNext("");
            result.onCompleted();
        }, error -> {
            FLog.e("FlashcardAnswerHelper", "Error occurred insert flashcard answer: " + error.getMessage());
            result.onNext("");
            result.onCompleted();
        }, item));
        return result.asObservable();
    }

    /**
     * Stores 1 for known and 2 for not known, writing the change locally first. A row that already
     * has a server Id is pushed as an update. Otherwise it goes to the server later with its post,
     * or, if that post was already sent, is marked for sync when its reply comes. The result is
     * emitted after 500 ms on the main thread.
     */
    public Observable<String> setAnswer(String answerId, boolean isKnow) {
        PublishSubject<String> result = PublishSubject.create();
        FlashcardAnswer flashcardAnswer = getDataById(answerId);
        flashcardAnswer.setAnswers(isKnow ? 1L : 2L);
        flashcardAnswer.update();
        if (flashcardAnswer.getId() != null) {
            // This emits once update's stream emits, and that happens for both outcomes of the
            // request.
            update(flashcardAnswer).subscribe(item -> {
                result.onNext("");
                result.onCompleted();
            });
        } else {
            // No request is sent on this branch; the emission is only delayed and runs on the main
            // looper.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                result.onNext("");
                result.onCompleted();
            }, 500);
        }

        return result.asObservable();
    }

    /**
     * Clears every answer row, including rows that are not yet synced.
     */
    public void onLogout() {
        dao.deleteAll();
    }
}
