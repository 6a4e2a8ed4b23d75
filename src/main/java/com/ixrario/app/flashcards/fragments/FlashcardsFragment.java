/*
 * Hosts two tabs, all cards and past cards, in a ViewPager linked to a TabLayout. onCreate builds
 * the tab list once as PagerItem entries, each of which creates its page fragment. The adapter
 * reads the page count, titles and pages from that list. Every return to the screen starts a
 * flashcard answer sync.
 */
package com.ixrario.app.flashcards.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.InitRequestsHelper;
import com.ixrario.app.common.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FlashcardsFragment extends BaseFragment {

    /**
     * The order of entries sets the tab order. The list is filled in onCreate, before
     * onViewCreated attaches the adapter that reads it.
     */
    private final List<PagerItem> mTabs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSoftKeyboard();
        mTabs.add(new PagerItem(getString(R.string.all_cards_tab_label)) {
            @Override
            Fragment createFragment() {
                return AllFlashcardsFragment.getInstance();
            }
        });

        mTabs.add(new PagerItem(getString(R.string.past_cards_tab_label)) {
            @Override
            Fragment createFragment() {
                return PastFlashcardsFragment.getInstance();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the answers are synced again each time the screen comes back
        // into view.
        InitRequestsHelper.flashcardsAnswersSync();
    }

    public static Fragment getInstance() {
        Fragment fragment = new FlashcardsFragment();

        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.flashcards_f);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.flashcards);

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // Gives a 32dp gap between pages, converted to pixels for the current screen.
        viewPager.setPageMargin((int)Utils.convertDpToPx(getActivity(), 32));

        viewPager.setAdapter(new ExamsPageAdapter(getChildFragmentManager()));
        // A limit of 3 is more than the two tabs, so both pages are kept alive once they have been
        // created.
        viewPager.setOffscreenPageLimit(3);

        TabLayout slidingTabs = view.findViewById(R.id.sliding_tabs);
        // Passing true makes the tabs refresh when the adapter's content changes.
        slidingTabs.setupWithViewPager(viewPager,true);
    }

    @Override
    protected String getLogTag() {
        return "FlashcardsFragment";
    }

    class ExamsPageAdapter extends FragmentPagerAdapter {

        ExamsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the page's fragment is not already in the
            // child manager, and each call builds a new instance.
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
     * Pairs a tab title with a factory for that tab's page; a subclass supplies the page by
     * overriding createFragment.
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
}
