/*
 * Hosts the sign-in screen and doubles as an account-authenticator activity. When AccountManager
 * starts it with an AccountAuthenticatorResponse in the intent, onCreate tells that caller the
 * request is continuing, and finish later answers it with the stored result bundle or a cancel
 * error. LoginFragment calls onTokenReceived after a successful sign-in; it adds the device
 * account, saves the token fields on IxrarioAccount and starts a user sync. It then opens the main
 * menu or finishes, first showing a hand-orientation dialog when the user's orientation is
 * undefined.
 */
package com.ixrario.app.auth.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.auth.fragments.LoginFragment;
import com.ixrario.app.base.activities.BaseActivity;
import com.ixrario.app.common.Constants;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.models.AuthModel;
import com.ixrario.app.main.helpers.UserHelper;

public class AuthActivity extends BaseActivity {

    /**
     * Set only when an AccountManager caller launched this activity; finish clears it, so that
     * caller gets at most one answer.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /**
     * Filled by setAccountAuthenticatorResult and sent by finish; while it is still null, finish
     * reports a cancellation instead.
     */
    private Bundle mResultBundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide Support Action Bar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        // onRequestContinued tells the waiting AccountManager caller that the request is being
        // handled interactively rather than failing.
        mAccountAuthenticatorResponse =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    protected Fragment createFragment() {
        // Passes the launch intent's ARG_APP_LAUNCHED flag, false when absent, on to the
        // fragment's arguments.
        return LoginFragment.newInstance(getIntent().getBooleanExtra(LoginFragment.ARG_APP_LAUNCHED, false));
    }

    public void onTokenReceived(AuthModel authModel) {

        // Creating the account on the device and setting the auth token we got
        final Account account = new IxrarioAccount(authModel.email);
        AccountManager am = AccountManager.get(this);

        Bundle result = new Bundle();

        // addAccountExplicitly returns false when the account cannot be added, for example when
        // one with the same name and type already exists; the bundle then holds only an error
        // message.
        if (am.addAccountExplicitly(account, "" /* no password */, new Bundle() /* no user data */)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authModel.accessToken);
        } else {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Account already exists");
        }

        // update Okta info
        IxrarioAccount.setTokenType(authModel.tokenType);
        IxrarioAccount.setAccessToken(authModel.accessToken);
        IxrarioAccount.setIdToken(authModel.idToken);
        IxrarioAccount.setTokenExpirationTime(authModel.accessTokenExpirationTime);
        IxrarioAccount.setRefreshToken(authModel.refreshToken);
        IxrarioAccount.setUserEmail(authModel.userInfo.getEmail());

        // The sync runs in the background and is not awaited; a failure is only logged and does
        // not stop the navigation below.
        UserHelper.getInstance().beginActivityAndSync()
                .subscribe(aVoid -> FLog.i("AuthActivity", "beginActivityAndSync.done: " + "onTokenReceived"), FLog::logException);

        // The bundle is only stored here; finish is the one that hands it to the AccountManager
        // caller.
        setAccountAuthenticatorResult(result);
        setResult(Activity.RESULT_OK);
        
        // Check if the left/right hand coordination is undefined
        boolean mustSetDirectionPref = authModel.userInfo != null
                && authModel.userInfo.getHandOrientationEnum() == Constants.HandOrientation.UNDEFINED;
        // Check if we should start the app after login
        boolean startApp = getIntent().getBooleanExtra("extraStartApp", false);

        // Both branches do the same navigation; with an undefined orientation it waits until the
        // dialog invokes its callback.
        if (mustSetDirectionPref) {
            // Show the left hand support alert
            AlertDialogHelper.showLeftHandSupportAlert(this, () -> {
                if (startApp) {
                    DownloadHelper.getInstance().setLogOut(false);
                    IntentHelper.showMainMenu(this);
                } else {
                    finish();
                }
            });
        } else {
            if (startApp) {
                DownloadHelper.getInstance().setLogOut(false);
                IntentHelper.showMainMenu(this);
            } else {
                finish();
            }
        }
    }

    @Override
    protected String getLogTag() {
        return "AuthActivity";
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public boolean isAuthRequired() {
        // Returning false lets this screen be shown while no user is signed in.
        return false;
    }

    @Override
    public void finish() {
        // For example, if the user backs out before any token arrives, mResultBundle is still null
        // and the caller receives ERROR_CODE_CANCELED.
        if (mAccountAuthenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
                        "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
