/*
 * Shows the NCBE exams supplied by NCBEHelper under a "show timer" switch, and turns a tapped exam
 * into a new user exam. reloadData loads the exams, and getExamsCells builds the switch row and
 * one tappable row per exam. A tap calls generateExam, which asks UserExamsHelper to build the
 * exam with the current showTimer value and passes the resulting local id to ExamsActivity. Both
 * subscriptions are kept in the base class's compositeSubscriptionCreated. A load failure shows
 * the error view with a retry button; a generation failure shows an alert or opens the main menu.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.NCBEExam;
import com.ixrario.app.common.error.QuestionsNotLoadedException;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.exams.activities.ExamsActivity;
import com.ixrario.app.exams.helpers.NCBEHelper;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;

import java.util.ArrayList;
import java.util.List;

public class NcbeOpesFragment extends BaseFragment {

    AdaptiBaseAdapter examsAdapter;

    UiStateController uiStateController;

    /**
     * Starts false, is flipped by the switch row and is read when an exam is generated.
     */
    boolean showTimer;

    private TextView errorLabel;

    @Override
    protected String getLogTag() {
        return "NcbeOpesFragment";
    }

    public static Fragment getInstance() {
        Bundle args = new Bundle();
        // The layout resource id is passed in the arguments under "layoutIdArg" and is not read
        // back in this class.
        args.putInt("layoutIdArg", R.layout.exams_f_ncbe);

        Fragment result = new NcbeOpesFragment();
        result.setArguments(args);

        return result;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        RecyclerView examsList = v.findViewById(R.id.examsList);

        // The adapter shares the base class's subscription collection.
        examsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());

        examsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        examsList.setAdapter(examsAdapter);

        errorLabel = v.findViewById(R.id.error_label);
        Button tryAgainButton = v.findViewById(R.id.try_again_button);
        // Retry simply reruns the initial load.
        tryAgainButton.setOnClickListener(view -> reloadData());

        // No empty view is configured, so an empty exam list still shows content: the switch row
        // and one divider.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(v.findViewById(R.id.loading_ui))
                .withContentUi(examsList)
                .withErrorUi(v.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        reloadData();
    }

    private void reloadData() {
        uiStateController.setUiStateLoading();

        // The subscription is added to the base class's collection rather than held in a field of
        // its own.
        compositeSubscriptionCreated.add(NCBEHelper.getInstance().getDataSafeObservable()
                .subscribe(ncbeExams -> {
                    if (getView() == null) {
                        return;
                    }

                    examsAdapter.setItems(getExamsCells(ncbeExams));

                    uiStateController.setUiStateContent();
                }, e -> {
                    if (getView() == null) {
                        return;
                    }
                    uiStateController.setUiStateError();
                    // Every load error gets the same no-data message, set after switching to the
                    // error state.
                    errorLabel.setText(R.string.no_data_no_internet_message);
                })
        );
    }

    private List<TableCell> getExamsCells(List<NCBEExam> exams) {
        List<TableCell> result = new ArrayList<>();

        // The listener ignores isChecked and just inverts showTimer, while the supplier reads the
        // value back for display. So each change event must match exactly one flip: off then on
        // turns false into true.
        result.add(TableCell.getSwitchCell(
                getString(R.string.show_timer), null,
                (buttonView, isChecked) -> showTimer = !showTimer,
                () -> showTimer, R.drawable.ic_time));

        result.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        // Each exam adds a row and a divider after the two header cells, so n exams give 2 + 2n
        // cells; for example, 3 exams give 8.
        for (NCBEExam exam : exams) {
            result.add(new TableCell(CellType.SIMPLE, exam.getName(),
                    () -> generateExam(exam.getId(), exam.getName(), exam.getYear()),
                    R.drawable.ic_start));
            result.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        }

        return result;
    }

    private void generateExam(long id, String ncbeExamName, Integer year) {
        // The list is hidden behind the loading view while the exam is being generated.
        uiStateController.setUiStateLoading();
        // On success the emitted value is the new exam's local id, which is handed to the host
        // activity; this cast throws if the host is not an ExamsActivity.
        compositeSubscriptionCreated.add(UserExamsHelper.getInstance().generateNcbeExam(id,
                ncbeExamName, year, showTimer)
                .subscribe(examLocalId -> {
                    ((ExamsActivity) getActivity()).onExamAccepted(examLocalId, false, false);
                }, e -> {
                    FLog.logException(e);
                    // When questions are not loaded, an alert is shown and the list is restored so
                    // another exam can be picked. Any other error leaves for the main menu, but
                    // only while the view still exists.
                    if (e instanceof QuestionsNotLoadedException) {
                        AlertDialogHelper.showAlert(getContext(), getString(R.string.no_data_exam_generation_message));
                        uiStateController.setUiStateContent();
                    } else {
                        if (getView() == null) {
                            return;
                        }
                        IntentHelper.showMainMenu(getActivity());
                    }
                }));
    }
}
