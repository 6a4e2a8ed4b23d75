/*
 * Builds a custom-exam setup screen and submits it to generate an exam. reloadData waits for the
 * subject list, the topic data and the current user, then inflates the stub layout, binds its
 * views and calls showExamFilter. showExamFilter fills a CustomExamFilter from the user's saved
 * quiz options, adds one card per subject and wires switches, text fields and accessibility
 * delegates so that each change is written straight into that filter. checkEnableContinueButton
 * reruns after every topic, count or name change and sets the button's state and label.
 * onContinueClicked copies the count and name into the filter, asks UserExamsHelper for an exam
 * off the main thread and hands the result to ExamsActivity.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.exams.activities.ExamsActivity;
import com.ixrario.app.exams.errors.EmptyExamException;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.exams.model.CustomExamFilter;
import com.ixrario.app.main.helpers.UserHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomizedExamsFragment extends BaseFragment {

    /**
     * The view fields below stay null until the stub is inflated and bindStubViews assigns them,
     * so no code may touch them before a successful load.
     */
    ScrollView scrollView;
    ViewGroup selectAllRow;
    TextView commonLiLabel;
    SwitchCompat selectAllSwitch;
    ViewGroup showTimerRow;
    TextView showTimerLabel;
    SwitchCompat showTimerSwitch;
    ViewGroup showInstructionsRow;
    TextView showInstructionsLabel;
    SwitchCompat showInstructionsSwitch;
    ViewGroup excludeOpeRow;
    TextView excludeOpeRowTitle;
    TextView excludeOpeRowContent;
    SwitchCompat excludeOpeSwitch;
    ViewGroup excludeAidRow;
    TextView excludeAidRowTitle;
    TextView excludeAidRowContent;
    SwitchCompat excludeAidSwitch;
    TextView questionNumberLabel;
    EditText questionNumber;
    EditText examName;
    ViewGroup topicContainer;
    AppCompatButton continueButton;

    /**
     * Every topic of every subject on screen, in card order, filled in showExamFilter and used to
     * decide whether the select-all switch should show as checked.
     */
    List<Topic> topicsList;

    private TextView errorLabel;

    private ViewStub viewStub;
    /**
     * Null until showExamFilter creates it, and checkEnableContinueButton treats null as no topic
     * selected.
     */
    CustomExamFilter filterSettings;

    UiStateController uiStateController;

    /**
     * Raw text of the question-count field. It starts empty so the count check fails until the
     * user types something.
     */
    private String selectedQuestionsCount = "";

    /**
     * Passes the layout resource in the arguments under the key layoutIdArg instead of taking it
     * through a constructor.
     */
    public static Fragment getInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.exam_f_customized);

        Fragment customizedExamsFragment = new CustomizedExamsFragment();
        customizedExamsFragment.setArguments(args);
        return customizedExamsFragment;
    }


    @Override
    protected String getLogTag() {
        return "CustomizedExamsFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorLabel = view.findViewById(R.id.error_label);

        viewStub = view.findViewById(R.id.topicsListStub);
        Button button = view.findViewById(R.id.try_again_button);
        // The retry button sits in the error UI and reruns the whole load from the loading state.
        button.setOnClickListener(view1 -> CustomizedExamsFragment.this.reloadData());

        topicsList = new ArrayList<>();

        // Switches between the loading view, the stub that becomes the content, and the error
        // view, with fade-in and fade-out animations.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(viewStub)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        reloadData();
    }

    private void reloadData() {
        uiStateController.setUiStateLoading();
        // zip emits only once all three sources have emitted, and any single failure goes to the
        // error handler. The second result (topics) is dropped; only the subjects and the user
        // info are used.
        compositeSubscriptionCreated.add(Observable.zip(
            LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable(),
            LegalTopicHelper.getInstance().getDataSafeObservable(),
            UserHelper.getInstance().getCurrentUserRx(true).toObservable(),
            (subjects, topics, userInfo) -> new Pair<>(subjects, userInfo)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subjectsUserInfoPair -> {
                // The result can arrive after the fragment's view is destroyed, so the handler
                // stops rather than touch views that no longer exist.
                if (getView() == null) {
                    return;
                }
                // An empty subject list shows the no-data message in the error UI, where the retry
                // button can call reloadData again.
                if (subjectsUserInfoPair.first.isEmpty()) {
                    errorLabel.setText(R.string.no_data_no_internet_message);
                    uiStateController.setUiStateError();
                    return;
                }

                // The stub is inflated only here, after data has arrived, so bindStubViews must
                // run before showExamFilter, which reads the bound fields.
                View stubView = viewStub.inflate();
                bindStubViews(stubView);

                showExamFilter(subjectsUserInfoPair.second, subjectsUserInfoPair.first);
                uiStateController.setUiStateContent();
            }, throwable -> {
                if (getView() == null) {
                    return;
                }
                FLog.logException(throwable);
                // Any load failure is logged and the user is sent back to the main menu instead of
                // seeing the error UI.
                IntentHelper.showMainMenu(getActivity());
            }));
    }

    private void bindStubViews(View stubView) {
        scrollView = stubView.findViewById(R.id.topicsList);
        selectAllRow = stubView.findViewById(R.id.selectAllRow);
        commonLiLabel = stubView.findViewById(R.id.common_li_label);
        selectAllSwitch = stubView.findViewById(R.id.selectAllSwitch);
        showTimerRow = stubView.findViewById(R.id.showTimerRow);
        showTimerLabel = stubView.findViewById(R.id.showTimerLabel);
        showTimerSwitch = stubView.findViewById(R.id.displayTimerSwitch);
        showInstructionsRow = stubView.findViewById(R.id.showInstructionsRow);
        showInstructionsLabel = stubView.findViewById(R.id.showInstructionsLabel);
        showInstructionsSwitch = stubView.findViewById(R.id.displayInstructionsSwitch);
        excludeOpeRow = stubView.findViewById(R.id.excludeOpeRow);
        excludeOpeRowTitle = stubView.findViewById(R.id.excludeOpeRowTitle);
        excludeOpeRowContent = stubView.findViewById(R.id.excludeOpeRowContent);
        excludeOpeSwitch = stubView.findViewById(R.id.excludeOpeSwitch);
        excludeAidRow = stubView.findViewById(R.id.excludeAidRow);
        excludeAidRowTitle = stubView.findViewById(R.id.excludeAidRowTitle);
        excludeAidRowContent = stubView.findViewById(R.id.excludeAidRowContent);
        excludeAidSwitch = stubView.findViewById(R.id.excludeAidSwitch);
        questionNumberLabel = stubView.findViewById(R.id.questionNumberLabel);
        questionNumber = stubView.findViewById(R.id.questionNumberText);
        examName = stubView.findViewById(R.id.examNameText);
        topicContainer = stubView.findViewById(R.id.topicContainer);
        continueButton = stubView.findViewById(R.id.continueButton);

        // On the first load filterSettings is still null at this point, so the button starts
        // disabled with the select-at-least-one-subtopic label until showExamFilter runs.
        checkEnableContinueButton();
    }

    private void checkEnableContinueButton() {
        String examNameText = examName.getText().toString().trim();

        if (filterSettings != null && filterSettings.topicSelectionCompleted()) {
            // The count must be non-empty and contain at least one digit. For example, with topics
            // selected, "25" passes and "" or "abc" fails. Passing then depends on the exam name,
            // where "  " trims to empty and shows the name-your-exam label.
            if (selectedQuestionsCount.matches(".*\\d+.*") && !selectedQuestionsCount.equals("")) {
                if (TextUtils.isEmpty(examNameText)) {
                    continueButton.setEnabled(false);
                    continueButton.setText(R.string.name_your_exam);
                } else {
                    continueButton.setEnabled(true);
                    continueButton.setText(R.string.continue_label);
                }


            } else {
                continueButton.setEnabled(false);
                continueButton.setText(R.string.enter_number_of_questions);
            }
        } else {
            continueButton.setEnabled(false);
            continueButton.setText(R.string.select_at_least_one_subtopic);
        }
        // Screen readers would read the label's '#' symbol aloud as a symbol, so the description
        // spells it as "number".
        continueButton.setContentDescription(continueButton.getText().toString().replace("#", "number"));
    }

    private void showExamFilter(UserInfo userInfo, List<Subject> subjects) {
        filterSettings = new CustomExamFilter();

        selectAllRow.setOnClickListener(v -> CustomizedExamsFragment.this.selectAllSwitch.performClick());
        // Row descriptions combine the label and the switch state, so a screen reader announces
        // the row as one item, such as the label followed by "ON".
        selectAllRow.setContentDescription(commonLiLabel.getText() + "\n" + (selectAllSwitch.isChecked()?"ON":"OFF"));
        // The listener gets the same list object that the loop below fills, so it sees every topic
        // even though the list is still empty here.
        selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(filterSettings, topicsList));

        // The field is set directly because no change listener is attached until after setChecked,
        // so only later user toggles write through the listener.
        filterSettings.displayTimer = userInfo.getQuizShowTimer();
        showTimerSwitch.setChecked(userInfo.getQuizShowTimer());
        showTimerRow.setOnClickListener(v -> CustomizedExamsFragment.this.showTimerSwitch.performClick());
        showTimerRow.setContentDescription(showTimerLabel.getText() + "\n" + (showTimerSwitch.isChecked()?"ON":"OFF"));
        showTimerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> filterSettings.displayTimer = isChecked);

        filterSettings.getTopicChangedObservable()
            .subscribe(topic -> {
                // Select-all shows checked only when the filter holds every listed topic.
                // setChecked fires the switch's change listener when the state actually flips.
                selectAllSwitch.setChecked(filterSettings.topics.containsAll(topicsList));
                selectAllRow.setContentDescription(commonLiLabel.getText() + "\n" + (selectAllSwitch.isChecked()?"ON":"OFF"));
                // Topic changes are the only event that can move the filter from incomplete to
                // complete, so the button is rechecked here.
                checkEnableContinueButton();
            });

        boolean isBabyBarSession = userInfo.isBabyCurrentSession();
        for(Subject subject: subjects) {
            // The topic order depends on whether the user is in the baby bar session.
            List<Topic> subjectTopics = subject.getSortedTopics(isBabyBarSession);
            View topicCard = inflateCardForSubject(subject, subjectTopics, filterSettings);
            topicContainer.addView(topicCard);
            topicsList.addAll(subjectTopics);
        }

        filterSettings.displayInstructions = userInfo.getQuizShowInstructions();
        showInstructionsSwitch.setChecked(userInfo.getQuizShowInstructions());
        showInstructionsRow.setOnClickListener(v -> CustomizedExamsFragment.this.showInstructionsSwitch.performClick());
        showInstructionsRow.setContentDescription(showInstructionsLabel.getText() + "\n" + (showInstructionsSwitch.isChecked()?"ON":"OFF"));
        showInstructionsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> filterSettings.displayInstructions = isChecked);

        filterSettings.excludeOpe = userInfo.getQuizExcludeOPE();
        excludeOpeSwitch.setChecked(userInfo.getQuizExcludeOPE());
        excludeOpeRow.setOnClickListener(v -> CustomizedExamsFragment.this.excludeOpeSwitch.performClick());
        excludeOpeRow.setContentDescription(excludeOpeRowTitle.getText() + "\n" + excludeOpeRowContent.getText() + "\n" + (excludeOpeSwitch.isChecked()?"ON":"OFF"));
        // These two rows rebuild their descriptions inside the switch listener, while the timer,
        // instructions and select-all rows rebuild theirs in their accessibility delegates or the
        // topic subscription.
        excludeOpeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSettings.excludeOpe = isChecked;
            excludeOpeRow.setContentDescription(excludeOpeRowTitle.getText() + "\n" + excludeOpeRowContent.getText() + "\n" + (isChecked?"ON":"OFF"));
        });

        filterSettings.excludeAid = userInfo.getQuizExcludeAID();
        excludeAidSwitch.setChecked(userInfo.getQuizExcludeAID());
        excludeAidRow.setOnClickListener(v -> CustomizedExamsFragment.this.excludeAidSwitch.performClick());
        excludeAidRow.setContentDescription(excludeAidRowTitle.getText() + "\n" + excludeAidRowContent.getText() + "\n" + (excludeAidSwitch.isChecked()?"ON":"OFF"));
        excludeAidSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            filterSettings.excludeAid = isChecked;
            excludeAidRow.setContentDescription(excludeAidRowTitle.getText() + "\n" + excludeAidRowContent.getText() + "\n" + (isChecked?"ON":"OFF"));
        });

        // The '#' in the label is spelled out as "number" for screen readers, as for the continue
        // button.
        questionNumberLabel.setContentDescription(questionNumberLabel.getText().toString().replace("#", "number"));
        // The hint embeds the remote-config value practice_exam_question_limit, read as a string,
        // into the question-number hint format.
        String questionNumberHint = String.format(getString(R.string.question_number_hint),
                RemoteConfigHelper.getInstance().getString("practice_exam_question_limit"));
        questionNumber.setHint(questionNumberHint);
        questionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is stored as typed. It is parsed only in onContinueClicked, so
                // checkEnableContinueButton sees the raw string.
                selectedQuestionsCount = s.toString();
                checkEnableContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        examName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the current field text matters here, and checkEnableContinueButton reads it
                // from the view itself.
                checkEnableContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        continueButton.setOnClickListener(v -> onContinueClicked());

        // A click action from an accessibility service runs the row's click listener through
        // super, which toggles the switch, and only after that is the description rebuilt with the
        // new state.
        selectAllRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                boolean result = super.performAccessibilityAction(host, action, args);
                if(action ==  AccessibilityNodeInfo.ACTION_CLICK){
                    selectAllRow.setContentDescription(commonLiLabel.getText() + "\n" + (selectAllSwitch.isChecked()?"ON":"OFF"));
                }
                return result;
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);

                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    // After a click event the new switch state is announced, because the row's
                    // description alone would not be read again.
                    selectAllRow.announceForAccessibility(selectAllSwitch.isChecked()?"ON":"OFF");
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Declaring the click action lets accessibility services offer activation of the
                // row itself, not only of the switch inside it.
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        showTimerRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                boolean result = super.performAccessibilityAction(host, action, args);
                if(action ==  AccessibilityNodeInfo.ACTION_CLICK){
                    showTimerRow.setContentDescription(showTimerLabel.getText() + "\n" + (showTimerSwitch.isChecked()?"ON":"OFF"));
                }
                return result;
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);

                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    showTimerRow.announceForAccessibility(showTimerSwitch.isChecked()?"ON":"OFF");
                    // After announcing, focus is cleared from the timer row. The other rows keep
                    // their focus.
                    showTimerRow.clearFocus();
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        showInstructionsRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                boolean result = super.performAccessibilityAction(host, action, args);
                if(action ==  AccessibilityNodeInfo.ACTION_CLICK){
                    showInstructionsRow.setContentDescription(showInstructionsLabel.getText() + "\n" + (showInstructionsSwitch.isChecked()?"ON":"OFF"));
                }
                return result;
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        // These rows only expose the click action. Their descriptions are rebuilt by their switch
        // listeners.
        excludeOpeRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
        excludeAidRow.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
    }

    private void onContinueClicked() {
        // selectedQuestionsCount is the raw text of the question-count field, and the button is
        // enabled only when it contains a digit. A count past the int range asks for as many as
        // there are, and the exam is capped at the question limit.
        try {
            filterSettings.numberOfQuestion = Integer.parseInt(selectedQuestionsCount);
        } catch (NumberFormatException e) {
            filterSettings.numberOfQuestion = Integer.MAX_VALUE;
        }

        String examNameString = examName.getText().toString();
        filterSettings.examName = null;
        // An empty name leaves examName null. A non-empty name is stored untrimmed, although the
        // button check trims it, so " Torts " is saved with its spaces.
        if(!TextUtils.isEmpty(examNameString)) {
            filterSettings.examName = examName.getText().toString();
        }

        uiStateController.setUiStateLoading();
        // Exam generation subscribes on the io scheduler and delivers on the main thread, and the
        // subscription is added to compositeSubscriptionCreated.
        compositeSubscriptionCreated.add(UserExamsHelper
            .getInstance()
            .generateCustomExam(filterSettings)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(exam -> {
                if (getView() == null) {
                    return;
                }

                ((ExamsActivity) getActivity())
                    .onExamAccepted(exam.getExamId(), !filterSettings.displayInstructions, false);

                // The truncated-exam message is shown after the exam has already been handed to
                // the activity.
                if(exam.getTruncated()) {
                    AlertDialogHelper.showNoTitleMessage(getActivity(), getString(R.string.exam_truncated_message));
                }
            }, throwable -> {
            if (getView() == null) {
                return;
            }

            // An empty-exam error shows the data-missing alert and returns to the content UI so
            // the user can change the filter. Any other error is logged and leads to the main
            // menu.
            if(throwable instanceof EmptyExamException) {
                AlertDialogHelper.showDataMissingAlert(getActivity());
                uiStateController.setUiStateContent();
            } else {
                FLog.logException(throwable);
                IntentHelper.showMainMenu(getActivity());
            }
            }));
    }
}
