package com.ixrario.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.splash.activities.SplashActivity;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * Drives the app under Robolectric the way a user and the host system would: starts the stand-in
 * servers, plays the browser for sign-in, waits for background work, and stores the user's data
 * and access on the backend stand-in.
 */
public final class TestSupport {
    public static final String EMAIL = "student@example.com";
    public static final long DAY = 24L * 3600 * 1000;

    private TestSupport() {
    }

    /** Starts the servers with the data file's state, forgets the app's singletons from an earlier test, installs a browser. */
    public static void setUp() {
        try {
            StandIns.backend().reset();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        resetSingletons();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        browser.filter = new IntentFilter(Intent.ACTION_VIEW);
        browser.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.filter.addDataScheme("http");
        browser.filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.browser";
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Each test gets a new Application; the app's lazy singletons must not outlive it. */
    private static void resetSingletons() {
        File root = new File("target/classes/com/ixrario/app");
        resetIn(root, "com.ixrario.app");
    }

    private static void resetIn(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                resetIn(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$") && !name.equals("Application.class")) {
                try {
                    Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, TestSupport.class.getClassLoader());
                    for (Field field : c.getDeclaredFields()) {
                        int m = field.getModifiers();
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // not a class the app keeps a singleton of
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (background threads post to it); the app's
     * clock moves on as the wall clock does, so delayed work runs as on a device.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued work settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor("settle", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start an activity of that class (skipping others) and launches it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        settle();
        return activity;
    }

    /**
     * Plays the browser for an AppAuth request the app started from {@code from}: opens the page
     * with the given extra query, and hands the redirect back through AppAuth's own activity, the
     * way the system would. Returns nothing; the result reaches {@code from}.
     */
    public static void browse(Activity from, String extraQuery) throws Exception {
        Intent[] request = new Intent[1];
        waitFor("the browser request", () -> {
            ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            while (r != null && !r.intent.hasExtra("authIntent")) r = shadowOf(from).getNextStartedActivityForResult();
            request[0] = r == null ? null : r.intent;
            return request[0] != null;
        });
        Intent started = request[0];
        Intent browserIntent = started.getParcelableExtra("authIntent");
        HttpURLConnection page = (HttpURLConnection) new URL(browserIntent.getData() + extraQuery).openConnection();
        page.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        org.robolectric.android.controller.ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, started).setup();
        management.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(from, redirect)).resume();
        shadowOf(from).receiveResult(started, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
        settle();
    }

    /** Clicks the view with that id in the activity. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        settle();
    }

    /** Clicks a button of the latest AlertDialog. */
    public static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.getButton(which);
        button.performClick();
        settle();
    }

    /** Starts the app from its launcher and signs in as the email, answering the hand question if asked; returns the dashboard. */
    public static MainActivity signIn(String email) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return signIn(next(AuthActivity.class), email);
    }

    /** Signs in as the email from the sign-in screen, answering the hand question if asked; returns the dashboard. */
    public static MainActivity signIn(AuthActivity auth, String email) throws Exception {
        click(auth, R.id.signIn_button);
        browse(auth, "&login_hint=" + URLEncoder.encode(email, "UTF-8"));
        Intent[] dashboard = new Intent[1];
        waitFor("the left-hand question or the dashboard", () -> {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) return true;
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) dashboard[0] = i;
            }
            return dashboard[0] != null;
        });
        if (dashboard[0] == null) {
            clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
            return next(MainActivity.class);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, dashboard[0]).setup().get();
        settle();
        return main;
    }

    /** Taps the drawer entry with that title and returns the screen it opens. */
    public static <T extends Activity> T openFromDrawer(Activity from, int titleRes, Class<T> type) {
        ListView drawer = from.findViewById(R.id.left_drawer);
        String title = from.getString(titleRes);
        int[] position = {-1};
        waitFor("the drawer entry " + title, () -> {
            for (int i = 0; i < drawer.getCount(); i++) {
                Object item = drawer.getItemAtPosition(i);
                if (item instanceof NavDrawerMenuItem && title.equals(((NavDrawerMenuItem) item).labelString)) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        drawer.performItemClick(null, position[0], drawer.getItemIdAtPosition(position[0]));
        return next(type);
    }

    /** The first shown TextView under the root whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Grants the user a current bar session on the backend stand-in (test-only access). */
    public static JsonObject grantSession(String email) {
        JsonObject session = new JsonObject();
        session.addProperty("id", 100);
        session.addProperty("barSessionID", 1);
        session.addProperty("barExamState", 5);
        session.addProperty("startDate", iso(new Date(System.currentTimeMillis() - 30 * DAY)));
        session.addProperty("endDate", iso(new Date(System.currentTimeMillis() + 60 * DAY)));
        JsonArray sessions = StandIns.backend().user(email).getAsJsonArray("userBarSessions");
        sessions.add(session);
        return session;
    }

    /** Cuts or restores the network, as the system reports it. */
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle();
    }

    public static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Starts the app again from its launcher (signed in: straight to the dashboard). */
    public static MainActivity reopen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(MainActivity.class);
    }

    /** Picks the item with this label in the latest list dialog. */
    public static void pick(String label) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The message of the latest shown message dialog, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** Stores an answer of the test user on the backend; a test id puts it in that exam. */
    public static JsonObject answer(String syncId, long question, long subject, long topic, boolean correct,
                                    long millis, Date date, Long testId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("syncId", syncId);
        answer.addProperty("id", Math.abs(syncId.hashCode()));
        answer.addProperty("student", StandIns.backend().user(EMAIL).get("id").getAsLong());
        answer.addProperty("questionNumber", question);
        answer.addProperty("answer1", correct ? "B" : "A");
        answer.addProperty("correct", correct ? 1 : 0);
        answer.addProperty("answerTime", millis);
        answer.addProperty("legalSubject", subject);
        answer.addProperty("legalTopic", topic);
        answer.addProperty("answerDate", iso(date));
        if (testId != null) answer.addProperty("testID", testId);
        StandIns.backend().list(EMAIL, "answers").add(answer);
        return answer;
    }
}
