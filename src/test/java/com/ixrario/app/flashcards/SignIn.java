package com.ixrario.app.flashcards;

import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * TestSupport.signIn, but first drops the splash's start of AuthActivity from the app-wide list of
 * activities started for a result, which TestSupport.browse would otherwise take for the browser
 * request.
 */
public final class SignIn {
    private SignIn() {
    }

    /** Starts the app from its launcher and signs in as the email; returns the dashboard. */
    public static MainActivity signIn(String email) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AuthActivity auth = TestSupport.next(AuthActivity.class);
        while (shadowOf(auth).getNextStartedActivityForResult() != null) {
            // drop it
        }
        TestSupport.click(auth, R.id.signIn_button);
        TestSupport.browse(auth, "&login_hint=" + URLEncoder.encode(email, "UTF-8"));
        TestSupport.waitFor("the left-hand question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        return TestSupport.next(MainActivity.class);
    }
}
