/*
 * Shows the statistics page of an exam report: answered count, average and total time, overall
 * accuracy, optional notes, then one expandable cell per subject. onViewCreated loads the current
 * user, then the subjects, then the exam accuracy from the host ExamReportActivity in nested
 * subscriptions. When the accuracy arrives, getStatCells turns the three results into cells, and
 * the screen switches from loading to content. The loading only starts when arguments are present,
 * which getInstance always supplies.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.exams.model.ExamAccuracy;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExamStatsFragment extends BaseFragment {

    AdaptiBaseAdapter examStatsAdapter;
    /**
     * Holds the most recently delivered accuracy for this page.
     */
    ExamAccuracy examAccuracy;
    private RecyclerView examStatsView;
    UiStateController uiStateController;

    public static Fragment getInstance() {

        Fragment fragment = new ExamStatsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.exam_f_stats);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        examStatsView = view.findViewById(R.id.examStatsList);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(examStatsView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        Bundle args = getArguments();

        examStatsView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without arguments nothing is loaded and no UI state is set.
        if (args != null) {
            uiStateController.setUiStateLoading();
            // Three nested loads run in order: current user, then subjects, then accuracy from the
            // host ExamReportActivity. Accuracy is computed on the computation scheduler and
            // delivered on the main thread for the UI work. Only the user load has an error
            // handler, and it shows the error state.
            UserHelper.getInstance().getCurrentUserRx(true)
                    .subscribe(userInfo -> {
                LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable().subscribe(subjects -> {
                    ((ExamReportActivity) getActivity()).getExamAccuracyObservable()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(accuracy -> {
                                // The accuracy can arrive after the view is destroyed; stopping
                                // here avoids touching views that are gone.
                                if (getView() == null) {
                                    return;
                                }
                                examAccuracy = accuracy;
                                // A new adapter is created for each accuracy delivery, replacing
                                // any earlier list.
                                examStatsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
                                List<TableCell> listUserCells = getStatCells(subjects, examAccuracy, userInfo);
                                examStatsAdapter.setItems(listUserCells);
                                examStatsView.setAdapter(examStatsAdapter);
                                uiStateController.setUiStateContent();
                            });
                    });
                }, throwable -> uiStateController.setUiStateError());
        }
    }

    @Override
    protected String getLogTag() {
        return "ExamStatsFragment";
    }

    /**
     * Builds the rows in display order. All three arguments must be non-null because fields and
     * methods are read from each of them.
     */
    public List<TableCell> getStatCells(List<Subject> subjects, ExamAccuracy examAccuracy, UserInfo userInfo) {

        List<TableCell> listCells = new ArrayList<>();

        // The answered-count row appears only when some questions were left unanswered; for
        // example, 45 answered of 50 shows "45 of 50".
        if (!examAccuracy.questionsUnanswered.isEmpty()) {
            listCells.add(new TableCell(CellType.DOUBLE_TEXT_ACCENT,
                    getString(R.string.exam_stats_answered_questions),
                    String.format("%d of %d", examAccuracy.answeredQuestions, examAccuracy.totalQuestions)));
            listCells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        }

        listCells.add(new TableCell(CellType.DOUBLE_TEXT_ACCENT,
                getString(R.string.exam_stats_average_time),
                examAccuracy.getAverageTime()));
        listCells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        listCells.add(new TableCell(CellType.DOUBLE_TEXT_ACCENT,
                getString(R.string.exam_stats_total_time),
                examAccuracy.getTotalTime()));
        listCells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        listCells.add(new TableCell(CellType.DOUBLE_TEXT_ACCENT,
                getString(R.string.exam_stats_overall_accuracy),
                String.format("%3d %%", examAccuracy.getOverallAccuracy())));
        listCells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        String examNotes = examAccuracy.getExamNotes(userInfo);

        // TextUtils.isEmpty treats null as empty, so the note section is skipped both when there
        // are no notes and when they are blank.
        if (!TextUtils.isEmpty(examNotes)) {
            listCells.add(new TableCell(CellType.TEXT, "NOTE"));
            listCells.add(new TableCell(CellType.SMALL_TEXT, examNotes));
        }

        // Adds one floating menu cell per subject, with its topics sorted for the user's current
        // session type and the accuracy passed along for display.
        for (Subject subject : subjects) {
            List<Topic> topics = subject.getSortedTopics(userInfo.isBabyCurrentSession());

            listCells.add(new TableCell(CellType.FLOATING_MENU, subject, topics, examAccuracy));
        }

        return listCells;
    }
}
