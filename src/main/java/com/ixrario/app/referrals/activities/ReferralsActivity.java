/*
 * Hosts the referrals section in the app's navigation-drawer activity. It opens on the referrals
 * menu fragment and reports through isAuthRequired that a signed-in user is needed.
 */
package com.ixrario.app.referrals.activities;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.referrals.fragments.ReferralsMenuFragment;

public class ReferralsActivity extends BaseNavDrawerActivity {

    @Override
    protected Fragment createFragment() {
        return ReferralsMenuFragment.getInstance();
    }

    @Override
    protected String getLogTag() {
        return "ReferralsActivity";
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public void pushFragment(Fragment fragment) {
        super.pushFragment(fragment);
    }
}
