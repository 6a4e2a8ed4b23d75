/*
 * Gives the shared nav-drawer activity its content fragment, its log tag and an auth flag;
 * isAuthRequired returns true, so this screen reports that it requires authentication.
 */
package com.ixrario.app.about.activities;

import androidx.fragment.app.Fragment;

import com.ixrario.app.about.fragments.AboutFragment;
import com.ixrario.app.base.activities.BaseNavDrawerActivity;

/**
 * Nav-drawer host of the About screen, opening on AboutFragment.
 */
public class AboutActivity extends BaseNavDrawerActivity {

    @Override
    protected Fragment createFragment() {
        // Each call builds a new AboutFragment whose arguments carry its layout id.
        return AboutFragment.getInstance();
    }

    @Override
    protected String getLogTag() {
        return "AboutActivity";
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
