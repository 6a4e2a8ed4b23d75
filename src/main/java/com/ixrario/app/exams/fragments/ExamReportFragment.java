/*
 * Shows the exam report as two swipeable tabs, statistics and answered questions, under a tab
 * strip. onCreate builds the tab list as PagerItem objects, each pairing a title with a fragment
 * factory. The pager adapter reads that list for the page count, titles and pages. The host must
 * be an ExamReportActivity, since onViewCreated casts to it to clear its toolbar.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ExamReportFragment extends BaseFragment {

    private final List<PagerItem> mTabs = new ArrayList<>();

    public static Fragment getInstance() {
        Fragment fragment = new ExamReportFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.exam_f_report);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order in which items are added is the tab order, so statistics comes first.
        mTabs.add(new PagerItem(getString(R.string.stats_tab_label)) {
            @Override
            Fragment createFragment() {
                return ExamStatsFragment.getInstance();
            }
        });

        mTabs.add(new PagerItem(getString(R.string.questions_tab_label)) {
            @Override
            Fragment createFragment() {
                return ExamAnswersFragment.getInstance();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.exam_report);
        ((ExamReportActivity) getActivity()).clearToolbar();

        ViewPager viewPager = view.findViewById(R.id.viewpager);

        // Converts 32 dp to pixels for the gap shown between pages while swiping.
        int margin = (int) Utils.convertDpToPx(getActivity(), 32);
        viewPager.setPageMargin(margin);

        // The child fragment manager makes the tab pages belong to this fragment rather than to
        // the activity.
        viewPager.setAdapter(new ReportPageAdapter(getChildFragmentManager()));
        // With only two pages, a limit of 3 keeps both pages alive.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        // Passing true makes the tabs refresh their titles whenever the adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    protected String getLogTag() {
        return "ExamReportFragment";
    }

    class ReportPageAdapter extends FragmentPagerAdapter {

        ReportPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new page fragment; FragmentPagerAdapter asks for one only when it doesn't
            // already hold the fragment for that position.
            return mTabs.get(position).createFragment();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
    }

    /**
     * Pairs a tab title with a factory for the page fragment.
     */
    abstract static class PagerItem {

        private final CharSequence mTitle;

        PagerItem(CharSequence title) {
            mTitle = title;
        }

        CharSequence getTitle() {
            return mTitle;
        }

        abstract Fragment createFragment();
    }
}
