/*
 * Walks the user through the steps before practice questions. The screen opens on the question
 * filter, and accepting a filter swaps in the instruction screen. Confirming the instructions
 * launches the question screen with the chosen count and closes this activity.
 */
package com.ixrario.app.questions.activities;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.questions.fragments.InstructionFragment;
import com.ixrario.app.questions.fragments.QuestionsFilterFragment;

public class PracticeQuestionsActivity extends BaseNavDrawerActivity implements InstructionFragment.InstructionConfirmedListener {

    @Override
    protected Fragment createFragment() {
        return QuestionsFilterFragment.getInstance();
    }

    public void onQuestionFilterAccepted(boolean untimed, Integer count) {
        // InstructionFragment receives the negation of untimed, so an untimed choice arrives as
        // false; count passes through unchanged and may be null.
        Fragment fragment = InstructionFragment.getInstance(!untimed, count, true);
        changeFragment(fragment, true);
    }

    @Override
    public void onInstructionRead(Integer count) {
        IntentHelper.showQuestion(PracticeQuestionsActivity.this, count);
        // Finishing here keeps back navigation from the question screen from returning to the
        // filter and instruction steps.
        finish();
    }

    @Override
    protected String getLogTag() {
        return "PracticeQuestionsActivity";
    }

    @Override
    public boolean isExam() {
        return false;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
