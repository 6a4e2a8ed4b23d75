/*
 * Hosts the assignment list: on every start and on swipe-to-refresh it loads synced assignments,
 * sorts them with the chosen comparator and hands them to the adapter, while a UiStateController
 * switches among loading, empty and content views. A toolbar sort button opens a dialog of eight
 * orderings; picking one stores the comparator and reloads. The adapter calls
 * showAssignmentQuestion and showAssignmentReport, which wait for question, subject, topic and
 * answer data to be initialized, then open the exam or practice screen or the report.
 * onViewCreated must run before reloadData, because reloadData uses the refresh layout and the UI
 * controller set up there.
 */
package com.ixrario.app.assignments.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.assignments.activities.AssignmentListActivity;
import com.ixrario.app.assignments.adapters.AssignmentListAdapter;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.utils.ActionDialogElement;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AssignmentListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;

    private UiStateController uiStateController;

    private AssignmentListAdapter adapter;

    /**
     * Puts the recycler-with-refresh layout id in the arguments under "layoutIdArg".
     */
    public static AssignmentListFragment newInstance() {
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.common_f_recycler_refresh);

        final AssignmentListFragment fragment = new AssignmentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "AssignmentListFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onViewCreated, so the same adapter instance is
        // reattached whenever the view is recreated.
        adapter = new AssignmentListAdapter(getActivity(), this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.assignments_title);

        RecyclerView recyclerView = view.findViewById(R.id.common_recycler);
        TextView emptyView = view.findViewById(R.id.empty_ui);

        emptyView.setText(R.string.you_have_no_assignments);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        //handle swipe refresh
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        // Ties the loading, content, error and empty views to one controller so that only the
        // current state's view is shown, with fade animations.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(recyclerView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withEmptyUi(emptyView)
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        setUpToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen fetches and sorts the data again.
        reloadData();
    }


    /**
     * Shows the loading state and spinner first. The emitted list is sorted in place. An empty
     * result switches to the empty view without calling setItems, so the adapter keeps any earlier
     * items behind the hidden content view.
     */
    private void reloadData() {
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);
        final Subscription subscribe = AssignmentHelper.getInstance().getSyncedDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(assignments -> {
                    if (getView() == null) {//needed if user leaves fragment while data is not ready
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    if (assignments.isEmpty()) {
                        uiStateController.setUiStateEmpty();
                    } else {
                        Collections.sort(assignments, currentComparator);
                        adapter.setItems(assignments);
                        uiStateController.setUiStateContent();
                    }
                });
        // Adds the subscription to compositeSubscriptionCreated, next to the other subscriptions
        // this fragment creates.
        compositeSubscriptionCreated.add(subscribe);
    }

    /**
     * Starts as ascending by name and lasts for the fragment instance, so each reload and each
     * refresh keeps the last chosen order.
     */
    private Comparator<Assignment> currentComparator = Assignment.AscendingNameComparator;

    /**
     * Does nothing unless the host is AssignmentListActivity. toolbarArea is emptied before the
     * buttons are inflated, so creating the view again does not stack duplicate button sets.
     */
    private void setUpToolbar() {
        final AssignmentListActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }

        //add assignment area to toolbar:
        LinearLayout toolbarAssignmentLayout = baseActivity.findViewById(R.id.toolbarArea);
        toolbarAssignmentLayout.removeAllViews();
        View toolbarButtons = getLayoutInflater().inflate(R.layout.assignment_fragment_toolbar_buttons, null);

        final Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.TOP);
        toolbarAssignmentLayout.setLayoutParams(layoutParams);

        toolbarAssignmentLayout.addView(toolbarButtons);


        // Assigns the inherited toolbar field; the sort button is then looked up inside the
        // toolbar, after the buttons have been added.
        toolbar = baseActivity.findViewById(R.id.app_toolbar);
        View filter = toolbar.findViewById(R.id.sortAssignment);


        filter.setOnClickListener(v -> onSortAssignmentClicked());

    }

    /**
     * Each of the eight actions sets the comparator and then calls reloadData, which fetches and
     * sorts again rather than re-sorting the adapter's current list.
     */
    private void onSortAssignmentClicked() {
        List<ActionDialogElement> actionDialogElements = new ArrayList<>();

        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.sort_assignment_name_a_z), dialog -> {
            currentComparator = Assignment.AscendingNameComparator;
            reloadData();
        }));
        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.sort_assignment_name_z_a), dialog -> {
            currentComparator = Assignment.DescendingNameComparator;
            reloadData();
        }));
        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.sort_start_date_newest_oldest), dialog -> {
            currentComparator = Assignment.StartDateNewestOldestComparator;
            reloadData();
        }));
        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.sort_start_date_oldest_newest), dialog -> {
            currentComparator = Assignment.StartDateOldestNewestComparator;
            reloadData();
        }));

        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.end_date_date_newest_oldest), dialog -> {
            currentComparator = Assignment.EndDateNewestOldestComparator;
            reloadData();
        }));
        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.end_date_date_oldest_newest), dialog -> {
            currentComparator = Assignment.EndDateOldestNewestComparator;
            reloadData();
        }));

        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.sort_performance_highest_lowest), dialog -> {
            currentComparator = Assignment.PerformanceHighestLowestComparator;
            reloadData();
        }));
        actionDialogElements.add(new ActionDialogElement(requireContext().getString(R.string.sort_performance_lowest_highest), dialog -> {
            currentComparator = Assignment.PerformanceLowestHighestComparator;
            reloadData();
        }));

        DialogHelper.showDialogForActions(actionDialogElements, requireContext());
    }

    /**
     * Returns null for any other host activity, which makes setUpToolbar skip the toolbar setup.
     */
    @Nullable
    private AssignmentListActivity getBaseActivity() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof AssignmentListActivity) {
            return (AssignmentListActivity) activity;
        }
        return null;
    }

    /**
     * Shows loading, then zip waits for the first value of all four initialization observables and
     * ANDs them. If all four are true, mode 1 opens exam questions and any other mode opens
     * practice questions; a false value restores the content view and shows a toast.
     */
    public void showAssignmentQuestion(Long assignmentId, Integer mode) {
        //lets turn on progress bar while user is waiting.
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);

        final Subscription subscribe = Observable
                .zip(
                        QuestionHelper.getInstance().initIfEmptyObservable(),
                        LegalSubjectHelper.getInstance().initIfEmptyObservable(),
                        LegalTopicHelper.getInstance().initIfEmptyObservable(),
                        AnswerHelper.getInstance().initIfEmptyObservable(),
                        (aBoolean, aBoolean2, aBoolean3, aBoolean4) -> aBoolean && aBoolean2 && aBoolean3 && aBoolean4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(allOK -> {
                    if (getView() == null) {//needed if user leaves fragment while data is not ready
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);

                    if (allOK) {
                        uiStateController.setUiStateContent();
                        if (mode == 1) {
                            IntentHelper.showAssignmentExamQuestions(getActivity(), assignmentId);
                        } else {
                            IntentHelper.showAssignmentPracticeQuestions(getActivity(), assignmentId);
                        }
                    } else {
                        uiStateController.setUiStateContent();
                        Toast.makeText(getActivity(), "Assignments can be used only in online mode!", Toast.LENGTH_LONG).show();
                    }
                }, throwable -> {
                    if (getView() == null) {//needed if user leaves fragment while data is not ready
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    uiStateController.setUiStateContent();
                    FLog.logException(throwable);
                });

        compositeSubscriptionCreated.add(subscribe);
    }

    /**
     * Uses the same four-way zip as showAssignmentQuestion, but the content view is restored
     * first, and a false result only returns to the list, with no message.
     */
    public void showAssignmentReport(Long assignmentId) {
        //lets turn on progress bar while user is waiting.
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);

        final Subscription subscribe = Observable
                .zip(
                        QuestionHelper.getInstance().initIfEmptyObservable(),
                        LegalSubjectHelper.getInstance().initIfEmptyObservable(),
                        LegalTopicHelper.getInstance().initIfEmptyObservable(),
                        AnswerHelper.getInstance().initIfEmptyObservable(),
                        (aBoolean, aBoolean2, aBoolean3, aBoolean4) -> aBoolean && aBoolean2 && aBoolean3 && aBoolean4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(allOK -> {
                    uiStateController.setUiStateContent();
                    swipeRefreshLayout.setRefreshing(false);
                    if (allOK)
                        IntentHelper.showAssignmentReport(getActivity(), assignmentId);
                }, throwable -> {
                    uiStateController.setUiStateContent();
                    swipeRefreshLayout.setRefreshing(false);
                    FLog.logException(throwable);
                });

        compositeSubscriptionCreated.add(subscribe);
    }

}
