/*
 * Decides how to fill a local table when a caller asks for it to be initialised. A digest fetch is
 * started when the database already has rows and a full fetch when it is empty, and the returned
 * observable emits true and completes when the inherited loadingData stream emits. Subclasses
 * supply getDigestFromServer.
 */
package com.ixrario.app.common.helpers;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.greendao.AbstractDao;

import rx.Observable;

public abstract class DigestBaseDataHelper<T,K> extends BaseDataHelper<T,K> {
    public DigestBaseDataHelper(AbstractDao<T, K> dao) {
        super(dao);
    }

    protected abstract void getDigestFromServer();

    @Override
    public Observable<Boolean> initIfEmptyObservable() {
        return Observable.create(subscriber -> {
            // While a load is already running, the subscriber only waits for that load's emission,
            // and no new fetch is started.
            if (isLoading) {
                loadingData.map(ts -> new ArrayList<T>(Arrays.asList(ts)))
                        .subscribe(t -> {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        });
                return;
            }
            if (!isDatabaseEmpty()) {
                // data is already stored locally, only fetch the digest
                loadingData.map(ts -> new ArrayList<T>(Arrays.asList(ts)))
                        .subscribe(t -> {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        });
                // In both branches the subscription is made before the fetch call starts.
                getDigestFromServer();
            } else {
                loadingData.map(ts -> new ArrayList<T>(Arrays.asList(ts)))
                        .subscribe(t -> {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        });
                getDataFromServer();
            }
        });
    }
}
