/*
 * Lists the user's exams whose completed flag is false, with pull-to-refresh and a
 * UiStateController that swaps between loading, content, empty and error views. onViewCreated
 * wires the views, starts an exam sync through InitRequestsHelper and calls reloadData, which
 * reads synced exams from UserExamsHelper, keeps only the unfinished ones and hands them to
 * IncompleteExamsAdapter. The adapter is given this fragment, whose public deleteExam and
 * continueExam act on a single Exam. deleteExam filters and redraws the helper's returned list the
 * same way as a reload. Any load or delete failure is logged and the main menu is opened.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.InitRequestsHelper;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.exams.activities.ExamsActivity;
import com.ixrario.app.exams.adapters.IncompleteExamsAdapter;
import com.ixrario.app.exams.helpers.UserExamsHelper;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class IncompleteExamsFragment extends BaseFragment {

    IncompleteExamsAdapter incompleteExamsAdapter;

    UiStateController uiStateController;

    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected String getLogTag() {
        return "IncompleteExamsFragment";
    }

    public static Fragment getInstance() {
        Bundle args = new Bundle();
        // The layout resource id travels in the arguments bundle under "layoutIdArg"; nothing in
        // this class reads it back.
        args.putInt("layoutIdArg", R.layout.exams_f_incomplete);

        Fragment result = new IncompleteExamsFragment();
        result.setArguments(args);

        return result;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        RecyclerView examsList = v.findViewById(R.id.examsList);
        swipeRefreshLayout = v.findViewById(R.id.refresh);
        TextView emptyUi = v.findViewById(R.id.empty_ui);
        // The empty view's text is set once here and reused whenever a load or delete yields no
        // unfinished exams.
        emptyUi.setText(R.string.you_have_not_incomplete_any_exams);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(v.findViewById(R.id.loading_ui))
                .withContentUi(examsList)
                .withErrorUi(v.findViewById(R.id.error_ui))
                .withEmptyUi(emptyUi)
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // With reverse layout, position 0 is drawn at the bottom, so the list reads in the
        // opposite order to the one passed to setItems.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        examsList.setLayoutManager(linearLayoutManager);

        // The adapter receives this fragment as well as the activity.
        incompleteExamsAdapter = new IncompleteExamsAdapter(getActivity(), this);
        examsList.setAdapter(incompleteExamsAdapter);

        // Pulling to refresh reruns the same load as the first display.
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        // The sync is started before the first load, and reloadData then reads the helper's
        // synced-data observable.
        InitRequestsHelper.answerExamsSync();

        reloadData();
    }

    private void reloadData() {
        // The spinner and the loading view are both turned on here; each callback below turns the
        // spinner off again.
        swipeRefreshLayout.setRefreshing(true);
        uiStateController.setUiStateLoading();

        UserExamsHelper.getInstance().getSyncedDataObservable()
                .map(exams -> {
                    List<Exam> result = new ArrayList<>();
                    for (Exam exam : exams) {
                        // getCompleted is a Boolean that may be null, and null counts as not
                        // incomplete. For exams flagged true, false and null, only the false one
                        // is kept.
                        if (exam.getCompleted() != null
                                && !exam.getCompleted()) {
                            result.add(exam);
                        }
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The view may be gone by the time data arrives, so nothing is updated after
                    // it is destroyed.
                    if (getView() == null) {
                        return;
                    }

                    swipeRefreshLayout.setRefreshing(false);
                    // On an empty result the adapter is left as it was and only the empty view is
                    // shown.
                    if (list.isEmpty()) {
                        uiStateController.setUiStateEmpty();
                        return;
                    }

                    incompleteExamsAdapter.setItems(list);

                    uiStateController.setUiStateContent();
                }, e -> {
                    if (getView() == null) {
                        return;
                    }

                    swipeRefreshLayout.setRefreshing(false);

                    FLog.logException(e);

                    // A failure leaves this screen for the main menu instead of showing the error
                    // view.
                    IntentHelper.showMainMenu(getActivity());
                });
    }

    /**
     * Returns without doing anything once the view is gone. Otherwise the helper deletes the exam
     * and emits the remaining exams, which are filtered exactly as in reloadData.
     */
    public void deleteExam(Exam exam) {
        if (getView() == null) {
            return;
        }
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);

        UserExamsHelper.getInstance().deleteExam(exam)
                .map(exams -> {
                    List<Exam> result = new ArrayList<>();
                    for (Exam exam2 : exams) {
                        if (exam2.getCompleted() != null
                                && !exam2.getCompleted()) {
                            result.add(exam2);
                        }
                    }
                    return result;
                })
                .subscribe(list -> {
                    if (getView() == null) {
                        return;
                    }

                    swipeRefreshLayout.setRefreshing(false);
                    if (list.isEmpty()) {
                        uiStateController.setUiStateEmpty();
                        return;
                    }

                    incompleteExamsAdapter.setItems(list);

                    uiStateController.setUiStateContent();
                }, e -> {
                    if (getView() == null) {
                        return;
                    }

                    swipeRefreshLayout.setRefreshing(false);

                    FLog.logException(e);

                    IntentHelper.showMainMenu(getActivity());
                });
    }

    public void continueExam(Exam exam) {
        // The exam's id is logged, while its local id is what gets passed on. The cast requires
        // the host activity to be an ExamsActivity, otherwise it throws ClassCastException.
        FLog.d(getLogTag(), String.valueOf(exam.getId()));

        ((ExamsActivity) getActivity()).onExamAccepted(exam.getLocalId(), false, false);
    }
}
