/*
 * Walks the app from launch to the dashboard under Robolectric, saving a PNG of each screen it
 * reaches. Each step waits on the main looper until the next activity or dialog appears, and fails
 * if that takes too long. The sign-in, the dialog answer and the dashboard are taken in this fixed
 * order.
 */
package com.ixrario.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * The start example (README: the start command): starts the stand-in servers, launches the app
 * from its launcher under Robolectric, plays the browser for sign-in, and saves a screenshot of
 * each screen it reaches under target/screens. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        // No login is stored after setUp, so the splash sends the user to the sign-in screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AuthActivity auth = TestSupport.next(AuthActivity.class);
        save(auth, "1-sign-in");
        TestSupport.click(auth, R.id.signIn_button);
        // The email is URL-encoded into login_hint so the sign-in page signs in that user.
        TestSupport.browse(auth, "&login_hint=" + URLEncoder.encode(TestSupport.EMAIL, "UTF-8"));
        TestSupport.waitFor("the left-hand question", () -> ShadowDialog.getLatestDialog() != null);
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2-left-hand-question");
        // The dialog is answered with its negative button, after which the app opens the
        // dashboard.
        TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        MainActivity main = TestSupport.next(MainActivity.class);
        // The greeting is filled in asynchronously; waiting for non-empty text, then settling,
        // keeps the screenshot from showing a half-loaded dashboard.
        TestSupport.waitFor("the dashboard's greeting",
                () -> ((TextView) main.findViewById(R.id.hello_label)).getText().length() > 0);
        TestSupport.settle();
        save(main, "3-dashboard");
    }

    private static void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws Exception {
        // The size comes from the laid-out view. A decor view filling the 360x640dp xhdpi screen
        // (2x density) gives a 720x1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, on the first save.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
