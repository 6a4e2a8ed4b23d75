/*
 * Inflates a layout resource without attaching it to the parent and adds one to a static counter
 * for every inflation.
 */
package com.ixrario.app.questions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public class ViewCreator {

    /**
     * Shared by all callers in the package and raised by one on each call; nothing here resets it.
     */
    static int viewInflated = 0;

    public static View getViewByResource( final Context context,
                                          final @LayoutRes int resource,
                                          final ViewGroup parent ) {
        viewInflated = viewInflated + 1;
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }
}
