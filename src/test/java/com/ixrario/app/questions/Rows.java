package com.ixrario.app.questions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Reads and taps the rows of the app's table lists (RecyclerViews of TableCells), laid out in full. */
final class Rows {
    private Rows() {
    }

    /** The texts of the shown views, in list order. */
    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(list, v -> v instanceof TextView)) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /** The first shown view whose text is the given one. */
    static TextView withText(RecyclerView list, String text) {
        List<View> found = shown(list, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        if (found.isEmpty()) throw new AssertionError("no row shows \"" + text + "\" in " + texts(list));
        return (TextView) found.get(0);
    }

    /** The first shown view of the type, e.g. the count field. */
    static <T extends View> T first(RecyclerView list, Class<T> type) {
        return type.cast(shown(list, type::isInstance).get(0));
    }

    /** Taps the view showing the text, or the row around it that takes the tap. */
    static void click(RecyclerView list, String text) {
        View view = withText(list, text);
        while (!view.isClickable() && view.getParent() != list) view = (View) view.getParent();
        view.performClick();
        TestSupport.settle();
    }

    /** Lays out every row, as on a screen tall enough for the whole list, and collects the shown views that match. */
    private static List<View> shown(RecyclerView list, Predicate<View> match) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 100000);
        List<View> found = new ArrayList<>();
        collect(list, match, found);
        return found;
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), match, found);
        }
    }
}
