/*
 * Shows the user's completed exams in a swipe-to-refresh list that can be re-sorted, opened or
 * deleted. Loading and deleting follow the same path. A UserExamsHelper observable supplies exams,
 * only those whose completed flag is true are kept, and the first emission is taken. Then, on the
 * main thread, the fragment either shows the empty state or sorts the list with currentComparator
 * and hands it to the adapter. currentComparator is shared state: each choice in the toolbar sort
 * dialog replaces it and triggers a reload, so the chosen order applies to every later load and
 * delete.
 */
package com.ixrario.app.performance.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.InitRequestsHelper;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.utils.ActionDialogElement;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.performance.activities.PerformanceActivity;
import com.ixrario.app.performance.adapters.CompletedExamsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExamReportsFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    CompletedExamsAdapter examsAdapter;
    UiStateController uiStateController;

    /**
     * Ascending-by-name order until the sort dialog picks another. It is read each time results
     * arrive, not when the request starts.
     */
    private Comparator<Exam> currentComparator = Exam.AscendingNameComparator;

    /**
     * The only argument is the layout resource, stored under the key layoutIdArg.
     */
    public static Fragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.performance_f_exam);

        Fragment fragment = new ExamReportsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView examsList = view.findViewById(R.id.examsList);
        TextView emptyText = view.findViewById(R.id.empty_ui);
        emptyText.setText(R.string.you_have_not_completed_any_exams);
        swipeRefreshLayout = view.findViewById(R.id.refresh);

        getActivity().setTitle(getString(R.string.exam_reports));

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(examsList)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withEmptyUi(emptyText)
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        InitRequestsHelper.answerExamsSync();

        // The adapter is created here, before the first reloadData call, because the results
        // handler writes into it. It is given this fragment, while deleteExam and showExamReport
        // are public entry points.
        examsList.setAdapter(examsAdapter = new CompletedExamsAdapter(getActivity(), this));
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        reloadData();
        setUpToolbar();
    }


    @Override
    protected String getLogTag() {
        return "ExamReportsFragment";
    }

    /**
     * Each call makes a new subscription, and take(1) ends it after the first list. Later
     * emissions from the synced observable therefore do not touch the screen until the next
     * refresh. For example, if the stream emits exams whose completed values are true, null and
     * false, only the first exam survives the filter.
     */
    private void reloadData(){
        swipeRefreshLayout.setRefreshing(true);
        uiStateController.setUiStateLoading();

        UserExamsHelper.getInstance().getSyncedDataObservable()
        .map(exams->{
            List<Exam> completedExams = new ArrayList<>();

            for(Exam exam: exams){
                if(exam.getCompleted()!=null && exam.getCompleted()){
                    completedExams.add(exam);
                }
            }
            return completedExams;
        })
        .take(1)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(exams ->{
            // Results can arrive after the view has been destroyed. In that case nothing is
            // touched, and the refresh spinner is not reset either.
            if(getView() == null) {
                return;
            }

            // On an empty list the adapter keeps whatever items it had, and only the empty-state
            // view is shown over them.
            if(exams.isEmpty()){
                uiStateController.setUiStateEmpty();
            } else {
                // Sorting is done in place on the freshly built list, so the same comparator gives
                // the same order after every reload or delete.
                Collections.sort(exams, currentComparator);
                examsAdapter.setItems(exams);
                uiStateController.setUiStateContent();
            }
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Works like reloadData, but starts from the deletion result, which is the remaining exam
     * list, and subscribes on the IO scheduler. The survivors are filtered to completed exams
     * again, so the list shown after a delete follows the same rules as a reload.
     */
    public void deleteExam(Exam exam) {
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);

        UserExamsHelper.getInstance().deleteExam(exam)
        .map(exams->{
            List<Exam> completedExams = new ArrayList<>();

            for(Exam exam_: exams){
                if(exam_.getCompleted()!=null && exam_.getCompleted()){
                    completedExams.add(exam_);
                }
            }
            return completedExams;
        })
        .take(1)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(exams ->{
                if(getView() == null) {
                    return;
                }

                if(exams.isEmpty()){
                    uiStateController.setUiStateEmpty();
                } else {
                    Collections.sort(exams, currentComparator);
                    examsAdapter.setItems(exams);
                    uiStateController.setUiStateContent();
                }
                swipeRefreshLayout.setRefreshing(false);
            });
    }

    public void showExamReport(Exam exam) {
        IntentHelper.showExamReport(getActivity(), exam.getLocalId());
    }

    /**
     * Does nothing unless the host is a PerformanceActivity. Otherwise it replaces the activity's
     * toolbarArea content with the sort-button layout and wires the button found inside the app
     * toolbar.
     */
    private void setUpToolbar() {
        PerformanceActivity activity = getBaseActivity();
        if (activity == null) return;

        LinearLayout linearLayout = activity.findViewById(R.id.toolbarArea);
        // Clearing first keeps repeated calls, one per onViewCreated, from stacking duplicate
        // button sets.
        linearLayout.removeAllViews();

        View filterView = getLayoutInflater().inflate(R.layout.assignment_fragment_toolbar_buttons, null);
        linearLayout.setLayoutParams(new Toolbar.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.TOP));

        linearLayout.addView( filterView );
        // Assigns the toolbar field inherited from BaseFragment, since this class declares none.
        toolbar = activity.findViewById(R.id.app_toolbar);
        View sortButton = toolbar.findViewById(R.id.sortAssignment);

        sortButton.setOnClickListener(v -> onSortAssignmentClicked());
    }

    /**
     * Six options, each a pair of order and direction. Every option swaps currentComparator and
     * then fetches the data again rather than re-sorting the adapter's current items.
     */
    private void onSortAssignmentClicked() {
        List<ActionDialogElement> actions = new ArrayList<>();

        actions.add( new ActionDialogElement(requireContext().getString(R.string.sort_exam_name_a_z), (dialogInterface) -> {
            currentComparator = Exam.AscendingNameComparator;
            reloadData();
        }));
        actions.add( new ActionDialogElement(requireContext().getString(R.string.sort_exam_name_z_a), (dialogInterface) -> {
            currentComparator = Exam.DescendingNameComparator;
            reloadData();
        }));
        actions.add( new ActionDialogElement(requireContext().getString(R.string.sort_completion_date_newest_oldest), (dialogInterface) -> {
            currentComparator = Exam.CompetitionDateNewestOldestComparator;
            reloadData();
        }));
        actions.add( new ActionDialogElement(requireContext().getString(R.string.sort_completion_date_oldest_newest), (dialogInterface) -> {
            currentComparator = Exam.CompetitionDateOldestNewestComparator;
            reloadData();
        }));
        actions.add( new ActionDialogElement(requireContext().getString(R.string.sort_performance_highest_lowest), (dialogInterface) -> {
            currentComparator = Exam.PerformanceHighestLowestComparator;
            reloadData();
        }));
        actions.add( new ActionDialogElement(requireContext().getString(R.string.sort_performance_lowest_highest), (dialogInterface) -> {
            currentComparator = Exam.PerformanceLowestHighestComparator;
            reloadData();
        }));

        DialogHelper.showDialogForActions(actions, requireContext());
    }

    /**
     * Returns null for any other host, which lets setUpToolbar skip its activity-specific steps.
     */
    private PerformanceActivity getBaseActivity() {
        FragmentActivity baseActivity = getActivity();
        if (baseActivity instanceof PerformanceActivity) {
            return (PerformanceActivity) baseActivity;
        }
        return null;
    }
}
