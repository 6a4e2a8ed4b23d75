/*
 * Keeps the list of legal subjects in a DbHelper DAO on top of BaseDataHelper. The base class's
 * data stream is re-sorted by subject name, and a second stream first loads the current user. When
 * that user's current session is the baby-bar session, the second stream keeps only the three ids
 * in BabyBarSubject. getDataFromServer fetches subjects on the dispatch queue, writes them to the
 * DAO and pushes them to loadingData. onLogout empties the table.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.requests.GetLegalSubjectsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class LegalSubjectHelper extends BaseDataHelper<Subject, Long> {
    private static final String LOG_TAG = "LegalSubjectHelper";
    private static LegalSubjectHelper instance;

    /**
     * Fixed subject ids kept in the filtered list. Each constant only carries its id.
     */
    enum BabyBarSubject {
        CRIMINAL_LAW(3),
        CONTRACTS(2),
        TORTS(6);

        long id;

        BabyBarSubject(long id) {
            this.id = id;
        }

        /**
         * A linear scan over the three constants. For example, containsId(6) returns true because
         * TORTS has id 6, and containsId(1) returns false.
         */
        public static boolean containsId(long id) {
            BabyBarSubject[] values = BabyBarSubject.values();
            for (BabyBarSubject v : values) {
                if (id == v.id) {
                    return true;
                }
            }
            return false;
        }
    }


    private LegalSubjectHelper() {
        super(DbHelper.getInstance(Application.getInstance()).legalSubjectDao);
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }

    /**
     * Created on first call and reused after that.
     */
    public static LegalSubjectHelper getInstance() {
        if (instance == null)
            instance = new LegalSubjectHelper();
        return instance;
    }

    @Override
    public Observable<List<Subject>> getDataSafeObservable() {
        return super.getDataSafeObservable()
                .map(subjects -> {
                    // Sorts the emitted list in place with String.compareTo, so the order is
                    // case-sensitive.
                    Collections.sort(subjects, (s1, s2) -> s1.getSubject().compareTo(s2.getSubject()));
                    return subjects;
                });
    }

    public Observable<List<Subject>> getBabyBarSubjectsObservable() {

        // Each emission of the current user starts a fresh subscription to the base data. Results
        // and errors are forwarded to the same subscriber.
        return rx.Observable.create(subscriber -> {
            UserHelper.getInstance().getCurrentUserRx(true)
                    .subscribe(userInfo -> {
                        // Calls super to skip this class's sorting override, since the map below
                        // sorts or filters on its own.
                        super.getDataSafeObservable()
                                .map(subjects -> {
                                    if (!userInfo.isBabyCurrentSession()) {
                                        Collections.sort(subjects, (s1, s2) -> s1.getSubject().compareTo(s2.getSubject()));
                                    } else {
                                        // In the baby-bar session, only subjects whose id matches
                                        // a BabyBarSubject pass, and they come back as a new
                                        // sorted list.
                                        List<Subject> filteredList = new ArrayList<>();
                                        for (Subject subject : subjects) {
                                            if (BabyBarSubject.containsId(subject.getId())) {
                                                filteredList.add(subject);
                                            }
                                        }
                                        Collections.sort(filteredList, (s1, s2) -> s1.getSubject().compareTo(s2.getSubject()));
                                        return filteredList;
                                    }
                                    return subjects;
                                })
                                .subscribe(subscriber);
                    }, error -> {
                        FLog.e(getTag(), "can not load subjects while user not synced: " + error.getMessage());
                        // User loading errors reach the subscriber as onError, so the subject list
                        // is never emitted without a known user.
                        subscriber.onError(error);
                    });
        });
    }

    @Override
    public void getDataFromServer() {
        // isLoading is set inside the queued runnable, and each callback clears it before emitting
        // to loadingData.
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            GetLegalSubjectsRequest request = new GetLegalSubjectsRequest(subjects -> {
                FLog.d(getTag(), "response legal subjects success ");
                // insertOrReplaceInTx overwrites rows whose keys match and leaves the other stored
                // subjects in place.
                dao.insertOrReplaceInTx(subjects);
                isLoading = false;
                loadingData.onNext(subjects);
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                // A failure emits an empty array instead of an error, so loadingData gets a value
                // on both outcomes.
                loadingData.onNext(new Subject[0]);
            });
            Utils.addRequest(request);
        });
    }

    /**
     * clear data on logout
     */
    public void onLogout() {
        dao.deleteAll();
    }
}
