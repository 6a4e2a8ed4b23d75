/*
 * Hosts the flashcards home fragment for signed-in users. Right after the base setup, it leaves
 * through onBackPressed when there is no current user or the user cannot access flashcards.
 */
package com.ixrario.app.flashcards.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.flashcards.fragments.FlashcardsFragment;
import com.ixrario.app.main.helpers.UserHelper;

public class FlashcardsActivity extends BaseNavDrawerActivity {
    @Override
    protected String getLogTag() {
        return "FlashcardsActivity";
    }

    @Override
    protected Fragment createFragment() {
        return FlashcardsFragment.getInstance();
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = UserHelper.getInstance().getCurrentUser();

        // The access check runs after super.onCreate, so the fragment has already been created
        // when a blocked user is sent back.
        if (userInfo == null || !userInfo.canAccessFlashcards()) {
            onBackPressed();
        }
    }
}
