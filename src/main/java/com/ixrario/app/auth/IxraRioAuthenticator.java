/*
 * Account authenticator whose only working operation is addAccount. If an account of
 * IxrarioAccount.TYPE already exists it returns null; otherwise it returns a bundle holding an
 * Intent for AuthActivity, which carries the requested type and the caller's response object.
 * Every other operation returns null.
 */
package com.ixrario.app.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrario.app.auth.activities.AuthActivity;

public class IxraRioAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public IxraRioAuthenticator(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, final String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        AccountManager accountManager = AccountManager.get(mContext);
        final Account[] accounts = accountManager.getAccountsByType(IxrarioAccount.TYPE);
        final Bundle resultBundle;
        // The check uses IxrarioAccount.TYPE rather than the accountType argument, so any existing
        // app account blocks adding another.
        if (accounts.length != 0) {
            // Skip showing the login screen. Account already exists.
            resultBundle = null;
        } else {
            Intent intent = new Intent(mContext, AuthActivity.class);
            intent.putExtra("com.ixrario.mobile.EXTRA_TOKEN_TYPE", accountType);
            // Carries the response object into the activity, which is how an authenticator
            // activity can hand its result back to the AccountManager caller.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, accountAuthenticatorResponse);

            resultBundle = new Bundle();
            // Caller options are copied first, so the KEY_INTENT set next wins over any same key
            // in them; null options are skipped.
            if (null != options) {
                resultBundle.putAll(options);
            }
            resultBundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return resultBundle;
    }

    /**
     * The remaining operations are unsupported and return null without touching the response.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
        return null;
    }
}
