/*
 * Top-level exams screen with tabs for customized exams, retaker and NCBE exams when they apply,
 * and incomplete exams. onCreate creates the pager adapter first, then loads the current user and
 * fills the tab list in its callback, notifying the adapter when done. onViewCreated attaches that
 * adapter and the tab strip, then loads the user again to choose fixed or scrollable tabs. A
 * failed user load sends the user to the main menu.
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
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.UserHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ExamsFragment extends BaseFragment {

    private final static String LOG_TAG = "ExamsFragment";
    private final List<PagerItem> mTabs = new ArrayList<>();
    private ExamsPageAdapter mAdapter;

    public static Fragment getInstance() {
        Fragment fragment = new ExamsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.exams_f);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceLayoutIdArg) {
        super.onCreate(savedInstanceLayoutIdArg);

        // Created before the user load so the load callback and onViewCreated share one adapter,
        // whatever order they run in.
        mAdapter = new ExamsPageAdapter(getChildFragmentManager());

        UserHelper.getInstance().getCurrentUserRx(true)
                .subscribe(userInfo -> {
            // Tabs are added only while the view exists; a result that arrives with no view is
            // dropped.
            if (getView() == null) {
                return;
            }

            // Customized is always the first tab and incomplete always the last; the two in
            // between depend on the session.
            mTabs.add(new PagerItem(getString(R.string.customized_tab_label)) {
                @Override
                Fragment createFragment() {
                    return CustomizedExamsFragment.getInstance();
                }
            });

            // The retaker tab needs both a current session and a retaker in it.
            if (userInfo.getCurrentSession() != null && userInfo.getCurrentSession().hasRetaker()) {
                mTabs.add(new PagerItem(getString(R.string.retaker_tab_label)) {
                    @Override
                    Fragment createFragment() {
                        return RetakerFragment.getInstance();
                    }
                });
            }

            // The NCBE tab is hidden for a baby-bar session.
            if (!userInfo.isBabyCurrentSession()) {
                mTabs.add(new PagerItem(getString(R.string.ncbe_tab_label)) {
                    @Override
                    Fragment createFragment() {
                        return NcbeOpesFragment.getInstance();
                    }
                });
            }

            mTabs.add(new PagerItem(getString(R.string.incomplete_tab_label)) {
                @Override
                Fragment createFragment() {
                    return IncompleteExamsFragment.getInstance();
                }
            });

            // Tells the pager the tab list has grown so it rebuilds its pages and titles.
            mAdapter.notifyDataSetChanged();
        }, throwable -> {
            if (getView() == null) {
                return;
            }

            // On failure the error is logged and the main menu is opened, but only while the view
            // still exists.
            FLog.logException(throwable);
            IntentHelper.showMainMenu(getActivity());
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.exams_a_label);

        ViewPager viewPager = view.findViewById(R.id.viewpager);

        // Converts 32 dp to pixels for the gap shown between pages.
        int margin = (int) Utils.convertDpToPx(getActivity(), 32);
        viewPager.setPageMargin(margin);

        viewPager.setAdapter(mAdapter);
        // There are at most four tabs, so a limit of 3 on each side keeps every tab alive from any
        // position.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager, true);

        UserHelper.getInstance().getCurrentUserRx(true)
                .subscribe(userInfo -> {
            // Tabs are fixed unless the retaker tab is shown on a session that isn't baby-bar. For
            // example, a non-baby session with a retaker has four tabs and scrolls, while a
            // baby-bar session with a retaker has three and stays fixed.
            if (userInfo.isBabyCurrentSession() || userInfo.getCurrentSession() == null ||
                    !userInfo.getCurrentSession().hasRetaker()) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        });
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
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

    class ExamsPageAdapter extends FragmentPagerAdapter {

        ExamsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the page through the tab's factory; the list must already hold this position,
            // which the adapter's count from mTabs.size() ensures.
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
}
