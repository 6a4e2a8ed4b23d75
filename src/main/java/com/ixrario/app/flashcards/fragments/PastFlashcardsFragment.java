/*
 * Lets the user narrow their past flashcards by topic, answer mark, flag, date range and keyword,
 * then opens the matching cards. After the views are bound, reloadData waits for the flashcard and
 * topic helpers to initialise and then fetches the subjects. showFlashcardsFilter then adds one
 * card per subject that has flashcards and wires the controls. Each control writes into the shared
 * FlashcardsFilter in filterSettings and usually triggers a recount through FlashcardsHelper,
 * which refreshes the selected-total label. The continue button validates the filter, recomputes
 * flashcardsIds and hands them to the flashcards view.
 */
package com.ixrario.app.flashcards.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.FlashcardSubject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.flashcards.helpers.FlashcardSubjectHelper;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;
import com.ixrario.app.flashcards.model.FlashcardsFilter;
import com.ixrario.app.main.helpers.UserHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class PastFlashcardsFragment extends BaseFragment {

    BehaviorSubject<String> subjectNoChosenErrorObs;
    BehaviorSubject<String> uncompletedSelection;

    private ScrollView scrollView;
    private TextView topicUnselectedError;
    private ViewGroup topicContainer;
    private CheckBox correctCheckbox;
    private CheckBox incorrectCheckbox;
    private CheckBox notMarkedCheckbox;
    private RadioGroup flagGroup;
    private RadioButton allQuestions;
    private RadioGroup datesGroup;
    private RadioButton allDates;
    private RadioButton specificDates;
    private RadioButton thisSession;
    private ViewStub dateFieldsStub;
    TextView startDate;
    TextView endDate;
    private TextView selectionUncompletedError;
    private AppCompatButton continueButton;
    /**
     * Result of the latest getFilteredFlashcardsIds call. Both the live recount and
     * validateSearchResult overwrite it, and onContinueClicked passes it on.
     */
    private List<Long> flashcardsIds;
    private TextView errorLabel;
    private EditText searchKeywordText;
    private ViewGroup totalSelectedView;
    private TextView totalSelectedTitle;
    private TextView totalFlashcardsSelected;
    /**
     * Holds every topic shown across all subject cards. The select-all switch is on exactly when
     * filterSettings.topics contains all of them.
     */
    List<Topic> topicsList;
    private View selectAllRow;
    private TextView selectAllText;
    private SwitchCompat selectAllSwitch;

    /**
     * Stays null until subjects have loaded and showFlashcardsFilter runs.
     * checkEnableContinueButton tests for that null.
     */
    FlashcardsFilter filterSettings;

    /**
     * Stores the past-flashcards layout resource in the arguments bundle under the layoutIdArg
     * key.
     */
    public static Fragment getInstance() {
        Fragment fragment = new PastFlashcardsFragment();

        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.flashcards_f_past);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Switches the screen between the loading view, the error view and the topics scroll view as
     * content, using the fade animations.
     */
    UiStateController uiStateController;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.topicsList);
        selectAllRow = view.findViewById(R.id.selectAllRow);
        selectAllText = view.findViewById(R.id.common_li_label);
        selectAllSwitch = view.findViewById(R.id.selectAllSwitch);
        topicUnselectedError = view.findViewById(R.id.topicUnselectedError);
        topicContainer = view.findViewById(R.id.topicContainer);
        correctCheckbox = view.findViewById(R.id.correct);
        incorrectCheckbox = view.findViewById(R.id.incorrect);
        notMarkedCheckbox = view.findViewById(R.id.notMarked);
        flagGroup = view.findViewById(R.id.flagGroup);
        datesGroup = view.findViewById(R.id.datesGroup);
        specificDates = view.findViewById(R.id.specificDates);
        thisSession = view.findViewById(R.id.this_session);
        allDates = view.findViewById(R.id.allDates);
        allQuestions = view.findViewById(R.id.allQuestions);
        dateFieldsStub = view.findViewById(R.id.dateFields);
        selectionUncompletedError = view.findViewById(R.id.selectionUncompletedError);
        continueButton = view.findViewById(R.id.continueButton);
        errorLabel = view.findViewById(R.id.error_label);
        searchKeywordText = view.findViewById(R.id.searchKeywordText);
        totalSelectedView = view.findViewById(R.id.totalSelectedView);
        totalSelectedTitle = view.findViewById(R.id.totalSelectedTitle);
        totalFlashcardsSelected = view.findViewById(R.id.totalFlashcardsSelected);
        // The error view's retry button runs the whole load again.
        view.<Button>findViewById(R.id.try_again_button).setOnClickListener((v) -> reloadData());

        subjectNoChosenErrorObs = BehaviorSubject.create();
        subjectNoChosenErrorObs.onNext("");

        uncompletedSelection = BehaviorSubject.create();
        uncompletedSelection.onNext("");

        topicsList = new ArrayList<>();

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(scrollView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        // The defaults are all questions plus all three answer marks. showFlashcardsFilter later
        // copies these widget states into the new filter.
        allQuestions.setChecked(true);
        correctCheckbox.setChecked(true);
        incorrectCheckbox.setChecked(true);
        notMarkedCheckbox.setChecked(true);

        // The this-session option only makes sense with an active session. Without one, the option
        // is hidden and all dates becomes the default date choice.
        if (UserHelper.getInstance().getCurrentUser().getCurrentSession() != null) {
            thisSession.setChecked(true);
        } else {
            thisSession.setVisibility(View.GONE);
            allDates.setChecked(true);
        }

        // filterSettings is still null here, so the button starts disabled with the "select at
        // least one subtopic" text.
        checkEnableContinueButton();

        reloadData();
    }

    @Override
    protected String getLogTag() {
        return "PastFlashcardsFragment";
    }

    /**
     * Keeps only subjects whose id appears in FlashcardsHelper's subject id list, preserving the
     * input order. For example, input ids 1, 2, 3 with helper ids [3, 1] yield subjects 1 and 3.
     * An empty helper list yields an empty result.
     */
    private List<FlashcardSubject> filterSubjects(List<FlashcardSubject> subjects) {
        List<FlashcardSubject> filteredSubjects = new ArrayList<>();
        List<Long> flashcardsSubjectsIds = FlashcardsHelper.getInstance().getSubjects();

        for (FlashcardSubject subject : subjects) {
            if (flashcardsSubjectsIds.contains(subject.getId())) {
                filteredSubjects.add(subject);
            }
        }

        return filteredSubjects;
    }

    /**
     * Same filtering as filterSubjects, applied to topics against FlashcardsHelper's topic id
     * list.
     */
    private List<Topic> filterTopics(List<Topic> allTopics) {
        List<Topic> filteredTopics = new ArrayList<>();
        List<Long> flashcardsTopicsIds = FlashcardsHelper.getInstance().getTopics();

        for (Topic topic : allTopics) {
            if (flashcardsTopicsIds.contains(topic.getId())) {
                filteredTopics.add(topic);
            }
        }

        return filteredTopics;
    }

    /**
     * zip waits until both helpers have emitted and discards their values. take(1) ensures the
     * subject fetch in flatMap is subscribed only once.
     */
    private void reloadData() {
        uiStateController.setUiStateLoading();

        Observable.zip(
                FlashcardsHelper.getInstance().initIfEmptyObservable(),
                LegalTopicHelper.getInstance().initIfEmptyObservable(),
                (isFlashcardsLoaded, isTopicsLoaded) -> {
                    return new Object();
                })
                .take(1)
                .flatMap(template -> FlashcardSubjectHelper.getInstance().getDataSafeObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subjects -> {
                    // The view may have been destroyed while loading, and touching widgets then
                    // would fail, so late results are dropped.
                    if (getView() == null) {
                        return;
                    }

                    // Emptiness is tested before filterSubjects. A non-empty list whose subjects
                    // all lack flashcards still reaches the content state, with no cards.
                    if (!subjects.isEmpty()) {
                        showFlashcardsFilter(filterSubjects(subjects));
                        uiStateController.setUiStateContent();
                        return;
                    }

                    errorLabel.setText(R.string.no_data_no_internet_message);
                    uiStateController.setUiStateError();
                }, (throwable) -> {
                    // A load failure does not show the error view: it logs the exception and sends
                    // the user to the main menu.
                    if (getView() == null) {
                        return;
                    }

                    FLog.logException(throwable);
                    IntentHelper.showMainMenu(getActivity());
                });
    }

    /**
     * Seeds a fresh filter from the current widget states, builds the subject cards and attaches
     * listeners. Listeners attached after the initial check calls do not fire for those defaults.
     */
    private void showFlashcardsFilter(List<FlashcardSubject> subjects) {
        filterSettings = new FlashcardsFilter();
        filterSettings.showCorrect = correctCheckbox.isChecked();
        filterSettings.showIncorrect = incorrectCheckbox.isChecked();
        filterSettings.showNotMarked = notMarkedCheckbox.isChecked();
        // When this session is checked, this sets the date flag and the session's start-to-now
        // range and triggers the first recount.
        setCurrentSessionDate(thisSession.isChecked());
        if (allDates.isChecked()) {
            filterSettings.setDateFlag(R.id.allDates);
        }

        // Makes the select-all row act as one accessible control. After a click, the row's
        // description and announcement report the switch's new ON/OFF state. The super call runs
        // first, so the toggle has already happened when the state is read.
        selectAllRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                boolean result = super.performAccessibilityAction(host, action, args);
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    selectAllRow.setContentDescription(selectAllText.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" : "OFF"));
                }
                return result;
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    selectAllRow.announceForAccessibility(selectAllSwitch.isChecked() ? "ON" : "OFF");
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Advertising ACTION_CLICK lets accessibility services offer a click on the row
                // itself.
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });

        // Tapping anywhere on the row toggles the switch.
        selectAllRow.setOnClickListener((v) -> selectAllSwitch.performClick());

        selectAllRow.setContentDescription(selectAllText.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" : "OFF"));

        selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(filterSettings, topicsList));

        // On any topic change, the switch's listener is detached before setChecked, because
        // setChecked fires OnCheckedChangeListener. Otherwise syncing the switch would re-run the
        // select-all action on every topic. Example: with 3 topics, checking the third makes
        // containsAll true, so the switch turns on silently. The recount and button state follow.
        filterSettings.getTopicChangedObservable().subscribe(checkedChangeData -> {
            selectAllSwitch.setOnCheckedChangeListener(null);
            selectAllSwitch.setChecked(filterSettings.topics.containsAll(topicsList));
            selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(filterSettings, topicsList));
            calculateTotalQuestionSelectedNumber();
            checkEnableContinueButton();
        });

        // Each card receives only the topics that have flashcards, and those same topics feed
        // topicsList for the select-all check.
        for (FlashcardSubject subject : subjects) {
            List<Topic> topics = filterTopics(subject.getSortedTopics());
            topicContainer.addView(inflateCardForFlashcardSubject(subject, topics, filterSettings));

            topicsList.addAll(topics);
        }

        filterSettings.getFlagChangeChangedObservable().subscribe(aBoolean -> calculateTotalQuestionSelectedNumber());

        // Checked before its listener is attached, so this default does not call setFlagged.
        flagGroup.check(R.id.allQuestions);
        // Flagged filtering is on only for the flagged-only radio. Any other choice turns it off.
        flagGroup.setOnCheckedChangeListener((group, checkedId) -> filterSettings.setFlagged(R.id.flaggedOnly == checkedId));

        correctCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSettings.showCorrect = isChecked;
            calculateTotalQuestionSelectedNumber();
        });
        incorrectCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSettings.showIncorrect = isChecked;
            calculateTotalQuestionSelectedNumber();
        });
        notMarkedCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSettings.showNotMarked = isChecked;
            calculateTotalQuestionSelectedNumber();
        });

        searchKeywordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is taken after each edit, so the count follows the text as it is
                // typed.
                filterSettings.searchWord = s.toString();
                calculateTotalQuestionSelectedNumber();
            }
        });

        // The checked radio's id becomes the date flag. For specific dates, the range comes from
        // whatever start and end dates the filter currently holds.
        datesGroup.setOnCheckedChangeListener((group, checkedId) -> {
            filterSettings.setDateFlag(checkedId);
            calculateTotalQuestionSelectedNumber();
        });

        specificDates.setOnCheckedChangeListener((buttonView, isChecked) -> showSpecificDatePicker(isChecked));

        // Only checking acts here. On uncheck, the datesGroup listener has already set the newly
        // chosen flag.
        thisSession.setOnCheckedChangeListener((buttonView, isChecked) -> setCurrentSessionDate(isChecked));

        continueButton.setOnClickListener((v) -> onContinueClicked());
    }

    /**
     * Enabled only once the filter exists and reports a completed topic selection. The label
     * changes with the state so the user sees why the button is disabled.
     */
    private void checkEnableContinueButton() {
        if (filterSettings != null && filterSettings.topicSelectionCompleted()) {
            continueButton.setEnabled(true);
            continueButton.setText(R.string.view_past_cards);
        } else {
            continueButton.setEnabled(false);
            continueButton.setText(R.string.select_at_least_one_subtopic);
        }
    }

    private void calculateTotalQuestionSelectedNumber() {
        // Typing a keyword with no topic selected marks the search field with an error and shows 0
        // without querying.
        if (!filterSettings.topicSelectionCompleted() && !TextUtils.isEmpty(searchKeywordText.getText().toString())) {
            searchKeywordText.setError(getString(R.string.error_topic_not_selected));
            totalFlashcardsSelected.setText("0");
            return;
        }

        searchKeywordText.setError(null);

        flashcardsIds = FlashcardsHelper.getInstance().getFilteredFlashcardsIds(filterSettings);
        String ids;
        // Either branch displays 0 for an empty result. Otherwise the label shows the number of
        // matching ids.
        if (flashcardsIds.isEmpty() && TextUtils.isEmpty(filterSettings.searchWord)) {
            ids = "0";
        } else {
            ids = String.valueOf(flashcardsIds.size());
        }
        totalFlashcardsSelected.setText(String.format("%s", ids));
        // Screen readers read the title and count together as a single description.
        totalSelectedView.setContentDescription(totalSelectedTitle.getText() + "\n" + totalFlashcardsSelected.getText());
    }

    /**
     * The range runs from the session start to the moment of checking. The end is not advanced
     * later. If the session has disappeared, the date fields stay as they were but the count is
     * still refreshed.
     */
    private void setCurrentSessionDate(boolean isChecked) {
        if (isChecked) {
            UserSessionInfo sessionInfo = UserHelper.getInstance().getCurrentUser().getCurrentSession();

            if (sessionInfo != null) {
                filterSettings.setDateFlag(R.id.this_session);
                filterSettings.startDate = sessionInfo.getStartDate();
                filterSettings.endDate = new Date();
            }
            calculateTotalQuestionSelectedNumber();
        }
    }

    /**
     * The first call inflates the stub and wires the two date fields. Later calls only toggle
     * visibility, which a ViewStub forwards to its inflated layout. The first call comes from
     * checking specific dates, so inflating also shows the fields.
     */
    private void showSpecificDatePicker(boolean show) {
        if (startDate == null || endDate == null) {
            View root = dateFieldsStub.inflate();

            startDate = root.findViewById(R.id.startDate);
            endDate = root.findViewById(R.id.endDate);
        } else {
            dateFieldsStub.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }

        // The fields start from the filter's current dates, for example the session range set
        // earlier.
        startDate.setText(DateFormatHelper.formatHumanShortDate(filterSettings.startDate));
        startDate.setOnClickListener((v) -> {
            // The start picker's maximum is the current end date, so the chosen start cannot fall
            // after the end.
            pickDate(filterSettings.startDate, null, filterSettings.endDate, (view, year, month, dayOfMonth) -> {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based, like Calendar.MONTH, so month passes straight
                // through. The chosen day is stored at 00:00:00.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                filterSettings.startDate = calendar.getTime();
                startDate.setText(DateFormatHelper.formatHumanShortDate(calendar.getTime()));
                calculateTotalQuestionSelectedNumber();
            });
        });
        endDate.setText(DateFormatHelper.formatHumanShortDate(filterSettings.endDate));
        endDate.setOnClickListener((v) -> {
            // The end picker's minimum is the current start date, keeping end at or after start.
            pickDate(filterSettings.endDate, filterSettings.startDate, null, (view, year, month, dayOfMonth) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                filterSettings.endDate = calendar.getTime();
                endDate.setText(DateFormatHelper.formatHumanShortDate(calendar.getTime()));
                calculateTotalQuestionSelectedNumber();
            });
        });
    }

    /**
     * Opens on the given date, or on today if it is null. Null bounds leave that side of the
     * picker unrestricted.
     */
    private void pickDate(Date startDate, Date minDate, Date maxDate, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        if (startDate != null) {
            calendar.setTime(startDate);
        }

        DatePickerDialog dialog = new DatePickerDialog(Utils.getContextForDatePicker(getActivity()),
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        dialog.show();
    }

    private void onContinueClicked() {
        // The single & evaluates both of the first two validators, so both errors can show at
        // once. validateSearchResult runs only if both pass, and its recomputed ids are what get
        // opened.
        if (validateTopics() & validateSelection() && validateSearchResult()) {
            IntentHelper.showFlashcardsView(getActivity(), flashcardsIds);
        }
    }

    private boolean validateTopics() {
        if (!filterSettings.topicSelectionCompleted()) {
            topicUnselectedError.setText(R.string.error_subjects_not_selected);
            topicUnselectedError.setVisibility(View.VISIBLE);
            // Posting defers the scroll until pending layout is done, so the error at the top is
            // brought into view.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));
            return false;
        }

        topicUnselectedError.setVisibility(View.GONE);
        return true;
    }

    private boolean validateSelection() {
        // A selection is incomplete when no date option has set a flag, or when correct, incorrect
        // and not-marked are all unchecked.
        if (filterSettings.dateFlag == null
                || (!filterSettings.showIncorrect && !filterSettings.showCorrect && !filterSettings.showNotMarked)) {
            selectionUncompletedError.setVisibility(View.VISIBLE);
            return false;
        }

        selectionUncompletedError.setVisibility(View.GONE);
        return true;
    }

    private boolean validateSearchResult() {
        // Recomputes the ids so the list sent on matches the filter at the moment of tapping, not
        // the last live recount.
        flashcardsIds = FlashcardsHelper.getInstance().getFilteredFlashcardsIds(filterSettings);
        if (flashcardsIds.isEmpty()) {
            // The topic error label is reused to show the empty-result message, with the same
            // scroll to the top.
            topicUnselectedError.setText(getString(R.string.error_empty_search));
            topicUnselectedError.setVisibility(View.VISIBLE);
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_UP));
            return false;
        }

        topicUnselectedError.setVisibility(View.GONE);
        return true;
    }
}
