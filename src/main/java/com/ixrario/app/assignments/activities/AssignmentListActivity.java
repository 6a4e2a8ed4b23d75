/*
 * Shows the assignment list in a navigation-drawer screen, using a new AssignmentListFragment for
 * its content and requiring a signed-in user.
 */
package com.ixrario.app.assignments.activities;

import androidx.fragment.app.Fragment;

import com.ixrario.app.assignments.fragments.AssignmentListFragment;
import com.ixrario.app.base.activities.BaseNavDrawerActivity;

public class AssignmentListActivity extends BaseNavDrawerActivity {
    @Override
    protected Fragment createFragment() {
        return AssignmentListFragment.newInstance();
    }

    @Override
    protected String getLogTag() {
        return "AssignmentListActivity";
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
