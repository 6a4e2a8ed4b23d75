/*
 * Covers the start of the app under Robolectric. In the first test, sign-in reaches the dashboard
 * and leaves exactly one account of the app's type, named by the email. In the second, a refused
 * sign-in shows an error on AuthActivity, keeps the sign-in button and adds no account.
 */
package com.ixrario.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TextView;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: from the launcher through sign-in to the dashboard, and a refused sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void signInFromLauncherReachesDashboard() throws Exception {
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);

        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(main.getString(R.string.g_account_type));
        assertEquals(1, accounts.length);
        assertEquals(TestSupport.EMAIL, accounts[0].name);
        // A filled greeting shows the dashboard has loaded, so the subtitle and the button checks
        // see the final state.
        TestSupport.waitFor("the greeting", () -> ((TextView) main.findViewById(R.id.hello_label)).getText().length() > 0);
        // an unpaid user: the access subtitle, no practice entries
        assertEquals(main.getString(R.string.dashboard_subtitle_expired), ((TextView) main.findViewById(R.id.dates)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.pq_button).getVisibility());
    }

    @Test
    public void refusedSignInShowsItsError() throws Exception {
        // setup() takes the splash screen through create, start and resume, and the splash screen
        // then hands over to AuthActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AuthActivity auth = TestSupport.next(AuthActivity.class);
        TestSupport.click(auth, R.id.signIn_button);
        // The login hint names a user the backend does not know, so the browser step refuses the
        // sign-in.
        TestSupport.browse(auth, "&login_hint=nobody%40example.com");

        TextView error = auth.findViewById(R.id.error_text);
        TestSupport.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().length() > 0);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.signIn_button).getVisibility());
        assertEquals(0, AccountManager.get(auth).getAccountsByType(auth.getString(R.string.g_account_type)).length);
    }
}
