/*
 * Reacts to an account-change broadcast by waiting 200 ms on a background scheduler, then
 * refreshing the cached login state on the main thread.
 */
package com.ixrario.app.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountChangedReceiver extends BroadcastReceiver{

    @Override

    public void onReceive(final Context context, final Intent intent) {

        // The emitted value is ignored and acts only as a one-shot timer; onReceive returns before
        // the delayed refresh runs.
        Observable.just("")
                .delay(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    IxrarioAccount.onAccountChanged(context);
                });
    }
}
