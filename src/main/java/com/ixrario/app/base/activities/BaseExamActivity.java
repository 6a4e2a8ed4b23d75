/*
 * Runs a paged exam screen as an abstract activity: it holds the question list and a zero-based
 * current index, shows one question at a time through the fragment in fragmentContainer, and keeps
 * a six-button strip and an optional popup grid in step with that index. After onCreate, a
 * subclass must call initExam or initExamWithQuestionNumber before the timer, settings or grading
 * are used, because that call creates timerAdapter and fills the button bar. Timer subscriptions
 * live in localCompositeSubscription, which is replaced in onResume and unsubscribed in onPause.
 * Emissions on stopTimer and restartTimer pause and resume counting around dialogs. Subclasses
 * supply answer saving, timer formatting and expiry, the server update and completion calls, and
 * the report; gradingCurrentExam chains updateItem, completeItemOnServer and showReport.
 */
package com.ixrario.app.base.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.adapters.MenuAdapter;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.models.NavDrawerMenuItem;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.exams.activities.ExamQuestionActivity;
import com.ixrario.app.exams.model.ExamQuestion;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.settings.dialogs.SettingsDialog;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseExamActivity extends BaseActivity {
    /**
     * Read by setUpTimer to show or hide the timer text; initExam forces it false for an empty
     * exam, and the settings dialog overwrites it.
     */
    public boolean displayTimer;
    /**
     * True only when showQuestionsList dismissed the popup itself, so the dismiss listener
     * announces "EXPAND" in that case alone.
     */
    boolean isFromMethod;
    /**
     * Questions in display order; questionCounter indexes this list, while each
     * ExamQuestion.questionNumber is the question's own number, separate from its position.
     */
    protected List<ExamQuestion> questionNumbers;
    /**
     * Zero-based index of the shown question, kept within 0..size-1 by initExam and the next and
     * previous handlers.
     */
    public int questionCounter;
    protected ExamQuestionFragmentInterface fragment;
    protected AdaptiBaseAdapter timerAdapter;
    protected Long timerValue;
    /**
     * Replaced with a new instance in onResume, because an unsubscribed CompositeSubscription
     * immediately unsubscribes anything added to it later.
     */
    protected CompositeSubscription localCompositeSubscription;
    private TextView timer;
    private String formattedTimerValue;
    private Subscription timerSubscription;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private ImageButton listButton;
    private Button previous;
    private Button next;
    private TextView toolbarSubmitView;
    /**
     * Set true when the popup opens; after a dismissal, the dismiss listener resets it 300 ms
     * later.
     */
    private boolean isQuestionListShowed;
    private PopupWindow questionsList;
    /**
     * Blocks a second stop or submit dialog while one is open, and stops onResume from restarting
     * the timer during that time.
     */
    private boolean isDialogShown;

    private DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        listButton = findViewById(R.id.imageButton);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        timer = findViewById(R.id.timer);
        localCompositeSubscription = new CompositeSubscription();
        // Both navigation handlers only log; when a drawer exists, setupNavigation routes the
        // navigation click through the drawer toggle to onBackPressed.
        showNavIconAsBackArrow(view -> FLog.d(getLogTag(), "back button pressed"), toolbar);
        toolbar.setNavigationOnClickListener(view -> FLog.d(getLogTag(), "back button pressed"));
        // The fragment in fragmentContainer must implement ExamQuestionFragmentInterface, or this
        // cast throws ClassCastException.
        fragment = (ExamQuestionFragmentInterface) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        setButtonsTintList();
        setSupportActionBar(toolbar);
        // Returns early and leaves the drawer fields null when the layout has no drawer_layout.
        setupNavigation();
    }

    private void onSettingsClicked() {
        // The timer stays paused while the dialog is open; the listener resumes it through
        // startTimer once the user confirms.
        pauseTimer();
        SettingsDialog.SettingsDialogResultListener listener = (Boolean enableHighLight, Boolean showTimer, final Boolean scaleChanged) -> {

            // The question list is reloaded when the highlight setting changed or when
            // scaleChanged was true.
            boolean isReloadNeeded = scaleChanged
                    || UserHelper.getInstance().getCurrentUser().getQuizEnableHighlight() != enableHighLight;

            // isReloadNeeded is computed from the stored user before updateUser writes the new
            // highlight value, so the comparison still sees the old setting.
            updateUser(enableHighLight, showTimer);
            displayTimer = showTimer;
            // For a non-assignment exam this activity must be an ExamQuestionActivity, or the cast
            // fails.
            if (!isAssignment()) {
                ((ExamQuestionActivity) this).updateExamShowTimer(showTimer);
            }
            // Rebuilds the timer subscriptions and applies the new timer visibility before the
            // list is refreshed and counting resumes.
            setUpTimer();
            if (isReloadNeeded) {
                fragment.refreshAdapter(enableHighLight);
            }
            startTimer();
        };

        // The timer option is offered only for non-assignments, which matches updateUser skipping
        // the show-timer write for assignments.
        Boolean showTimerRelevant = !isAssignment();
        SettingsDialog.newInstance(showTimerRelevant,
                UserHelper.getInstance().getCurrentUser().getQuizEnableHighlight(), displayTimer, listener)
                .show(getSupportFragmentManager(), "SettingsDialog");
    }

    private void updateUser(Boolean enableHighLight, Boolean showTimer) {
        UserHelper.getInstance()
                .performChangesOnCurrentUserAndSync(user -> {
                    // The lambda returns true only when at least one stored setting actually
                    // changed; the emitted user is ignored and any error is logged.
                    boolean isUserUpdated = false;
                    if (user.getQuizEnableHighlight() != enableHighLight) {
                        user.setQuizEnableHighlight(enableHighLight);
                        isUserUpdated = true;
                    }
                    if (!isAssignment() && user.getQuizShowTimer() != showTimer) {
                        user.setQuizShowTimer(showTimer);
                        isUserUpdated = true;
                    }
                    return isUserUpdated;
                })
                .subscribe((UserInfo userInfo) -> {
                }, FLog::logException);
    }

    /**
     * String resource id used as the message of the stop-exam confirmation dialog.
     */
    public abstract int getStopMessageResource();

    /**
     * String resource id used as the message of the submit-exam confirmation dialog.
     */
    public abstract int getSubmitMessageResource();

    @Override
    protected void onResume() {
        // Drops the previous subscriptions. If initExam has already run, it then subscribes again
        // and resumes counting, unless a stop or submit dialog is still open.
        super.onResume();
        if (localCompositeSubscription != null) {
            localCompositeSubscription.unsubscribe();
        }
        localCompositeSubscription = new CompositeSubscription();
        if(timerAdapter != null){
            setUpTimer();
            if (!isDialogShown) {
                timerAdapter.restartTimer.onNext("");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribes every timer listener and signals stopTimer, so no timer values reach the
        // views while the activity is paused.
        localCompositeSubscription.unsubscribe();
        if (timerAdapter != null) {
            timerAdapter.stopTimer.onNext("");
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the current answer and clears the timer, if initExam has created it, before
        // leaving.
        saveAnswer(null);
        if (timerAdapter != null) {
            timerAdapter.stopTimer.onNext("");
            timerAdapter.clearTimer();
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.exam_a_question;
    }

    protected void setupNavigation() {
        // Builds the drawer with a header that shows the user's name; tapping the header saves the
        // answer and opens the main menu.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) {
            return;
        }
        mDrawerList = findViewById(R.id.left_drawer);
        View headerView = getLayoutInflater().inflate(R.layout.drawer_list_header, null);
        UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
        if (userInfo != null) {
            TextView actionBarName = headerView.findViewById(R.id.profileName);
            actionBarName.setText(userInfo.getFullName());
        }
        ViewGroup profileAva = headerView.findViewById(R.id.passportLayout);
        // Joins three parts with newlines: the profile label, the name shown in the header (empty
        // when there is no current user), and the button hint.
        profileAva.setContentDescription(getString(R.string.profileAva_description) + "\n" + ((TextView) headerView.findViewById(R.id.profileName)).getText() + "\n" + getString(R.string.accessibility_button));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            profileAva.setAccessibilityHeading(false);
        }
        profileAva.setAccessibilityDelegate(
                new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host,
                            AccessibilityNodeInfo info
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // Replaces the spoken label of the header's click action with a custom
                        // label.
                        AccessibilityNodeInfo.AccessibilityAction open = new AccessibilityNodeInfo.AccessibilityAction(
                                AccessibilityNodeInfo.ACTION_CLICK,
                                "Close Drawer");
                        info.addAction(open);
                    }
                });
        profileAva.setOnClickListener(v -> {
            saveAnswer(null);
            IntentHelper.showMainMenu(this);
        });
        headerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The header is added as not selectable, so item clicks reach the listener only for menu
        // rows.
        mDrawerList.addHeaderView(headerView, null, false);
        MenuAdapter menuAdapter = new MenuAdapter(this);
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Set the list's click listener

        mDrawerList.setOnItemClickListener(getDrawerListListener());

        // With the drawer indicator disabled, the toolbar keeps its back-arrow icon, and the
        // toggle sends the icon's clicks to onBackPressed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setToolbarNavigationClickListener(view -> onBackPressed());
    }

    protected AdapterView.OnItemClickListener getDrawerListListener() {
        return new BaseExamActivity.OnMenuItemClickListener();
    }

    private class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
        private OnMenuItemClickListener() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saves the current answer before leaving the question through a menu entry.
            saveAnswer(null);
            selectMenuItem(position);
            mDrawerList.clearChoices();
        }
    }

    private void navigateFragment(NavDrawerMenuItem menuItem) {
        // Closes the drawer and runs the item's action 150 ms later on this thread's Handler,
        // after the drawer has begun to close.
        mDrawerLayout.closeDrawer(mDrawerList);
        Handler h = new Handler();
        h.postDelayed(() -> {
            menuItem.navDrawerClick.call();
        }, 150);
    }

    protected void selectMenuItem(int position) {
        // getAdapter returns the adapter that wraps the header, so position counts the header row;
        // item 0 is the non-clickable header.
        Object menuItem = mDrawerList.getAdapter().getItem(position);
        navigateFragment((NavDrawerMenuItem) menuItem);
    }

    /**
     * Maps a question number to its one-based position. For example, numbers [10, 20, 30] with
     * chosenNumber 20 give index 2, so questionCounter becomes 1; no match gives null, which opens
     * the first question.
     */
    protected void initExamWithQuestionNumber(Boolean displayTimer, List<ExamQuestion> questionList, Long chosenNumber, long timerInitValue) {
        this.questionNumbers = questionList;
        Integer chosenIndex = getQuestionIndexByNumber(chosenNumber);
        initExam(displayTimer, this.questionNumbers, chosenIndex, timerInitValue);
    }

    protected void initExam(Boolean displayTimer, List<ExamQuestion> questionList, Integer chosenIndex, long timerInitValue) {
        this.displayTimer = displayTimer;
        this.questionNumbers = questionList;
        // chosenIndex is one-based; null, zero, a negative value or a value above the list size
        // falls back to the first question.
        if (chosenIndex == null || chosenIndex < 1 || chosenIndex > this.questionNumbers.size()) {
            questionCounter = 0;
        } else {
            questionCounter = chosenIndex - 1;
        }
        // The adapter is created before the empty check, so onResume, onPause and onBackPressed
        // find timerAdapter non-null even for an empty exam.
        AdaptiBaseAdapter.setTimerInitValue(this, timerInitValue);
        timerAdapter = new AdaptiBaseAdapter(BaseExamActivity.this, true, localCompositeSubscription);
        // An empty exam shows an error state and skips the button bar and the appbar buttons,
        // including the settings button.
        if (this.questionNumbers.isEmpty()) {
            fragment.setExamQuestionErrorState(getString(R.string.empty_exam_error_message));
            this.displayTimer = false;
            return;
        }
        fragment.setQuestionNumber(this.questionNumbers.get(questionCounter).questionNumber, questionCounter);
        setupButtonsBar();
        addAppbarButtons();
    }

    @Nullable
    protected Integer getQuestionIndexByNumber(Long chosenNumber) {
        Integer chosenIndex = null;
        if (questionNumbers != null && chosenNumber != null) {
            for (ExamQuestion item : questionNumbers) {
                if (item.questionNumber == chosenNumber) {
                    int questionNumber = this.questionNumbers.indexOf(item);
                    chosenIndex = questionNumber + 1;
                    break;
                }
            }
        }
        return chosenIndex;
    }

    protected void setUpTimer() {
        // Each emission stores the value, grades once it counts as elapsed, and then shows the
        // formatted value even when that value is the final one.
        timerSubscription = timerAdapter.timer.subscribe(aLong -> {
            this.timerValue = aLong;
            if (isTimeElapsed(timerValue)) {
                timerAdapter.stopTimer.onNext("");
                gradingCurrentExam();
            }
            this.formattedTimerValue = formatTimerValue(timerValue);
            if (timer != null) {
                timer.setText(formattedTimerValue);
            }
        });
        localCompositeSubscription.add(timerSubscription);
        // When restartTimer emits on the main thread, it subscribes to the timer again only if
        // pauseTimer has left timerSubscription unsubscribed.
        Subscription updateTimeSubscription = timerAdapter.restartTimer
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignore -> {
                    if (timerSubscription == null || timerSubscription.isUnsubscribed()) {
                        timerSubscription = timerAdapter.timer.subscribe(aLong -> {
                            this.timerValue = aLong;
                            if (isTimeElapsed(timerValue)) {
                                timerAdapter.stopTimer.onNext("");
                                gradingCurrentExam();
                            }
                            this.formattedTimerValue = formatTimerValue(timerValue);
                            if (timer != null) {
                                timer.setText(formattedTimerValue);
                            }
                        });
                        localCompositeSubscription.add(timerSubscription);
                    }
                });
        // Both subscriptions join the composite, so onPause and the next onResume drop them
        // together.
        localCompositeSubscription.add(updateTimeSubscription);

        if (!displayTimer) {
            timer.setVisibility(View.GONE);
        } else {
            timer.setVisibility(View.VISIBLE);
        }
    }

    public abstract boolean isTimeElapsed(Long timerValue);

    public abstract String formatTimerValue(Long timerValue);

    /**
     * Fills a sliding window of numbered buttons around the current question and hides any unused
     * buttons.
     */
    protected void setupButtonsBar() {
        List<Button> adaptiButtons = new ArrayList<>();
        adaptiButtons.add(button1);
        adaptiButtons.add(button2);
        adaptiButtons.add(button3);
        adaptiButtons.add(button4);
        adaptiButtons.add(button5);
        adaptiButtons.add(button6);

        int remainedQuestions = getQuestionTotal() - questionCounter;
        int remainedButtons;

        // With more than six questions, the sixth button is hidden and replaced by the popup-list
        // button, which leaves five slots.
        if (getQuestionTotal() > adaptiButtons.size()) {
            ((Button) adaptiButtons.remove(adaptiButtons.size() - 1)).setVisibility(View.GONE);
            listButton.setVisibility(View.VISIBLE);
            listButton.setOnClickListener(v -> {
                showQuestionsList();
            });
        }
        // Here the window starts two questions before the current one. For example, with 20
        // questions and questionCounter 7, 13 remain, which is at least 4, so the buttons show 6
        // to 10 and the current question sits in the middle.
        if (remainedQuestions >= adaptiButtons.size() - 1) {
            int x = questionCounter - 2;
            if (x < 0) {
                x = 0;
            }
            int i = 0;
            // While enough questions remain, the buttons start two questions before the current one
            for (; x < getQuestionTotal() && i < adaptiButtons.size(); x++, i++) {
                setQuestionForButton(adaptiButtons.get(i), questionNumbers.get(x), x);
            }
            // Save position of the button
            remainedButtons = i;
        }
        // At the end of exam, we show buttons with last question number at last button and go back
        else {
            // Near the end the window is aligned to the last question. For example, with 20
            // questions, five slots and questionCounter 18, 2 remain, so the start is 18 - (5 - 2)
            // = 15 and the buttons show 16 to 20.
            int x = questionCounter - (adaptiButtons.size() - remainedQuestions);
            if (x < 0) {
                x = 0;
            }
            int i = 0;
            for (; x < getQuestionTotal() && i < adaptiButtons.size(); x++, i++) {
                setQuestionForButton(adaptiButtons.get(i), questionNumbers.get(x), x);
            }
            remainedButtons = i;
        }
        // Hides the slots left empty, for example three of six when the exam has only three
        // questions.
        for (; remainedButtons < adaptiButtons.size(); remainedButtons++) {//not filled
            Button button = adaptiButtons.get(remainedButtons);
            button.setVisibility(View.GONE);
        }

        // Previous is disabled on the first question and next on the last, matching the bounds
        // checks in their handlers.
        previous.setEnabled(questionCounter != 0);
        previous.setOnClickListener(view -> onPreviousClicked());
        next.setEnabled(questionCounter < (questionNumbers.size() - 1));
        next.setOnClickListener(view -> onNextClicked());

        listButton.setAccessibilityDelegate(
                new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host,
                            AccessibilityNodeInfo info
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // The spoken action label follows the popup state at the time the node is
                        // built.
                        String string = isQuestionListShowed
                                ? "COLLAPSED"
                                : "EXPAND";
                        AccessibilityNodeInfo.AccessibilityAction open = new AccessibilityNodeInfo.AccessibilityAction(
                                AccessibilityNodeInfo.ACTION_CLICK,
                                string);
                        info.addAction(open);
                    }
                });
    }

    public void onNextClicked() {
        // Saves before the index changes, so the answer is stored for the question being left.
        saveAnswer(null);
        if (questionCounter + 1 < getQuestionTotal()) {
            questionCounter++;
            fragment.setQuestionNumber(questionNumbers.get(questionCounter).questionNumber, questionCounter);
            setupButtonsBar();
        }
    }

    public void onPreviousClicked() {
        saveAnswer(null);
        if (questionCounter - 1 >= 0) {
            questionCounter--;
            fragment.setQuestionNumber(questionNumbers.get(questionCounter).questionNumber, questionCounter);
            setupButtonsBar();
        }
    }

    public void onQuestionChosen(int numberChosen) {
        // numberChosen is the zero-based position from a button or grid cell; saveAnswer receives
        // numberChosen + 1, while the next and previous handlers pass null.
        saveAnswer(numberChosen + 1);
        FLog.d(getLogTag(), "question chosen : " + numberChosen);
        if ((numberChosen - 1) < getQuestionTotal()) {
            questionCounter = numberChosen;
            fragment.setQuestionNumber(questionNumbers.get(questionCounter).questionNumber, questionCounter);
            setupButtonsBar();
        }
    }

    public void showQuestionsList() {
        // A second tap dismisses the open popup and marks the dismissal as coming from here, so
        // the listener announces "EXPAND" after 300 ms.
        if (isQuestionListShowed) {
            questionsList.dismiss();
            isFromMethod = true;
            return;
        } else {
            isFromMethod = false;
        }
        questionsList = new PopupWindow(createQuestionsListView());
        questionsList.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  // Creation of popup
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        questionsList.setBackgroundDrawable(new BitmapDrawable());
        questionsList.setOutsideTouchable(true);
        questionsList.setOnDismissListener(() -> {
            listButton.setImageResource(R.drawable.ic_arrow_down);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                isQuestionListShowed = false;
                if (isFromMethod) {
                    listButton.announceForAccessibility("EXPAND");
                }
            }, 300);
        });
        questionsList.showAsDropDown(listButton, -240, 0);
        listButton.setImageResource(R.drawable.ic_arrow_up);
        // State is set only after the popup is shown, so the dismiss listener's delayed reset runs
        // only after a real dismissal.
        isQuestionListShowed = true;
        listButton.announceForAccessibility("COLLAPSED");
    }

    /**
     * Lays out one cell per question in rows of ten; item i goes to row i / 10, column i % 10, so
     * i = 23 lands in row 2, column 3.
     */
    private View createQuestionsListView() {
        View questionListView = getLayoutInflater().inflate(R.layout.exam_d_question_list, null);
        questionListView.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    int height = v.getHeight();

                    // Once the content grows taller than the max-height dimension, the grid frame
                    // is fixed to that height.
                    if (height > Application.getInstance().getResources().getDimensionPixelSize(R.dimen.exam_question_list_max_height)) {
                        View gridFrame = questionListView.findViewById(R.id.gridFrame);
                        gridFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Application.getInstance().getResources().getDimensionPixelSize(R.dimen.exam_question_list_max_height)));
                    }
                });
        GridLayout questionNumbersGrid = questionListView.findViewById(R.id.questionsGrid);
        int questionTotal = getQuestionTotal();
        // getQuestionTotal is called before this null check; with a null list the grid stays
        // empty.
        if (questionNumbers != null) {
            // init each number
            for (int i = 0; i < questionTotal; i++) {
                // Create a new row to be added.
                final GridLayout.Spec row = GridLayout.spec(i / 10, 1);
                // Create a new column.
                final GridLayout.Spec column = GridLayout.spec(i % 10, 1);
                // Create LayoutParams for same GridLayout
                final GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams(row, column);
                // Inflate item layout, where we store numbers
                final View questionNumberLayout = View.inflate(this, R.layout.exam_li_question_number, null);
                final TextView questionNumber = questionNumberLayout.findViewById(R.id.questionNumber);
                // Setup question number
                setupQuestionForItem(questionNumber, questionNumbers.get(i), i);
                // Add view to grid
                questionNumbersGrid.addView(questionNumberLayout, gridParam);
            }
        }
        return questionListView;
    }

    void setupQuestionForItem(TextView button, ExamQuestion question, int position) {
        // The label is the one-based position in the list, not ExamQuestion.questionNumber;
        // answered questions are orange and unanswered ones black.
        button.setText(String.valueOf(position + 1));
        button.setContentDescription("Question number\n" + button.getText());
        if (question.isAnswered()) {
            button.setTextColor(getResources().getColor(R.color.text_orange));
        } else {
            button.setTextColor(getResources().getColor(R.color.text_black));
        }
        button.setOnClickListener(view -> {
            onQuestionChosen(position);
            // Clears the flags before dismissing, so the dismiss listener makes no "EXPAND"
            // announcement for a pick from the grid.
            isQuestionListShowed = false;
            isFromMethod = false;
            listButton.setImageResource(R.drawable.ic_arrow_down);
            questionsList.dismiss();
        });
    }

    public boolean isUserAnswer(String checkedAnswer) {
        // Requires the current question's answer to be non-null, because equals is called on it.
        return questionNumbers.get(questionCounter).answer.equals(checkedAnswer);
    }

    public boolean isLastQuestion() {
        return questionCounter == questionNumbers.size() - 1;
    }

    public boolean isFirstQuestion() {
        return (questionCounter == 0);
    }

    public boolean isAllAnswered() {
        // Returns true for an empty list; otherwise it stops at the first unanswered question.
        boolean result = true;
        for (ExamQuestion item : questionNumbers) {
            if (!item.isAnswered()) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void setButtonsTintList() {
        // Question and list buttons get the white tint; previous and next get the accent tint.
        ViewCompat.setBackgroundTintList(button1, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(button2, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(button3, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(button4, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(button5, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(button6, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(listButton, getResources().getColorStateList(R.color.button_white));
        ViewCompat.setBackgroundTintList(previous, getResources().getColorStateList(R.color.button_accent));
        ViewCompat.setBackgroundTintList(next, getResources().getColorStateList(R.color.button_accent));
    }

    protected void addAppbarButtons() {
        View appBarButtons = getLayoutInflater().inflate(R.layout.exam_toolbar_buttons, null);
        LinearLayout toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        // Anchors the toolbar area at the top right, then adds the inflated buttons so the
        // settings button can be found by id.
        toolbarArea.setLayoutParams(new Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        toolbarArea.addView(appBarButtons);
        View settingsButton = findViewById(R.id.settingsQuestion);
        settingsButton.setOnClickListener((View v) -> onSettingsClicked());
    }

    private void setQuestionForButton(Button button, ExamQuestion question, int position) {
        // Shows the one-based position and wires the click to onQuestionChosen with the zero-based
        // position.
        button.setText(String.valueOf(position + 1));
        button.setContentDescription("Question number\n" + button.getText());
        button.setOnClickListener(view -> {
            onQuestionChosen(position);
        });
        if (question.isAnswered()) {
            button.setTextColor(getResources().getColor(R.color.text_orange));
        } else {
            button.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    public abstract void saveAnswer(Integer chosenNumber);

    public abstract int getQuestionTotal();

    public void onQuestionAnswered(int numberOfQuestion, String answer) {
        // numberOfQuestion is a list index; the answer is recorded only when it differs from the
        // stored one, and the null check keeps equals off a null answer.
        ExamQuestion question = questionNumbers.get(numberOfQuestion);
        if (question.answer == null || !question.answer.equals(answer)) {
            question.answerQuestion(answer);
        }
        // Redraws the buttons so the answered colour appears, and shows the submit view only when
        // every question is answered.
        setupButtonsBar();
        if (toolbarSubmitView != null) {
            toolbarSubmitView.setVisibility(isAllAnswered() ? View.VISIBLE : View.GONE);
        }
    }

    protected void pauseTimer() {
        // Acts only on a live timer subscription; pausing twice in a row signals stopTimer just
        // once.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            timerAdapter.stopTimer.onNext("");
        }
    }

    protected void startTimer() {
        setUpTimer();
        // Rebuilds the subscriptions first, so the restartTimer emission has a subscriber on the
        // main thread to resume the timer.
        timerAdapter.restartTimer.onNext("");
    }

    public void onStopExam() {
        // Stops the timer while the confirmation is open; OK goes back through onBackPressed,
        // which saves the answer, and cancel resumes counting.
        if (!isDialogShown) {
            timerAdapter.stopTimer.onNext("");
            isDialogShown = true;
            Action0 doOnOKClicked = () -> {
                isDialogShown = false;
                onBackPressed();
            };
            Action0 doOnCancelClicked = () -> {
                isDialogShown = false;
                timerAdapter.restartTimer.onNext("");
            };
            DialogHelper.showStopExamDialog(this, doOnOKClicked, doOnCancelClicked, getStopMessageResource());
        }
    }

    public void onSubmitExam() {
        if (isAllAnswered()) {
            // Single.fromCallable with no scheduler runs the save synchronously on the calling
            // thread, so the dialog follows right after the save.
            Single.fromCallable(() -> {
                // Passes the question count as the chosen number, unlike the navigation calls.
                saveAnswer(questionNumbers.size());
                return true;
            })
                    .doOnSuccess((result) -> {
                        if (!isDialogShown) {
                            timerAdapter.stopTimer.onNext("");
                            isDialogShown = true;
                            Action0 doOnOKClicked = () -> {
                                isDialogShown = false;
                                gradingCurrentExam();
                            };
                            Action0 doOnCancelClicked = () -> {
                                isDialogShown = false;
                                timerAdapter.restartTimer.onNext("");
                            };
                            DialogHelper.showSubmitExamDialog(this, doOnOKClicked, doOnCancelClicked, getSubmitMessageResource());
                        }
                    })
                    .subscribe();
        } else {
            FLog.w(getLogTag(), "attempt to submit unfinished exam");
        }
    }

    public void showOnlineDialog() {
        // Dismissing with OK resumes the timer that gradingCurrentExam stopped.
        Action0 doOnOKClicked = () -> {
            timerAdapter.restartTimer.onNext("");
        };
        DialogHelper.showDialog(this, "You need to be Online to complete this action", doOnOKClicked);
    }

    public void showUnknownErrorDialog() {
        Action0 doOnOKClicked = () -> {
            timerAdapter.restartTimer.onNext("");
        };
        DialogHelper.showDialog(this, "Unknown error", doOnOKClicked);
    }

    private Boolean isNetworkConnectivityError(Throwable e) {
        // NoConnectionError is a subclass of VolleyError, so this is true only for
        // NoConnectionError and its subclasses.
        return e instanceof VolleyError && e instanceof NoConnectionError;
    }

    public void gradingCurrentExam() {
        // lastOrDefault emits only once the timer completes: its last value, or 1 if it completed
        // without emitting. That value is sent as time spent, then the item is completed on the
        // server.
        timerAdapter.stopTimer.onNext("");
        timerAdapter.timer
                .lastOrDefault(1L)
                .subscribe(timerValue -> {
                    updateItem(timerValue)
                            .flatMap((s) -> completeItemOnServer())
                            .subscribe(s -> showReport(),
                            t -> {
                                // Connection failures show the online dialog; other errors are
                                // logged and show a generic dialog. Both dialogs restart the timer
                                // on OK.
                                if (isNetworkConnectivityError(t)) {
                                    showOnlineDialog();
                                } else {
                                    FLog.logException(t);
                                    showUnknownErrorDialog();
                                }
                            });
                });
    }

    public abstract Single<String> completeItemOnServer();

    public abstract void showReport();

    public abstract Single<String> updateItem(Long timeSpent);

    public abstract boolean isAssignment();

    /**
     * Fragment contract: setQuestionNumber receives the question number and its zero-based index,
     * the error state covers an empty exam, and refreshAdapter runs after a highlight or scale
     * change.
     */
    public interface ExamQuestionFragmentInterface {
        void setQuestionNumber(Long num, int number);

        void setExamQuestionLoadingState();

        void setExamQuestionErrorState(String message);

        void refreshAdapter(boolean enableHighlight);
    }
}
