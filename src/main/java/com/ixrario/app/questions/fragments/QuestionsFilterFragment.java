/*
 * Lets the user choose which subjects to practise and set practice options, then saves the choice
 * and hands off to the host activity. reloadData loads the subjects and the user's saved filter
 * and wraps them in a PracticeQuestionsFilter. It then fills the adapter with cells from
 * getFilterParameters, and those cells read and write that filter object directly. The typed
 * question limit stays raw text until onContinueClicked validates it, checks that at least one
 * subject is chosen, saves the filter and opens either the instructions or the questions.
 * Validation messages reach their error cells through two BehaviorSubjects.
 */
package com.ixrario.app.questions.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.activities.PracticeQuestionsActivity;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class QuestionsFilterFragment extends BaseFragment {

    /**
     * Set from the first observable in reloadData and read by the select-all listener, so it
     * matches the list given to the cells when they were built.
     */
    List<Subject> subjects;
    /**
     * These two subjects feed the two error divider cells; an empty string clears the message.
     * Each is seeded with "" in onViewCreated, so a cell that subscribes later gets the cleared
     * state first.
     */
    BehaviorSubject<String> subjectNoChosenErrorObs;
    BehaviorSubject<String> questionCountLimitErrorObs;
    UiStateController uiStateController;
    AdaptiBaseAdapter questionsFilterAdapter;
    /**
     * Created again by each successful load; the cells and the select-all listener change this
     * object, and onContinueClicked saves it.
     */
    private PracticeQuestionsFilter questionsFilter;
    private RecyclerView questionsFilterView;
    private TextView errorLabel;
    /**
     * Raw text of the limit field, written on each edit; an empty value means no limit.
     */
    private String questionCountLimitString = "";

    /**
     * Passes the layout resource through the layoutIdArg argument instead of inflating it in this
     * class.
     */
    public static Fragment getInstance() {
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.questions_f_filter);
        Fragment fragment = new QuestionsFilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);

        questionsFilterView = container.findViewById(R.id.subjectsList);
        errorLabel = container.findViewById(R.id.error_label);
        Button button = container.findViewById(R.id.try_again_button);
        // The try-again button in the error view reruns the same load.
        button.setOnClickListener(v -> reloadData());

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(container.findViewById(R.id.loading_ui))
                .withContentUi(questionsFilterView)
                .withErrorUi(container.findViewById(R.id.error_ui))
                .withEmptyUi(container.findViewById(R.id.empty_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();


        FragmentActivity activity = this.getActivity();
        activity.setTitle(R.string.practice_questions);

        this.subjectNoChosenErrorObs = BehaviorSubject.create();
        this.subjectNoChosenErrorObs.onNext("");

        this.questionCountLimitErrorObs = BehaviorSubject.create();
        this.questionCountLimitErrorObs.onNext("");

        // The adapter is attached before reloadData, so the first load fills an adapter that is
        // already on screen.
        questionsFilterAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
        this.questionsFilterView.setLayoutManager(new LinearLayoutManager(activity));
        this.questionsFilterView.setAdapter(questionsFilterAdapter);
        reloadData();
    }

    @Override
    protected String getLogTag() {
        return "QuestionsFilterFragment";
    }

    /**
     * Loads the subjects, then the user's saved filter. The subjects are kept in a field because
     * flatMap passes on only the filter. Results that arrive after the view is gone are dropped.
     * An empty subject list shows the error state. A failure is logged and shows the error state.
     */
    private void reloadData() {
        uiStateController.setUiStateLoading();
        LegalSubjectHelper.getInstance()
                .getBabyBarSubjectsObservable()
                .flatMap(subjects -> {
                    this.subjects = subjects;
                    return UserHelper.getInstance().getFilterQuestion().toObservable();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> {
                    if (getView() == null) {
                        return;
                    }

                    questionsFilter = new PracticeQuestionsFilter(userInfo, subjects);

                    // Cells are set even for an empty subject list; the error state is then chosen
                    // instead of the content state.
                    questionsFilterAdapter.setItems(getFilterParameters(subjects, questionsFilter));

                    if (subjects.isEmpty()) {
                        errorLabel.setText(R.string.no_data_no_internet_message);
                        uiStateController.setUiStateError();
                    } else {
                        uiStateController.setUiStateContent();
                    }
                }, throwable -> {
                    FLog.e("QuestionsFilterFragment", throwable.toString());
                    if (getView() == null) {
                        return;
                    }
                    errorLabel.setText(R.string.no_data_no_internet_message);
                    uiStateController.setUiStateError();
                });
    }

    /**
     * Cells in order: header "1" with a select-all toggle, the subject error line, one checkbox
     * card for all subjects, header "2", the limit field, its error line, five switches and the
     * continue button. The switch lambdas write straight into the filter; nothing is saved until
     * continue.
     */
    private List<TableCell> getFilterParameters(List<Subject> subjects, PracticeQuestionsFilter filter) {
        List<TableCell> cells = new ArrayList<>();

        // The toggle reads its checked state from filter.containsAll(subjects) and gets
        // subjectChanged as its refresh signal.
        cells.add(TableCell.getHeaderToggle(
                getString(R.string.select_subjects),
                "1",
                getString(R.string.select_all),
                getString(R.string.deselect_all),
                getOnSelectAllChangedListener(),
                () -> filter.containsAll(subjects),
                filter.subjectChanged.asObservable()
        ));

        cells.add(new TableCell(CellType.CELL_DIVIDER_ERROR, subjectNoChosenErrorObs.asObservable()));

        cells.add(new TableCell(
                CellType.CHECKBOX_CARD,
                subjects,
                (Subject subject) -> {
                    // Tapping a card flips membership: a chosen subject is removed, and any other
                    // subject is added.
                    if (filter.containsSubject(subject)) {
                        filter.removeSubject(subject);
                    } else {
                        filter.addSubject(subject);
                    }
                },
                filter.subjectChanged.asObservable(),
                (Subject subject) -> filter.containsSubject(subject)
        ));

        cells.add(TableCell.getHeader(
                getString(R.string.set_preferences),
                "2"
        ));

        // The hint shows 100 as the maximum. The lambda only stores the text, and validation waits
        // until onContinueClicked.
        cells.add(TableCell.getSimpleWithEditText(
                getResources().getString(R.string.stop_me_after_answering),
                getResources().getString(R.string.number_questions),
                String.format(getString(R.string.question_number_hint), "100"),
                text -> questionCountLimitString = text
        ));

        cells.add(new TableCell(CellType.CELL_DIVIDER_ERROR, questionCountLimitErrorObs.asObservable()));

        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        cells.add(TableCell.getSwitchCell(
                getResources().getString(R.string.show_timer),
                null,
                (compoundButton, value) -> {
                    filter.setDisplayTimer(value);
                },
                () -> {
                    return filter.getDisplayTimer();
                },
                null
        ));
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        cells.add(TableCell.getSwitchCell(
                getResources().getString(R.string.show_number_and_subject),
                null,
                (compoundButton, value) -> {
                    filter.setDisplaySubjects(value);
                },
                () -> {
                    return filter.getDisplaySubjects();
                },
                null
        ));
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        cells.add(TableCell.getSwitchCell(
                getResources().getString(R.string.show_instructions),
                null,
                (compoundButton, value) -> {
                    filter.setShowInstructions(value);
                },
                () -> {
                    return filter.getShowInstructions();
                },
                null
        ));
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        cells.add(TableCell.getSwitchCell(
                getResources().getString(R.string.exclude_ope),
                getResources().getString(R.string.exclude_ope_subtitle),
                (compoundButton, value) -> {
                    filter.setExcludeOPE(value);
                },
                () -> {
                    return filter.getExcludeOPE();
                },
                null
        ));
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        cells.add(TableCell.getSwitchCell(
                getResources().getString(R.string.exclude_aid),
                getResources().getString(R.string.exclude_aid_subtitle),
                (compoundButton, value) -> {
                    filter.setExcludeAID(value);
                },
                () -> {
                    return filter.getExcludeAID();
                },
                null
        ));

        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        cells.add(TableCell.getSimpleButton(
                getResources().getString(R.string.continue_label),
                this::onContinueClicked,
                true,
                R.color.button_accent
        ));

        return cells;

    }

    /**
     * Works on the fields, not on getFilterParameters' arguments; reloadData sets both before
     * building the cells, so they refer to the same list and filter.
     */
    private CompoundButton.OnCheckedChangeListener getOnSelectAllChangedListener() {
        return (compoundButton, value) -> {
            if (value) {
                questionsFilter.addSubject(subjects);
            } else {
                questionsFilter.removeSubject(subjects);
            }

        };
    }

    /**
     * Checks the limit text first, then the subject choice. Each failure posts a message to its
     * error cell, scrolls to the top where both error cells sit, and stops.
     */
    private void onContinueClicked() {

        Integer questionCountLimitValue = null;
        // Text with no digit at all, such as "abc", is treated like empty: no limit and no error.
        // Text with a digit that is not a whole int, such as "12a" or a value past int range,
        // fails parseInt and gets the over-100 message.
        if (!TextUtils.isEmpty(questionCountLimitString) && questionCountLimitString.matches(".*\\d+.*")) {
            try {
                questionCountLimitValue = Integer.parseInt(questionCountLimitString);
            } catch (NumberFormatException e) {
                this.questionCountLimitErrorObs.onNext(String.format(getString(R.string.error_questions_should_not_be_more), 100));
                questionsFilterView.scrollToPosition(0);
                return;
            }

            // Worked cases: "150" gives the over-100 message, "0" or "-5" gives the zero message,
            // and "40" passes as 40.
            String errorMessage = questionCountLimitValue > 100
                    ? String.format(getString(R.string.error_questions_should_not_be_more), 100)
                    : questionCountLimitValue < 1 ? getString(R.string.error_zero_question_number) : "";

            if (!TextUtils.isEmpty(errorMessage)) {
                this.questionCountLimitErrorObs.onNext(errorMessage);
                questionsFilterView.scrollToPosition(0);
                return;
            }
        }

        // Checked only after the limit text has passed.
        if (questionsFilter.subjectsToPractice.isEmpty()) {
            subjectNoChosenErrorObs.onNext(getString(R.string.question_error_subject_not_selected));
            questionsFilterView.scrollToPosition(0);
            return;
        } else {
            uiStateController.setUiStateLoading();
        }

        subjectNoChosenErrorObs.onNext("");
        boolean showInstructions = questionsFilter.getShowInstructions();
        // showInstructions is captured now, and the limit is copied into an effectively final
        // local so the async callbacks can use them.
        Integer finalQuestionCountLimitValue = questionCountLimitValue;
        // The success and failure branches both go on to the next screen; a failed save is only
        // logged. The host must be a PracticeQuestionsActivity when instructions are on, and an
        // InstructionFragment.InstructionConfirmedListener otherwise, or the casts throw.
        UserHelper.getInstance().updateFilterQuestion(questionsFilter).subscribe(info -> {
            FragmentActivity activity = getActivity();
            // A null activity means the fragment was detached while saving, so the result is
            // dropped.
            if (activity == null) {
                return;
            }

            clearTimerPreviousRecords();

            if (showInstructions) {
                ((PracticeQuestionsActivity) activity).onQuestionFilterAccepted(showInstructions, finalQuestionCountLimitValue);
            } else {
                ((InstructionFragment.InstructionConfirmedListener) getActivity()).onInstructionRead(finalQuestionCountLimitValue);
            }
        }, throwable -> {
            FLog.logException(throwable);

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            clearTimerPreviousRecords();

            if (showInstructions) {
                ((PracticeQuestionsActivity) activity).onQuestionFilterAccepted(showInstructions, finalQuestionCountLimitValue);
            } else {
                uiStateController.setUiStateLoading();
                ((InstructionFragment.InstructionConfirmedListener) getActivity()).onInstructionRead(finalQuestionCountLimitValue);
            }

        });

    }

    /**
     * Removes timerValue from the "timer" preferences before the next screen opens; apply writes
     * in the background and returns at once.
     */
    private void clearTimerPreviousRecords() {
        SharedPreferences sh = Application.getInstance().getSharedPreferences("timer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.remove("timerValue");
        editor.apply();
    }
}
