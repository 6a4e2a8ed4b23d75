package com.ixrario.app.auth.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrario.app.auth.IxraRioAuthenticator;

/**
 * Service to handle Account authentication. It instantiates the authenticator and returns its IBinder.
 */
public class IxrarioAuthenticatorService extends Service {
    private IxraRioAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // One authenticator is created per service instance, and every bind returns its binder.
        mAuthenticator = new IxraRioAuthenticator(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
