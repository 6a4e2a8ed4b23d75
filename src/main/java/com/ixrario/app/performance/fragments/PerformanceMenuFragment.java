/*
 * Builds the performance menu: a vertical list with one icon row per PerformanceOptions constant,
 * each followed by a padded divider. Clicking a row creates that option's fragment and pushes it
 * onto the hosting PerformanceActivity. onViewCreated builds the adapter and sets the title.
 * onResume empties the activity's toolbar area each time the menu returns to the foreground.
 */
package com.ixrario.app.performance.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.performance.activities.PerformanceActivity;
import com.ixrario.app.performance.models.PerformanceOptions;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PerformanceMenuFragment extends BaseFragment {

    AdaptiBaseAdapter questionsAdapter;
    UiStateController uiStateController;

    public static Fragment getInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.performance_f_menu);
        Fragment fragment = new PerformanceMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "PerformanceMenuFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView optionsList = view.findViewById(R.id.optionsList);
        optionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
        // Items are set before the adapter is attached, so the list shows its full contents on
        // first layout.
        questionsAdapter.setItems(getMenuCells());
        optionsList.setAdapter(questionsAdapter);
        getActivity().setTitle(getString(R.string.performance));

        // The content pane is the options list itself.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(optionsList)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        PerformanceActivity activity = getBaseActivity();
        // getBaseActivity yields null when the fragment is detached or hosted by another activity;
        // then the toolbar area is left untouched.
        if (activity == null) {
            return;
        }
        LinearLayout toolbarParent = activity.findViewById(R.id.toolbarArea);
		// Clears whatever views other screens placed in the shared toolbar area.
		toolbarParent.removeAllViews();
	}

    private PerformanceActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        // instanceof is false for null, so a detached fragment also gets null here rather than an
        // exception.
        return (activity instanceof PerformanceActivity) ? (PerformanceActivity) activity : null;
    }

    // ------------------- PRIVATE --------------

    private List<TableCell> getMenuCells() {
        List<TableCell> cells = new ArrayList<>();
        // values() comes in declaration order, which sets the menu order.
        List<PerformanceOptions> quizOptions = new ArrayList<>(Arrays.asList(PerformanceOptions.values()));
        for (final PerformanceOptions option : quizOptions) {
            // The lambda runs only on click and calls fragmentFunc then, so each click builds a
            // fresh fragment. Unlike onResume, it casts the activity without a check.
            cells.add(new TableCell(CellType.SIMPLE_WITH_ICON, getString(option.titleRes), option.iconId, () ->
                    ((PerformanceActivity) getActivity()).pushFragment(option.fragmentFunc.call())));
            // A divider follows every option, including the last, so n options give 2n cells.
            cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        }
        return cells;
    }
}
