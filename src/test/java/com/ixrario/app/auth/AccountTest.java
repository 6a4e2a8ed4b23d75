/*
 * Exercises the account authenticator through its binder interface, and the receiver for account
 * changes. The first addAccount answers with an Intent for AuthActivity; signing in on that screen
 * and confirming its dialog sends a second result, with the account name and type, to the same
 * caller. A second addAccount then sends nothing. Removing the account and broadcasting
 * LOGIN_ACCOUNTS_CHANGED_ACTION clears the cached logged-in state.
 */
package com.ixrario.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.auth.services.IxrarioAuthenticatorService;
import com.ixrario.app.common.application.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account authenticator and the account-changed receiver. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void addAccountSignsInThroughAuthActivityAndAnswersTheCaller() throws Exception {
        // The caller keeps up to two results: the first goes to slot 0 and any later one to slot
        // 1, so the sign-in Intent and the final account answer are kept apart.
        Bundle[] results = new Bundle[2];
        IAccountAuthenticatorResponse caller = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { results[results[0] == null ? 0 : 1] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        String type = RuntimeEnvironment.getApplication().getString(R.string.g_account_type);
        // The service is bound with the authenticator action, and its binder is wrapped as
        // IAccountAuthenticator, the way AccountManager reaches it.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(IxrarioAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        authenticator.addAccount(caller, type, null, null, new Bundle());
        Intent login = results[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, login).setup().get();
        TestSupport.click(auth, R.id.signIn_button);
        TestSupport.browse(auth, "&login_hint=student%40example.com");
        // Sign-in ends with a dialog, and its positive button must be pressed before the caller
        // gets its answer.
        TestSupport.waitFor("the left-hand question", () -> ShadowDialog.getLatestDialog() != null);
        TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the caller's answer", () -> results[1] != null);
        assertEquals(TestSupport.EMAIL, results[1].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, results[1].getString(AccountManager.KEY_ACCOUNT_TYPE));

        // an account exists now: no second sign-in is offered
        results[0] = null;
        // Slot 0 was cleared just before this call, so a null here shows that the second call sent
        // nothing.
        authenticator.addAccount(caller, type, null, null, new Bundle());
        assertNull(results[0]);

        // the account removed behind the app's back (system settings): the cached state follows
        assertTrue(IxrarioAccount.isLogged(Application.getInstance(), true));
        AccountManager.get(Application.getInstance()).removeAccountExplicitly(IxrarioAccount.getInstance(Application.getInstance()));
        // The broadcast is sent by hand after the removal, and the wait then polls isLogged until
        // it reports false.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        TestSupport.waitFor("the cached state", () -> !IxrarioAccount.isLogged(Application.getInstance(), true));
    }
}
