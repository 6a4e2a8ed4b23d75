/*
 * Checks the environment dialog that the sign-in logo opens. Cancel leaves the stored environment
 * at DEV, while OK stores MASTER, and a later sign-in then reaches the backend with the master
 * environment. The dialog is opened twice through openEnvDialog, and both times the develop option
 * starts out checked.
 */
package com.ixrario.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.splash.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The environment switch of debug builds (U2): the sign-in logo opens it. */
@RunWith(RobolectricTestRunner.class)
public class EnvSwitchTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void okSwitchesLaterRequestsCancelKeepsTheEnvironment() throws Exception {
        // Starting at the splash screen is what brings up AuthActivity here.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AuthActivity auth = TestSupport.next(AuthActivity.class);

        Dialog dialog = openEnvDialog(auth);
        assertTrue(((RadioButton) dialog.findViewById(R.id.envDevelop)).isChecked());
        dialog.findViewById(R.id.envMaster).performClick();
        dialog.findViewById(R.id.btnCancel).performClick();
        // Choosing master and then Cancel leaves DEV stored.
        assertEquals("DEV", SharedPrefsHelper.getInstance().getEnv());

        dialog = openEnvDialog(auth);
        // Reopened after Cancel, the dialog shows develop again, so the cancelled choice was not
        // kept.
        assertTrue(((RadioButton) dialog.findViewById(R.id.envDevelop)).isChecked());
        dialog.findViewById(R.id.envMaster).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("MASTER", SharedPrefsHelper.getInstance().getEnv());

        TestSupport.signIn(auth, TestSupport.EMAIL);
        // The backend records the environment of the last /user request in lower case.
        assertEquals("master", StandIns.backend().lastEnv("/user"));
    }

    private static Dialog openEnvDialog(AuthActivity auth) {
        TestSupport.click(auth, R.id.img_logo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
