/*
 * Serves a list of greenDAO entities from the local database and refreshes it from the server,
 * letting callers share one load in flight. Subclasses supply getTag and getDataFromServer; loaded
 * arrays reach waiting subscribers through loadingData, and isLoading tells new callers to wait
 * for that emission rather than start another load. Reads by id and saves go straight to the DAO.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.common.utils.DispatchQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import rx.Observable;
import rx.Single;
import rx.subjects.PublishSubject;

public abstract class BaseDataHelper<T, K> {
    /**
     * Created on first use and named by the subclass tag.
     */
    private DispatchQueue dispatchQueue;

    protected AbstractDao<T, K> dao;
    /**
     * Read here to decide whether to join a running load; this class only reads it.
     */
    protected volatile boolean isLoading;
    /**
     * A PublishSubject replays nothing, so each caller has to subscribe before the load emits; the
     * methods below subscribe first and only then call getDataFromServer.
     */
    protected PublishSubject<T[]> loadingData;


    public BaseDataHelper(AbstractDao<T, K> dao) {
        this.dao = dao;
        loadingData = PublishSubject.create();
    }

    protected DispatchQueue getDispatchQueue() {
        if (dispatchQueue == null) {
            dispatchQueue = new DispatchQueue(getTag());
        }
        return dispatchQueue;
    }

    public abstract String getTag();

    public abstract void getDataFromServer();

    // LOAD DATA

    public Observable<List<T>> getDataSafeObservable() {
        return Observable.create((Observable.OnSubscribe<List<T>>) subscriber -> {
            if (isLoading) {
                // With take(1), this subscriber only receives the next load and then completes.
                loadingData
                        .map(data -> new ArrayList<>(Arrays.asList(data)))
                        .take(1)
                        .subscribe(subscriber);
            } else {
                // Rows already stored are emitted at once, but the server load still runs
                // afterwards to refresh them.
                List<T> dataFromDataBase = getDataFromDataBase();
                if (!dataFromDataBase.isEmpty()) {
                    subscriber.onNext(dataFromDataBase);
                    subscriber.onCompleted();
                } else {
                    // With an empty table the subscriber waits for the next loaded array, copied
                    // into a mutable list.
                    loadingData
                            .map(data -> new ArrayList<>(Arrays.asList(data)))
                            .take(1)
                            .subscribe(subscriber);
                }

                getDataFromServer();
            }
        });
    }

    public Observable<Boolean> initIfEmptyObservable() {
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            if (isLoading) {
                loadingData
                        .map(data -> new ArrayList<>(Arrays.asList(data)))
                        .take(1)
                        .subscribe(res -> {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        });
            } else {
                // Emits true with no server call when the table already has rows; otherwise it
                // waits for the first load.
                if (!isDatabaseEmpty()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else {
                    loadingData
                            .map(data -> new ArrayList<>(Arrays.asList(data)))
                            .take(1)
                            .subscribe(res -> {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            });

                    getDataFromServer();
                }
            }
        });
    }

    public List<T> getDataFromDataBase() {
        return dao.loadAll();
    }

    boolean isDatabaseEmpty() {
        return dao.count() == 0;
    }

    public T getDataById(K id){
        return dao.load(id);
    }

    public Single<T> getDataByIdRx(K id){
        return Single.create(subscriber -> subscriber.onSuccess(dao.load(id)));
    }

    // SAVE DATA

    public Single<T> persistData(T data) {
        if (data == null) {
            // A null item is not written and resolves to null straight away.
            return Single.just(null);
        }
        // insertOrReplace overwrites any row that has the same key.
        return dao.rx().insertOrReplace(data).doOnNext(d -> FLog.v(getTag(), "persistData " + d)).toSingle();
    }
}
