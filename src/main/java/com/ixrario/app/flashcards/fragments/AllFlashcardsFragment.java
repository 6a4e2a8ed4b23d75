/*
 * Builds the flashcard filter screen. It first waits for the flashcard and legal-topic data, then
 * loads the flashcard subjects. It inflates the filter layout from a ViewStub and shows only the
 * subjects and topics that FlashcardsHelper lists as accessible. A single FlashcardsFilter gathers
 * the topic selection, order, keyword and unflipped-only choice. Each change recomputes the
 * matching ids through FlashcardsHelper and shows their count. Continue checks the topic selection
 * and a non-empty result before opening the viewer with those ids. A UiStateController switches
 * between the loading, content and error views.
 */
package com.ixrario.app.flashcards.fragments;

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
import android.widget.EditText;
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
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.flashcards.helpers.FlashcardSubjectHelper;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;
import com.ixrario.app.flashcards.model.FlashcardsFilter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AllFlashcardsFragment extends BaseFragment {

    private ViewStub viewStub;
    private TextView errorLabel;
    ScrollView scrollView;

    View selectAllRow;
    TextView selectAllText;
    SwitchCompat selectAllSwitch;
    TextView topicUnselectedError;
    ViewGroup topicContainer;
    RadioGroup orderGroup;
    View showUnflippedRow;
    TextView showUnflippedLabel;
    SwitchCompat showUnflippedSwitch;
    AppCompatButton continueButton;
    UiStateController uiStateController;
    List<Topic> topicsList;
    EditText searchKeywordText;
    ViewGroup totalSelectedView;
    TextView totalFlashcardsSelected;
    TextView totalSelectedTitle;

    /**
     * Null until showFlashcardFilter runs, which is why checkEnableContinueButton tests for null.
     */
    FlashcardsFilter filterSettings;
    /**
     * Most recent filtered result. It is refreshed on every count update and again on continue,
     * and it is the list handed to the viewer.
     */
    private List<Long> flashcardsIds;
    /**
     * The layout is passed as the layoutIdArg argument rather than inflated here.
     */
    public static Fragment getInstance(){
        Fragment fragment = new AllFlashcardsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.flashcards_f_all);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewStub = view.findViewById(R.id.topicsListStub);
        errorLabel = view.findViewById(R.id.error_label);
        Button tryAgainButton = view.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(v -> reloadData());
        // Collects every visible topic across all subject cards. The select-all switch compares
        // against this list.
        topicsList = new ArrayList<>();
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(viewStub)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
        reloadData();
    }

    @Override
    protected String getLogTag() {
        return "AllFlashcardsFragment";
    }

    /**
     * Keeps, in their original order, only the subjects whose id is in FlashcardsHelper's
     * accessible subject ids. An empty accessible list yields an empty result.
     */
    private List<FlashcardSubject> filterSubjects(List<FlashcardSubject> subjects){
        List<FlashcardSubject> filteredList = new ArrayList<>();
        List<Long> accessibleSubjects = FlashcardsHelper.getInstance().getSubjects();
        for(FlashcardSubject subject: subjects){
            if(accessibleSubjects.contains(subject.getId())){
                filteredList.add(subject);
            }
        }
        return filteredList;
    }

    /**
     * Same rule as filterSubjects, applied to topic ids.
     */
    private List<Topic> filterTopics(List<Topic> subTopics){
        List<Topic> filteredSubTopics = new ArrayList<>();;
        List<Long> accessibleSubTopicIds = FlashcardsHelper.getInstance().getTopics();
        for(Topic subTopic: subTopics){
            if(accessibleSubTopicIds.contains(subTopic.getId())){
                filteredSubTopics.add(subTopic);
            }
        }
        return filteredSubTopics;
    }

    private void reloadData() {
        uiStateController.setUiStateLoading();
        // zip waits until both helpers have emitted and discards their values. take(1) lets only
        // the first pair trigger the subject load. Results are moved to the main thread before
        // views are touched.
        Observable.zip(FlashcardsHelper.getInstance().initIfEmptyObservable(),
                LegalTopicHelper.getInstance().initIfEmptyObservable(),
                (a, b) -> new Object())
                .take(1)
                .flatMap(a -> FlashcardSubjectHelper.getInstance().getDataSafeObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flashcardSubjects -> {
                    // The view may be destroyed before the data arrives, so UI work is skipped
                    // then.
                    if (getView() == null) {
                        return;
                    }
                    // The emptiness check is made on the full subject list, before the
                    // accessibility filter. An empty list shows the error state with its retry
                    // button.
                    if (!flashcardSubjects.isEmpty()) {
                        // The stub replaces itself with the filter layout, so its views are bound
                        // before being filled and the content state is shown last.
                        View filterContent = viewStub.inflate();
                        bindStubViews(filterContent);
                        showFlashcardFilter(filterSubjects(flashcardSubjects));
                        uiStateController.setUiStateContent();
                    } else {
                        errorLabel.setText(R.string.no_data_no_internet_message);
                        uiStateController.setUiStateError();
                    }
                }, throwable -> {
                    if (getView() == null) {
                        return;
                    }
                    // A load failure is logged and sends the user to the main menu instead of
                    // showing the error state.
                    FLog.logException(throwable);
                    IntentHelper.showMainMenu(getActivity());
                });
    }

    private void bindStubViews(View view){
        scrollView = view.findViewById(R.id.topicsList);
        selectAllRow = view.findViewById(R.id.selectAllRow);
        selectAllText = view.findViewById(R.id.common_li_label);
        selectAllSwitch = view.findViewById(R.id.selectAllSwitch);
        topicUnselectedError = view.findViewById(R.id.topicUnselectedError);
        topicContainer = view.findViewById(R.id.topicContainer);
        orderGroup = view.findViewById(R.id.orderGroup);
        showUnflippedRow = view.findViewById(R.id.showUnflippedRow);
        showUnflippedLabel = view.findViewById(R.id.showUnflippedLabel);
        showUnflippedSwitch = view.findViewById(R.id.showUnflippedSwitch);
        continueButton = view.findViewById(R.id.continueButton);
        searchKeywordText = view.findViewById(R.id.searchKeywordText);
        totalSelectedView = view.findViewById(R.id.totalSelectedView);
        totalSelectedTitle = view.findViewById(R.id.totalSelectedTitle);
        totalFlashcardsSelected = view.findViewById(R.id.totalFlashcardsSelected);
        // filterSettings is still null at this point, so Continue starts disabled with the
        // select-a-subtopic label.
        checkEnableContinueButton();
    }

    private void showFlashcardFilter(List<FlashcardSubject> flashcardSubjects) {
        // A fresh filter is created each time the content is shown.
        filterSettings = new FlashcardsFilter();
        // Makes the row act as one clickable control for screen readers. The description is
        // rebuilt after a click and the new switch state is announced.
        selectAllRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                boolean retVal = super.performAccessibilityAction(host, action, args);
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    // below lines are to force content description to be calculated again
                    selectAllRow.setContentDescription(selectAllText.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" : "OFF"));
                }
                return retVal;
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
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
            }
        });
        // Clicks on the whole row are forwarded to the switch so that its listener runs.
        selectAllRow.setOnClickListener(v -> selectAllSwitch.performClick());
        selectAllRow.setContentDescription(selectAllText.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" : "OFF"));

        selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(filterSettings, topicsList));
        // On any topic change, the select-all listener is detached while the switch is set.
        // Otherwise this programmatic change would select or clear every topic. For example,
        // picking all 5 topics one by one turns the switch on without firing select-all again.
        filterSettings.getTopicChangedObservable().subscribe(o -> {
            selectAllSwitch.setOnCheckedChangeListener(null);
            selectAllSwitch.setChecked(filterSettings.topics.containsAll(topicsList));
            selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(filterSettings, topicsList));
            // below lines are to force content description to be calculated again
            selectAllRow.setContentDescription(selectAllText.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" : "OFF"));
            calculateTotalQuestionSelectedNumber();
            checkEnableContinueButton();
        });
        // Each subject's sorted topics are filtered before its card is inflated. Only the visible
        // topics go into topicsList.
        for (FlashcardSubject subject : flashcardSubjects) {
            List<Topic> sortedTopics = filterTopics(subject.getSortedTopics());
            topicContainer.addView(inflateCardForFlashcardSubject(subject, sortedTopics, filterSettings));
            topicsList.addAll(sortedTopics);
        }

        orderGroup.check(R.id.inOrder);
        orderGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // setOrder receives true for any choice other than the in-order button.
            filterSettings.setOrder(checkedId != R.id.inOrder);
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
                // The keyword is stored and the count recomputed after every edit.
                filterSettings.searchWord = s.toString();
                calculateTotalQuestionSelectedNumber();
            }
        });

        showUnflippedRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    showUnflippedRow.announceForAccessibility(showUnflippedSwitch.isChecked() ? "ON" : "OFF");
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
            }
        });
        showUnflippedRow.setOnClickListener(v -> showUnflippedSwitch.performClick());
        // Stores the unflipped-only flag and refreshes the row's spoken description and the count.
        showUnflippedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSettings.showNeverFlipped = isChecked;
            showUnflippedRow.setContentDescription(showUnflippedLabel.getText()+ "\n" + (isChecked ? "ON" : "OFF"));
            calculateTotalQuestionSelectedNumber();
        });

        showUnflippedRow.setContentDescription(showUnflippedLabel.getText()+ "\n" + (showUnflippedSwitch.isChecked() ? "ON" : "OFF"));

        continueButton.setOnClickListener((view -> onContinueClicked()));
    }

    private void checkEnableContinueButton() {
        // Continue is enabled only once the filter reports a completed topic selection. Otherwise
        // its label asks for a subtopic.
        if (filterSettings != null && filterSettings.topicSelectionCompleted()) {
            continueButton.setEnabled(true);
            continueButton.setText(R.string.view_cards);
        } else {
            continueButton.setEnabled(false);
            continueButton.setText(R.string.select_at_least_one_subtopic);
        }
    }

    private void calculateTotalQuestionSelectedNumber() {
        // there is a search keyword without topics selection
        if (!filterSettings.topicSelectionCompleted() &&
                !TextUtils.isEmpty(searchKeywordText.getText().toString())) {
            searchKeywordText.setError(getString(R.string.error_topic_not_selected));

            totalFlashcardsSelected.setText("0");
            return;
        }
        // Clears any earlier keyword error and re-reads the order from the radio group, so the
        // query uses the current choice.
        searchKeywordText.setError(null);
        FlashcardsHelper flashcardsHelper = FlashcardsHelper.getInstance();
        filterSettings.setOrder(orderGroup.getCheckedRadioButtonId() != R.id.inOrder);
        flashcardsIds = flashcardsHelper.getFilteredFlashcardsIds(filterSettings);
        String flashcardCount = "0";
        if(!flashcardsIds.isEmpty() || !TextUtils.isEmpty(filterSettings.searchWord)){
            flashcardCount = String.valueOf(flashcardsIds.size());
        }
        totalFlashcardsSelected.setText(String.format("%s", flashcardCount));
        // The count row is read as its title followed by the number.
        totalSelectedView.setContentDescription(totalSelectedTitle.getText() + "\n" + totalFlashcardsSelected.getText());
    }

    private void onContinueClicked() {
        // The && stops at a failed topic check, so the search is rerun only when topics are valid.
        // That fresh id list is what the viewer receives.
        boolean isTopicValid = validateTopics() && validateSearchResult();
        if (isTopicValid) {
            IntentHelper.showFlashcardsView(getActivity(), flashcardsIds);
        }
    }

    private boolean validateSearchResult(){
        // Recomputes the ids from the current filter rather than trusting the last count.
        flashcardsIds = FlashcardsHelper.getInstance().getFilteredFlashcardsIds(filterSettings);
        if(flashcardsIds.isEmpty()){
            topicUnselectedError.setText(getString(R.string.error_empty_search));
            topicUnselectedError.setVisibility(View.VISIBLE);
            // The scroll is posted so that it runs after the error label's layout change, bringing
            // the message into view.
            scrollView.post(() -> {
                scrollView.fullScroll(View.FOCUS_UP);
            });
            return false;
        }
        topicUnselectedError.setVisibility(View.GONE);
        return !flashcardsIds.isEmpty();
    }

    private boolean validateTopics() {
        // Shows the subjects-not-selected error and scrolls up, the same way the empty-search case
        // does.
        if (!filterSettings.topicSelectionCompleted()) {
            topicUnselectedError.setText(R.string.error_subjects_not_selected);
            topicUnselectedError.setVisibility(View.VISIBLE);
            scrollView.post(() -> {
                scrollView.fullScroll(View.FOCUS_UP);
            });
            return false;
        }
        topicUnselectedError.setVisibility(View.GONE);
        return true;
    }


}
