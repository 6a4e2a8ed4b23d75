/*
 * Defines the fixed set of navigation menu entries, each pairing a display title, an icon
 * drawable, an action that opens that entry's screen from a FragmentActivity, and a menu view id.
 * Every title is read once, when the enum class is first initialized, so the application instance
 * and remote config helper must be ready before any constant is touched, and later locale or
 * config changes are not reflected in the titles.
 */
package com.ixrario.app.main.models;

import androidx.fragment.app.FragmentActivity;

import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.RemoteConfigHelper;

import rx.functions.Action1;

public enum MenuOptions {
    DASHBOARD(Application.getInstance().getString(R.string.dashboard),
            R.drawable.ic_dashboard, IntentHelper::showMainMenu, R.id.dashboard),
    PRACTICE_QUESTIONS(Application.getInstance().getString(R.string.practice_questions),
            R.drawable.ic_practice_questions, IntentHelper::showPracticeQuestions, R.id.practice_questions),
    PRACTICE_EXAM(Application.getInstance().getString(R.string.practice_exams),
            R.drawable.ic_practice_exams, IntentHelper::showPracticeExams, R.id.practice_exams),
    ASSIGNMENTS(Application.getInstance().getString(R.string.assignments_title),
            R.drawable.ic_assignments, IntentHelper::showAssignments, R.id.assignments),
    FLASHCARDS(Application.getInstance().getString(R.string.flashcards),
            R.drawable.ic_flashcards, IntentHelper::showFlashcards, R.id.flashcards),
    PERFORMANCE(Application.getInstance().getString(R.string.performance),
            R.drawable.ic_performance, IntentHelper::showPerformance, R.id.performance),
    VIDEO(Application.getInstance().getString(R.string.video_lectures),
            R.drawable.ic_video_lectures, IntentHelper::showVideo, R.id.video_lectures),
    /**
     * Unlike the other entries, this title comes from remote config instead of a string resource;
     * whatever it returns at class initialization is kept for the life of the class.
     */
    REFERRALS(RemoteConfigHelper.getInstance().getReferMenuTitle(),
            R.drawable.ic_refer, IntentHelper::showReferrals, R.id.referrals),
    SETTINGS(Application.getInstance().getString(R.string.settings),
            R.drawable.ic_settings, IntentHelper::showSettings, R.id.settingsQuestion),
    ABOUT(Application.getInstance().getString(R.string.about),
            R.drawable.ic_about, IntentHelper::showAbout, R.id.about);
    public final String title;
    public final int iconId;
    /**
     * Run with the hosting activity, for example DASHBOARD.link.call(activity) calls
     * IntentHelper.showMainMenu with that activity.
     */
    public final Action1<FragmentActivity> link;
    /**
     * Ties each entry to a view id so that a selected menu item can be matched back to its
     * constant.
     */
    public final int optionId;

    MenuOptions(String title, int iconId, Action1<FragmentActivity> link, int optionId) {
        this.title = title;
        this.iconId = iconId;
        this.link = link;
        this.optionId = optionId;
    }
}
