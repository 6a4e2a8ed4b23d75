package com.ixrario.app.common.models;

import com.ixrario.app.R;

import rx.Observable;
import rx.functions.Action0;

/**
 * Simple class that contains data about the button we want to display on screen.
 * It contains information about the text, what function it should call if user
 * presses the button, and its enabled state.
 */

public class ButtonModel {
    public String title;
    public int titleResource;

    // If true, the button is clickable. If false, the button is visible but user can't perform
    // any action.
    public boolean isEnabledInitState = true;
    /**
     * Stays null unless set, so the enabled state can change after the initial value.
     */
    public Observable<Boolean> isEnabledObservable;

    public Action0 action;

    /**
     * Holds a color resource id, not an ARGB color value.
     */
    public int backgroundColor = R.color.button_accent;
}
