/*
 * Lists the performance screens, each with a title string, an icon and a factory for its fragment.
 * Callers can build a menu from values() and open a screen by calling fragmentFunc.call() on the
 * chosen entry. The order of the constants is the order values() returns.
 */
package com.ixrario.app.performance.models;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.performance.fragments.ExamReportsFragment;
import com.ixrario.app.performance.fragments.PastQuestionsFilterFragment;
import com.ixrario.app.performance.fragments.QuestionProgressFragment;
import com.ixrario.app.performance.fragments.SubjectPerformanceFragment;
import com.ixrario.app.performance.fragments.TimingPerformanceFragment;

import rx.functions.Func0;

public enum PerformanceOptions
{
    SUBJECT_PERFORMANCE( R.string.subject_performance_title, R.drawable.ic_performance, SubjectPerformanceFragment::getInstance  ),
    TIMING_PERFORMANCE( R.string.timing_performance_title, R.drawable.ic_timing_performance, TimingPerformanceFragment::getInstance ),
    EXAM_REPORTS( R.string.exam_reports_title, R.drawable.ic_practice_exams, ExamReportsFragment::getInstance ),
    PAST_QUESTIONS( R.string.past_questions_title, R.drawable.ic_practice_questions, PastQuestionsFilterFragment::getInstance ),
    QUESTION_PROGRESS( R.string.question_progress_title, R.drawable.ic_question_progress, QuestionProgressFragment::getInstance );


    public final int titleRes;
    public final int iconId;
    /**
     * Holds a reference to a screen's getInstance method; nothing is built until call runs, and
     * whether a fragment is reused depends on that method.
     */
    public final Func0<Fragment> fragmentFunc;


    PerformanceOptions( int titleRes, int iconId, Func0<Fragment> fragmentFunc )
    {
        this.titleRes = titleRes;
        this.iconId = iconId;
        this.fragmentFunc = fragmentFunc;
    }
}
