/*
 * Drives the settings screen under Robolectric and checks where each change lands. Changes reach
 * four places: the user's options on the backend from StandIns, columns of the USER table read
 * with raw SQL, the font multiplier in SharedPrefsHelper, and started intents. The first test
 * starts with an unpaid user, then grants a session and sets isFlashCards on the backend. It
 * reopens settings from the drawer so the new activity shows the default-date sections. The logout
 * tests go through the browser step. One completes it, and the user's account, token, font setting
 * and catalogues are gone. The other closes the browser, and the user stays signed in.
 */
package com.ixrario.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.settings.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandIns;

/** Settings (U18): profile, left hand, default dates, font size, change password, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void settingsChangesAreStoredAndSent() throws Exception {
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        // The law school catalogue is loaded before settings opens; the profile's school name is
        // asserted just below.
        TestSupport.waitFor("the law schools", () -> db().lawSchoolDao.count() > 0);
        SettingsActivity settings = TestSupport.openFromDrawer(main, R.string.settings, SettingsActivity.class);
        TestSupport.waitFor("the profile", () -> text(settings, R.id.profile_name).equals("Sam Student"));
        assertEquals(TestSupport.EMAIL, text(settings, R.id.profile_email));
        assertEquals("Example School of Law", text(settings, R.id.profile_law_school));
        // For this user the change-password button is hidden, as well as both default-date
        // sections.
        assertEquals(View.GONE, settings.findViewById(R.id.change_password_btn).getVisibility());
        // unpaid: no default dates to choose
        assertEquals(View.GONE, settings.findViewById(R.id.performanceLayout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.flashcardsLayout).getVisibility());

        // The settings screen already open does not change. A new SettingsActivity is opened from
        // the drawer so it reads the granted session and the flag.
        TestSupport.grantSession(TestSupport.EMAIL);
        StandIns.backend().user(TestSupport.EMAIL).getAsJsonObject("userOption").addProperty("isFlashCards", 1);
        SettingsActivity paid = TestSupport.openFromDrawer(settings, R.string.settings, SettingsActivity.class);
        TestSupport.waitFor("the default dates", () -> paid.findViewById(R.id.flashcardsLayout).getVisibility() == View.VISIBLE
                && paid.findViewById(R.id.performanceLayout).getVisibility() == View.VISIBLE);

        TestSupport.click(paid, R.id.performanceToday);
        JsonObject options = StandIns.backend().user(TestSupport.EMAIL).getAsJsonObject("userOption");
        // str() returns null until the key exists, so the wait ends only once the option reaches
        // the backend. The same 3 is then expected in the USER table.
        TestSupport.waitFor("the performance dates sent", () -> "3".equals(str(options, "defaultDatesId")));
        // stored() returns a Long; the cast unboxes it, so a NULL column fails with a
        // NullPointerException instead of comparing.
        assertEquals(3L, (long) stored("OPTION_PERFORMANCE_TYPE"));
        assertTrue(options.has("chartStartDate"));

        TestSupport.click(paid, R.id.flashcardSpecificDates);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.flashcardDateFields).getVisibility());
        TestSupport.click(paid, R.id.flashcardStartDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, Calendar.MARCH, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker sends both the all-dates flag as false and the chosen start date;
        // the local flag column then holds 0.
        TestSupport.waitFor("the flashcard dates sent", () -> "false".equals(str(options, "fCViewAllDates")));
        // Only the year, the month and the first digit of the day are checked.
        assertTrue(str(options, "flashStartDate").startsWith("2025-03-0"));
        assertEquals(0L, (long) stored("FLASHCARDS_USE_ALL_DATES"));

        TestSupport.click(paid, R.id.left_hand_switch);
        // Toggling the switch stores 2 in HAND_ORIENTATION.
        TestSupport.waitFor("the hand stored", () -> stored("HAND_ORIENTATION") == 2L);

        SeekBar seekBar = paid.findViewById(R.id.seekBar);
        // The percentage is progress plus 80: progress 45 shows "125 %" and gives a multiplier of
        // 1.25. setProgress does not call onStopTrackingTouch, so the test calls that listener
        // itself.
        seekBar.setProgress(125 - 80);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("125 %", text(paid, R.id.seekBar_value));
        assertEquals(1.25f, SharedPrefsHelper.getInstance().getFontMultiplier(), 0.001f);

        paid.findViewById(R.id.change_password_btn).performClick();
        Intent web = shadowOf(paid).getNextStartedActivity();
        // Changing the password opens a web page under the backend root instead of a screen in the
        // app.
        assertEquals(StandIns.ROOT + "/dev/changePassword", web.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        // Both catalogues must be filled first, so the zero counts after logout show that they
        // were cleared.
        TestSupport.waitFor("the catalogues", () -> db().lawSchoolDao.count() > 0 && db().questionDao.count() > 0);
        // A font size that is not the default makes the reset to 1 after logout visible.
        SharedPrefsHelper.getInstance().setFontMultiplier(1.5f);
        SettingsActivity settings = TestSupport.openFromDrawer(main, R.string.settings, SettingsActivity.class);

        TestSupport.click(settings, R.id.logout);
        // browse() runs the browser step of the logout; the empty string adds nothing to its
        // query.
        TestSupport.browse(settings, "");

        TestSupport.next(AuthActivity.class);
        TestSupport.waitFor("the account removed", () -> AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(settings.getString(R.string.g_account_type)).length == 0);
        assertNull(IxrarioAccount.getAccessToken());
        assertEquals(1f, SharedPrefsHelper.getInstance().getFontMultiplier(), 0f);
        assertEquals(0, db().lawSchoolDao.count());
        assertEquals(0, db().questionDao.count());
    }

    @Test
    public void closingTheBrowserKeepsTheUserSignedIn() throws Exception {
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        SettingsActivity settings = TestSupport.openFromDrawer(main, R.string.settings, SettingsActivity.class);
        TestSupport.waitFor("the settings", () -> settings.findViewById(R.id.topicsList).getVisibility() == View.VISIBLE);

        TestSupport.click(settings, R.id.logout);
        // The settings list is hidden while the browser step of the logout is pending.
        assertEquals(View.GONE, settings.findViewById(R.id.topicsList).getVisibility());
        closeBrowser(settings);

        assertEquals(View.VISIBLE, settings.findViewById(R.id.topicsList).getVisibility());
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(settings.getString(R.string.g_account_type)).length);
        assertTrue(IxrarioAccount.isLogged(settings, false));
    }

    /** Plays a browser the user closes: AppAuth is back in front without a redirect. */
    private static void closeBrowser(Activity from) {
        Intent[] request = new Intent[1];
        TestSupport.waitFor("the browser request", () -> {
            // Peeking does not remove the started intent. The wait polls until AppAuth's request,
            // marked by its authIntent extra, has been started for a result.
            ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
            request[0] = r != null && r.intent.hasExtra("authIntent") ? r.intent : null;
            return request[0] != null;
        });
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, request[0]).setup();
        // Pausing and resuming with no redirect data acts out a browser that was closed. The
        // management activity then sets its result, which the next line passes back to the
        // settings activity.
        management.pause().resume();
        shadowOf(from).receiveResult(request[0], shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
        TestSupport.settle();
    }

    private static DbHelper db() {
        return DbHelper.getInstance(Application.getInstance());
    }

    /** A column of the stored user, read from the database itself. */
    private static Long stored(String column) {
        // Only the first row is read. A missing row or a NULL value gives null.
        try (Cursor c = db().userDao.getDatabase().rawQuery("SELECT " + column + " FROM USER", null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(JsonObject object, String key) {
        // getAsString also turns numbers and booleans into text, so a sent 3 or false compares as
        // "3" or "false".
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
