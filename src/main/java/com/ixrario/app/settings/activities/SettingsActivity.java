/*
 * Hosts SettingsFragment inside the navigation-drawer base activity, uses "SettingsActivity" as
 * its log tag, requires an authenticated user, and sends the change-password action to
 * IntentHelper.
 */
package com.ixrario.app.settings.activities;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.settings.fragments.SettingsFragment;

public class SettingsActivity extends BaseNavDrawerActivity{

    @Override
    protected Fragment createFragment() {
        return SettingsFragment.getInstance();
    }

    @Override
    protected String getLogTag() {
        return "SettingsActivity";
    }

    /**
     * Delegates through showChangePassword to IntentHelper.changePassword, with this activity as
     * the context.
     */
    public void onChangePasswordClicked(){
        showChangePassword();
    }

    private void showChangePassword() {
        IntentHelper.changePassword(this);
    }

    @Override
    public boolean isAuthRequired(){
        return true;
    }
}
