package com.ixrario.app.assignments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.TestSupport;
import com.ixrario.app.assignments.activities.AssignmentListActivity;
import com.ixrario.app.main.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What a user sees and taps on the assignment screens: views found by their text. */
final class Screens {
    private Screens() {
    }

    /** Signs in with access already granted and opens the assignment list from the dashboard's button. */
    static AssignmentListActivity openList(String email) throws Exception {
        MainActivity main = TestSupport.signIn(email);
        TestSupport.waitFor("the assignments button", () -> main.findViewById(R.id.assignments_button).getVisibility() == View.VISIBLE);
        TestSupport.click(main, R.id.assignments_button);
        return TestSupport.next(AssignmentListActivity.class);
    }

    /** Waits for an enabled view with exactly this text, scrolling lists, and returns it. */
    static View find(Activity activity, String text) {
        View[] found = new View[1];
        TestSupport.waitFor("\"" + text + "\" on screen", () -> {
            found[0] = find(activity.getWindow().getDecorView(), text);
            if (found[0] == null) scroll(activity.getWindow().getDecorView());
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the view with this text, through its nearest clickable parent. */
    static void tap(Activity activity, String text) {
        View view = find(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        TestSupport.settle();
    }

    /** The assignment names in the list, top to bottom. */
    static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.assignmentLabel)).getText().toString());
        }
        return names;
    }

    /** Takes every activity start so far off the queue and returns the latest, or null. */
    static Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** Scrolls every list on screen on by half a page, or back to its top at its end. */
    private static void scroll(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            else list.scrollToPosition(0);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isEnabled()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
