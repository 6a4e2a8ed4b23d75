package com.ixrario.app.exams;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrario.app.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/** Finds and taps views of the exam screens by the text they show (lists are built at run time). */
final class ExamScreens {

    private ExamScreens() {
    }

    /** The first shown view under root with this id (0 = any) whose text is the given one, or null. */
    static TextView find(View root, int id, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && (id == 0 || root.getId() == id)
                && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the text (under the view id, 0 = any) and taps it or its nearest clickable parent. */
    static void tap(Activity activity, int id, String text) {
        View root = activity.getWindow().getDecorView();
        TestSupport.waitFor("'" + text + "' on screen", () -> find(root, id, text) != null);
        View view = find(root, id, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        TestSupport.settle();
    }

    /** Taps the text anywhere on the screen. */
    static void tap(Activity activity, String text) {
        tap(activity, 0, text);
    }

    /** Waits until the text is shown anywhere on the screen. */
    static void waitShows(Activity activity, String text) {
        TestSupport.waitFor("'" + text + "' on screen", () -> shows(activity, text));
    }

    /** Waits until the latest dialog shows the text. */
    static void waitDialog(String text) {
        TestSupport.waitFor("a dialog with '" + text + "'", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, text) != null);
    }

    /** True when the text is shown anywhere on the screen. */
    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), 0, text) != null;
    }
}
