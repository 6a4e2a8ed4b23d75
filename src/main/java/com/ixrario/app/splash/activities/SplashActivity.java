package com.ixrario.app.splash.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.auth.fragments.LoginFragment;
import com.ixrario.app.base.activities.BaseActivity;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.ixrario.app.main.helpers.OktaHelper;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Launcher screen: fetches remote config, opens the database, then sends a signed-in user (after
 * a token refresh when due) to the dashboard and anyone else to the login.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteConfigHelper.getInstance().fetchRemoteConfig(true);
        // The first use copies the old unencrypted database into the encrypted one.
        DbHelper.getInstance(Application.getInstance());

        if (IxrarioAccount.isLogged(this, false)) {
            OktaHelper.getInstance().refreshTokenIfRequired()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        if (user != null) {
                            IntentHelper.showMainMenu(this);
                            finish();
                        } else {
                            showLogin();
                        }
                    }, error -> {
                        FLog.logException(error);
                        showLogin();
                    });
        } else {
            showLogin();
        }
    }

    /**
     * Opens the login in a new task; ARG_APP_LAUNCHED makes the login count this launch and
     * extraStartApp makes it go on to the dashboard.
     */
    private void showLogin() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra(LoginFragment.ARG_APP_LAUNCHED, true);
        intent.putExtra("extraStartApp", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getLogTag() {
        return "SplashActivity";
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    /**
     * False, so Application does not run its own login check (which would open the login without
     * ARG_APP_LAUNCHED) while this screen routes.
     */
    @Override
    public boolean isAuthRequired() {
        return false;
    }
}
