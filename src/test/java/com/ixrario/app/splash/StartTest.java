package com.ixrario.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.TextView;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: from the launcher through sign-in to the dashboard. */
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
        TestSupport.waitFor("the greeting", () -> {
            TextView hello = main.findViewById(R.id.hello_label);
            return hello != null && hello.getText().length() > 0;
        });
    }
}
