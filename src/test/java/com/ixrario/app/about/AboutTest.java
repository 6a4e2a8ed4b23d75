/*
 * Drives the About screen after signing in and opening it from the drawer, finding each row by its
 * label text. It checks that the version and Legal rows do not react to taps, that the terms row
 * opens a document screen, and that the support rows start outside view intents. The row helper
 * lays out the list on every call so its children exist. The open helper taps a row and takes the
 * next started intent from Robolectric's shadow application.
 */
package com.ixrario.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.about.activities.AboutActivity;
import com.ixrario.app.about.activities.AboutDataActivity;
import com.ixrario.app.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About page (U19): its rows, the documents from raw resources and the outside links. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void aboutShowsTheRowsAndOpensDocumentsAndLinks() throws Exception {
        MainActivity main = TestSupport.signIn(TestSupport.EMAIL);
        AboutActivity about = TestSupport.openFromDrawer(main, R.string.about, AboutActivity.class);
        RecyclerView list = about.findViewById(R.id.about_list);
        // The version and Legal rows are plain labels, so they must have no click listener at all.
        assertFalse(row(list, "StudyApp for Android 2.17.0 (25069)").hasOnClickListeners());
        assertFalse(row(list, "Legal").hasOnClickListeners());

        row(list, "Terms & Conditions").performClick();
        // The terms tap starts a document screen, and the checks read its title and the start of
        // its body text.
        AboutDataActivity terms = TestSupport.next(AboutDataActivity.class);
        assertEquals("Terms & Conditions", terms.getTitle().toString());
        String text = ((TextView) terms.findViewById(R.id.about_data_text)).getText().toString();
        assertTrue(text, text.startsWith("Terms of Use"));

        // Each support row starts an ACTION_VIEW intent, and only its data string tells mail,
        // phone and web apart.
        assertEquals("mailto:support@studyapp.example", open(list, "Email Support").getDataString());
        assertEquals("tel:555-010-0100", open(list, "Call Support").getDataString());
        assertEquals("https://support.studyapp.example/hc/en-us", open(list, "Frequently Asked Questions").getDataString());
    }

    /** Taps the row and returns the outside intent it started. */
    private static Intent open(RecyclerView list, String title) {
        row(list, title).performClick();
        // The intent is taken off the shadow application's queue of started activities, so each
        // call to open sees the intent its own tap started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /** The row with that text (each row is one label), laid out as on a phone screen. */
    private static TextView row(RecyclerView list, String title) {
        // A RecyclerView adds no children until it is measured and laid out; a spec of 0 is
        // UNSPECIFIED in MeasureSpec.
        list.measure(0, 0);
        // The 4000 px tall bounds let every row of the list be bound at once, so a row outside
        // them would not be found.
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) return (TextView) child;
        }
        // Reached only when no child's text equals the title exactly.
        throw new AssertionError("no row " + title);
    }
}
