package com.ixrario.app.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Test steps of the settings, about, review and environment tests. Robolectric keeps started
 * activities newest first, so each step first waits until the start it wants is the newest one
 * (an earlier start, such as the browser's, would be taken instead).
 */
public final class Screens {
    private Screens() {
    }

    /** {@link TestSupport#signIn} with the waits above; returns the dashboard. */
    public static MainActivity signIn(String email) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return signIn(next(AuthActivity.class), email);
    }

    /** Signs in as the email from the sign-in screen; returns the dashboard. */
    public static MainActivity signIn(AuthActivity auth, String email) throws Exception {
        TestSupport.click(auth, R.id.signIn_button);
        browse(auth, "&login_hint=" + URLEncoder.encode(email, "UTF-8"));
        TestSupport.waitFor("the left-hand question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        return next(MainActivity.class);
    }

    /** Waits until the activity has started its AppAuth request, then plays the browser for it. */
    public static void browse(Activity from, String extraQuery) throws Exception {
        request(from);
        TestSupport.browse(from, extraQuery);
    }

    /** Plays a browser the user closes: AppAuth is back in front without a redirect. */
    public static void closeBrowser(Activity from) {
        Intent started = request(from);
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started).setup();
        management.pause().resume();
        shadowOf(from).receiveResult(started, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
        TestSupport.settle();
    }

    private static Intent request(Activity from) {
        Intent[] request = new Intent[1];
        TestSupport.waitFor("the browser request", () -> {
            ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
            request[0] = r != null && r.intent.hasExtra("authIntent") ? r.intent : null;
            return request[0] != null;
        });
        return request[0];
    }

    /** Waits until the newest start is of that activity, then launches it. */
    public static <T extends Activity> T next(Class<T> type) {
        TestSupport.waitFor("start of " + type.getSimpleName(), () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        });
        return TestSupport.next(type);
    }

    /** Taps the drawer entry with that title and returns the screen it opens. */
    public static <T extends Activity> T openFromDrawer(Activity from, int titleRes, Class<T> type) {
        ListView drawer = from.findViewById(R.id.left_drawer);
        String title = from.getString(titleRes);
        int[] position = {-1};
        TestSupport.waitFor("the drawer entry " + title, () -> {
            for (int i = 0; i < drawer.getCount(); i++) {
                Object item = drawer.getItemAtPosition(i);
                if (item instanceof NavDrawerMenuItem && title.equals(((NavDrawerMenuItem) item).labelString)) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        drawer.performItemClick(null, position[0], drawer.getItemIdAtPosition(position[0]));
        // the drawer runs the entry after a short delay (it waits for the drawer to close)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return next(type);
    }

    /** Puts the saved fields back into the live backend record. */
    public static void restore(JsonObject live, JsonObject saved) {
        for (String key : new ArrayList<>(live.keySet())) {
            live.remove(key);
        }
        saved.entrySet().forEach(e -> live.add(e.getKey(), e.getValue()));
    }
}
