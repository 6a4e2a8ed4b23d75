/*
 * Builds a two-tab screen that pages between claimed and pending referral lists. onCreate fills
 * mTabs with PagerItem entries, each pairing a tab title with a factory for its page fragment.
 * onViewCreated then attaches a ViewPager whose adapter reads mTabs for page count, pages and
 * titles, and links a TabLayout to that pager. Because the adapter reads mTabs directly, the tabs
 * must be added before the view is created.
 */
package com.ixrario.app.referrals.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ReferralHistoryFragment extends BaseFragment {
    // region Vars
    private final List<PagerItem> mTabs = new ArrayList<>();
    // endregion


    public static Fragment getInstance() {
        Bundle args = new Bundle();
        // The layout resource travels in the arguments bundle under the key "layoutIdArg", and
        // setArguments keeps it across fragment recreation.
        args.putInt("layoutIdArg", R.layout.referrals_f_history);

        Fragment fragment = new ReferralHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insertion order is tab order, so claimed comes first at position 0 and pending at
        // position 1.
        mTabs.add(new PagerItem(getString(R.string.claimed_referral_tab_label)) {
            @Override
            Fragment createFragment() {
                return ClaimedReferralsFragment.getInstance();
            }
        });
        mTabs.add(new PagerItem(getString(R.string.pending_referral_tab_label)) {
            @Override
            Fragment createFragment() {
                return PendingReferralsFragment.getInstance();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.referral_history);

        ViewPager pager = view.findViewById(R.id.viewpager);

        // The 32 dp gap between pages is converted to pixels, for example 64 px on a screen with
        // density 2.
        int tabSearchPadding = (int) Utils.convertDpToPx(getActivity(), 32);
        pager.setPageMargin(tabSearchPadding);
        pager.setAdapter(new ReferralPagerAdapter(getChildFragmentManager()));
        // A limit of 3 is above the two pages, so once both pages are created neither is torn down
        // while swiping.
        pager.setOffscreenPageLimit(3);

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        // With autoRefresh set to true, tabs are built from getPageTitle and rebuilt if the
        // adapter's data changes.
        tabLayout.setupWithViewPager(pager, true);
    }

    @Override
    protected String getLogTag() {
        return "ReferralHistoryFragment";
    }


    // region Helper methods/model


    class ReferralPagerAdapter extends FragmentPagerAdapter {
        /**
         * Receives the child fragment manager, so the page fragments are tied to this fragment
         * rather than to the activity.
         */
        ReferralPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, so createFragment runs then. The position ranges from 0 to getCount() minus 1.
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
     * Pairs a fixed tab title with a factory method that subclasses override to build the page.
     */
    abstract static class PagerItem {
        private final CharSequence mTitle;

        PagerItem(CharSequence title) {
            mTitle = title;
        }

        abstract Fragment createFragment();

        CharSequence getTitle() {
            return mTitle;
        }
    }

    // endregion
}
