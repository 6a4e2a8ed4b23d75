/*
 * Shows a vertical list with one icon row per ReferralOption constant, each followed by a divider.
 * Tapping a row pushes that option's fragment onto the hosting ReferralsActivity. The screen title
 * comes from remote config. A UiStateController is built over the loading, list and error views,
 * with shared fade animations.
 */
package com.ixrario.app.referrals.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.referrals.activities.ReferralsActivity;
import com.ixrario.app.referrals.model.ReferralOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferralsMenuFragment extends BaseFragment {

    // region Adapters
    AdaptiBaseAdapter questionsAdapter;
    // endregion

    // region Helpers
    UiStateController uiStateController;
    // endregion

    // region Factory


    public static Fragment getInstance() {
        Bundle args = new Bundle();
        // The layout id is passed through the arguments under "layoutIdArg", the same key the
        // history screen uses.
        args.putInt("layoutIdArg", R.layout.referrals_f_menu);

        Fragment fragment = new ReferralsMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }


    // endregion


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView optionsList = view.findViewById(R.id.optionsList);

        // The title is read from remote config each time the view is created, not fixed in
        // resources.
        getActivity().setTitle(RemoteConfigHelper.getInstance().getReferralProgramTitle());


        // region Helpers initialization
        uiStateController = new UiStateController.Builder()
                //set loading view
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                //significant views:
                .withContentUi(optionsList)
                //set error view
                .withErrorUi(view.findViewById(R.id.error_ui))
                //set alpha animations: all views will have this animation
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
        // endregion

        // region Views initialization
        optionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the fragment's composite subscription, obtained from
        // getCompositeSubscriptionCreated.
        questionsAdapter = new AdaptiBaseAdapter(getActivity(),
                getCompositeSubscriptionCreated());
        // The cells are rebuilt on every view creation. With the two current options this gives
        // four cells: icon row, divider, icon row, divider.
        questionsAdapter.setItems(getMenuCells());
        optionsList.setAdapter(questionsAdapter);

        // endregion
    }


    // region Helper methods

    @Override
    protected String getLogTag() {
        return "ReferralsMenuFragment";
    }





    private List<TableCell> getMenuCells() {
        List<TableCell> menuCells = new ArrayList<>();
        // Copies the enum values in declaration order, so the menu order follows ReferralOption.
        List<ReferralOption> menuOptions = new ArrayList<>(Arrays.asList(ReferralOption.values()));

        for (ReferralOption referralOption : menuOptions) {
            // The click lambda casts the host activity to ReferralsActivity when tapped, so
            // hosting this fragment elsewhere throws ClassCastException. The fragment factory is
            // called at tap time, not while the list is built.
            menuCells.add(new TableCell(CellType.SIMPLE_WITH_ICON, referralOption.title,
                    referralOption.iconId,
                    () -> ((ReferralsActivity) getActivity()).pushFragment(referralOption.fragmentFunc.call())));
            // A padded divider follows every entry, the last one included.
            menuCells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        }

        return menuCells;

    }

    // endregion
}
