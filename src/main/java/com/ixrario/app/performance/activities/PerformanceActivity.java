/*
 * Hosts the performance section. It starts on PerformanceMenuFragment and reports that
 * authentication is required.
 */
package com.ixrario.app.performance.activities;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.performance.fragments.PerformanceMenuFragment;

public class PerformanceActivity extends BaseNavDrawerActivity {

    @Override
    protected Fragment createFragment() {
        return PerformanceMenuFragment.getInstance();
    }

    @Override
    protected String getLogTag() {
        return "PerformanceActivity";
    }

    /**
     * Only calls the base implementation; this override adds no behaviour of its own.
     */
    @Override
    public void pushFragment(Fragment fragment) {
        super.pushFragment(fragment);
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
