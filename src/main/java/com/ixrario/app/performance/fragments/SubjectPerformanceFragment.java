/*
 * Shows the current user's answer accuracy overall, per subject and per topic for a chosen date
 * range, with optional state or national benchmarks and alert icons on the weakest topics.
 * onViewCreated binds the views and listeners and then calls reloadData. reloadData makes sure the
 * question, answer, topic and subject helpers are loaded, zips their queries into one
 * SubjectPerformanceVo, optionally adds benchmark maps, and renders the result on the main thread.
 * The date options, the date pickers and the benchmark group only change dateStart, dateEnd and
 * the checked benchmark, so their choice takes effect on the next reloadData. That reload comes
 * from the continue button, swipe refresh, the try-again button or the alert row.
 */
package com.ixrario.app.performance.fragments;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.common.utils.NetworkUtil;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.dto.BaseBenchmarksDto;
import com.ixrario.app.main.dto.CorrectnessDto;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.models.QuestionsAccuracy;
import com.ixrario.app.performance.models.SubjectPerformanceVo;
import com.ixrario.app.performance.requests.PostSubjectPerformanceAchievements;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubjectPerformanceFragment extends BaseFragment {

    /**
     * A topic needs strictly more answers than this to be considered for an alert, so a topic with
     * exactly 10 answers is left out.
     */
    private static final Integer COUNT_ANSWERED_QUESTIONS = 10;
    /**
     * This many qualifying topics are needed before any topic is flagged; with fewer, the alert
     * switch is disabled.
     */
    private static final Integer COUNT_ANSWERED_TOPICS = 15;
    /**
     * Limit used while filling the flagged list; sortAnsweredQuestions shows the exact count it
     * yields.
     */
    private static final Integer COUNT_SHOWING_TOPICS = COUNT_ANSWERED_QUESTIONS;

    /**
     * Set once the first result carrying user info has checked the option for the user's stored
     * performance type, so later reloads keep whatever range the user picked since.
     */
    private boolean isDateGroupInitialized = false;
    private ViewGroup subjectPerformanceLayout;
    private TextView totalAnswered;
    private TextView overallAccuracy;
    private ProgressBar progressTotal;
    private FrameLayout frameProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RadioGroup datesGroup;
    private RadioGroup benchmarksGroup;
    private RadioButton benchmarksNone;
    private RadioButton specificDates;
    private ViewStub dateFieldsStub;
    private TextView startDateTv;
    private TextView endDateTv;
    private AppCompatButton continueButton;
    private TextView titleAlertSwitch;
    private TextView contentAlertSwitch;
    private TextView leastTenQuestionsTv;
    private SwitchCompat alertsSwitch;
    private RelativeLayout excludeOpeRow;

    /**
     * Range bounds handed to every date-filtered query. They stay null until a date option sets
     * them, and reloadData passes them on as they are.
     */
    private Date dateStart;
    private Date dateEnd;
    private TextView errorLabel;

    UiStateController uiStateController;

    /**
     * Builds the fragment with only a layout resource id in its arguments, under the key
     * "layoutIdArg"; no date or subject state is passed in.
     */
    public static Fragment getInstance() {
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.performance_f_subject);
        Fragment fragment = new SubjectPerformanceFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "SubjectPerformanceFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subjectPerformanceLayout = view.findViewById(R.id.subjectPerformanceLayout);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        totalAnswered = view.findViewById(R.id.totalLabel);
        overallAccuracy = view.findViewById(R.id.overallAccuracyLabel);
        progressTotal = view.findViewById(R.id.progressTotal);
        frameProgressBar = view.findViewById(R.id.frameProgressBar);
        datesGroup = view.findViewById(R.id.datesGroup);
        benchmarksGroup = view.findViewById(R.id.benchmarksGroup);
        specificDates = view.findViewById(R.id.specificDates);
        benchmarksNone = view.findViewById(R.id.benchmarksNone);
        dateFieldsStub = view.findViewById(R.id.dateFields);
        titleAlertSwitch = view.findViewById(R.id.title_alert_switch);
        contentAlertSwitch = view.findViewById(R.id.content_alert_switch);
        leastTenQuestionsTv = view.findViewById(R.id.least_ten_questions);
        alertsSwitch = view.findViewById(R.id.alertsSwitch);
        excludeOpeRow = view.findViewById(R.id.excludeOpeRow);
        continueButton = view.findViewById(R.id.continueButton);
        errorLabel = view.findViewById(R.id.error_label);
        Button tryAgainButton = view.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener((v) -> {
            reloadData();
        });

        // The controller swaps between the loading, content and error panels. It must exist before
        // reloadData runs, because reloadData starts by switching to the loading state.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        getActivity().setTitle(getString(R.string.subject_performance));

        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        // Hidden until the first result brings user info; the subscriber then shows it and checks
        // the option matching the user's performance type.
        datesGroup.setVisibility(View.GONE);
        // Each option only sets dateStart and dateEnd and nothing reloads here, so the new range
        // is used on the next reloadData. Today spans the helper's today and tomorrow dates.
        datesGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.today) {
                dateStart = DateFormatHelper.getTodayDate();
                dateEnd = DateFormatHelper.getTomorrowDate();
            } else if (checkedId == R.id.currentSession) {
                // If there is no user or no current session, the previous range stays as it was.
                UserInfo user = UserHelper.getInstance().getCurrentUser();
                if(user != null) {
                    UserSessionInfo session = user.getCurrentSession();
                    if(session != null) {
                        dateStart = session.getStartDate();
                        dateEnd = session.getEndDate();
                    }
                }
            } else if (checkedId == R.id.allDates) {
                UserInfo user = UserHelper.getInstance().getCurrentUser();
                if(user != null) {
                    UserSessionInfo earliestSession = user.getEarliestSession();
                    UserSessionInfo latestSession = user.getLatestSession();
                    // Each bound falls back separately to the user's own performance date when
                    // there is no earliest or latest session.
                    dateStart = earliestSession != null ? earliestSession.getStartDate() : user.getPerformanceStartDate();
                    dateEnd = latestSession != null ? latestSession.getEndDate() : user.getPerformanceEndDate();
                }
            } else if (checkedId == R.id.specificDates) {
                // The first pick of this option inflates the date fields; later picks reuse them.
                showSpecificDatePicker();
            }
        });
        benchmarksGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing a benchmark only warns when offline. The choice is read inside reloadData,
            // which fetches the benchmarks.
            if (checkedId == R.id.benchmarksState || checkedId == R.id.benchmarksNational) {
                if (NetworkUtil.getNetworkAccessStatus(requireContext()) == NetworkUtil.TYPE_NOT_CONNECTED)
                    AlertDialogHelper.showAlert(requireContext(), getResources().getString(R.string.you_must_be_online));
            }
        });
        specificDates.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Before the stub is inflated there are no text views to fill or show, so the toggle
            // is ignored.
            if (startDateTv == null || endDateTv == null) return;
            if (isChecked) {
                if (dateStart != null)
                    startDateTv.setText(DateFormatHelper.formatHumanShortDate(dateStart));
                if (dateEnd != null)
                    endDateTv.setText(DateFormatHelper.formatHumanShortDate(dateEnd));
            }
            // Hides the date fields when another range option takes over, without clearing
            // dateStart or dateEnd.
            dateFieldsStub.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        continueButton.setOnClickListener((v) -> onContinueClicked());

        // The listeners are attached first, so these initial checks go through them; checking
        // benchmarksNone runs the benchmark listener with an id it ignores. The switch starts on,
        // so alerts show once enough topics qualify.
        alertsSwitch.setChecked(true);
        benchmarksNone.setChecked(true);
        // Runs last because its subscriber touches every view bound above. The achievements
        // request after it is sent once per view creation, separate from any reload.
        reloadData();
        postSubjectPerformanceAchievements();
    }

    private void onContinueClicked() {
        reloadData();
    }

    /**
     * Queues a request through Utils without waiting for it. Success and failure are only logged,
     * and the screen never depends on the outcome.
     */
    private void postSubjectPerformanceAchievements() {
        PostSubjectPerformanceAchievements postSubjectPerformanceAchievements = new PostSubjectPerformanceAchievements(
                response -> FLog.d(getLogTag(), "PostSubjectPerformanceAchievements Inserted"),
                e -> FLog.e(getLogTag(), "Error occurred insert PostSubjectPerformanceAchievements: " + e.getMessage())
        );
        Utils.addRequest(postSubjectPerformanceAchievements);
    }

    private void showSpecificDatePicker() {
        // A ViewStub can be inflated only once, so once both text views exist this returns and the
        // existing fields are reused.
        if (startDateTv != null && endDateTv != null) return;
        View view = dateFieldsStub.inflate();
        startDateTv = view.findViewById(R.id.startDate);
        endDateTv = view.findViewById(R.id.endDate);
        startDateTv.setText(DateFormatHelper.formatHumanShortDate(dateStart));

        // The start picker's maximum is the current end date, so the dialog cannot pick a start
        // after the end.
        startDateTv.setOnClickListener(v -> {
            pickDate(dateStart, null, dateEnd, (view1, year, month, dayOfMonth) -> {
                Calendar calendar = Calendar.getInstance();
                // DatePickerDialog months are zero-based like Calendar's. The start is midnight of
                // the picked day.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                dateStart = calendar.getTime();
                startDateTv.setText(DateFormatHelper.formatHumanShortDate(calendar.getTime()));
            });
        });

        endDateTv.setText(DateFormatHelper.formatHumanShortDate(dateEnd));
        // The end picker's minimum is the current start date. The end is set to the last
        // millisecond of the picked day, so a range from the 3rd to the 5th covers all of the 5th.
        endDateTv.setOnClickListener(v -> {
            pickDate(dateEnd, dateStart, null, (view1, year, month, dayOfMonth) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth, 23, 59, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                dateEnd = calendar.getTime();
                endDateTv.setText(DateFormatHelper.formatHumanShortDate(calendar.getTime()));
            });
        });
    }

    /**
     * Opens the dialog on the given date, or on today when it is null. Each bound is applied only
     * when non-null, and it is fixed at the value held when the dialog opens.
     */
    private void pickDate(Date date, Date minDate, Date maxDate, DatePickerDialog.OnDateSetListener onDateSetListener) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                Utils.getContextForDatePicker(getActivity()),
                onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        datePickerDialog.show();
    }

    /**
     * Each call builds the whole chain afresh and reads dateStart, dateEnd and the benchmark
     * choice at that moment. The work runs on an io thread and results arrive on the main thread.
     * take(1) keeps only the first value and then ends the subscription.
     */
    private void reloadData() {
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);
        // The first zip only waits for all four helpers to finish loading, and its combined value
        // is thrown away. The second zip then runs five queries and builds the value object from
        // them in order: subjects, overall performance, subject accuracy, topic accuracy and the
        // current user.
        compositeSubscriptionCreated.add(
                Observable.zip(
                        QuestionHelper.getInstance().initIfEmptyObservable(),
                        AnswerHelper.getInstance().initIfEmptyObservable(),
                        LegalTopicHelper.getInstance().initIfEmptyObservable(),
                        LegalSubjectHelper.getInstance().initIfEmptyObservable(),
                        (obj1, obj2, obj3, obj4) -> new Object())
                        .flatMap(obj -> Observable.zip(
                                LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable(),
                                UserHelper.getInstance().getPerformanceSafeObservable(dateStart, dateEnd),
                                AnswerHelper.getInstance().getSubjectAccuracyObservable(dateStart, dateEnd),
                                AnswerHelper.getInstance().getTopicAccuracyObservable(dateStart, dateEnd),
                                UserHelper.getInstance().getCurrentUserRx(true).toObservable(),
                                SubjectPerformanceVo::new
                        ))
                        .flatMap(vo -> {
                            // With no benchmark selected, the value object passes through
                            // unchanged; the rendering code checks both benchmark maps for null.
                            if (benchmarksGroup.getCheckedRadioButtonId() != R.id.benchmarksState &&
                                    benchmarksGroup.getCheckedRadioButtonId() != R.id.benchmarksNational)
                                return Observable.just(vo);

                            // For state or national benchmarks, correctness and the matching
                            // benchmark rows are fetched together; the benchmark rows fill both
                            // maps below.
                            return Observable.zip(
                                    UserHelper.getInstance().getCorrectness(dateStart, dateEnd),
                                    benchmarksGroup.getCheckedRadioButtonId() == R.id.benchmarksState
                                            ? UserHelper.getInstance().getStateBenchmarks()
                                            : UserHelper.getInstance().getNationalBenchmarks(),
                                    (CorrectnessDto correctnessDto, BaseBenchmarksDto[] baseBenchmarksDtos) -> {
                                        // Maps each row's topic id to its correct and total
                                        // counts; if a topic id repeats, the last row wins.
                                        Map<Long, QuestionsAccuracy> topicBenchmarkMap = new HashMap<>();
                                        for (BaseBenchmarksDto dto : baseBenchmarksDtos) {
                                            topicBenchmarkMap.put(dto.topicId.longValue(), new QuestionsAccuracy(dto.correct.longValue(), dto.total.longValue()));
                                        }
                                        Map<Long, QuestionsAccuracy> subjectBenchmarkMap = new HashMap<>();
                                        // A subject's benchmark adds up the rows whose topic id is
                                        // in the subject's topic list. For example, rows of 40 of
                                        // 50 and 30 of 50 for two of its topics give 70 correct of
                                        // 100. A subject with no matching rows gets 0 of 0.
                                        for (Subject subject : vo.subjects) {
                                            List<Integer> topicIds = new ArrayList<>();
                                            for (Topic topic : subject.getTopics())
                                                topicIds.add(topic.getId().intValue());

                                            long allAnswers = 0, correctAnswers = 0;
                                            for (BaseBenchmarksDto dto : baseBenchmarksDtos) {
                                                if (topicIds.contains(dto.topicId)) {
                                                    allAnswers += dto.total.intValue();
                                                    correctAnswers += dto.correct.intValue();
                                                }
                                            }
                                            subjectBenchmarkMap.put(subject.getId(), new QuestionsAccuracy(correctAnswers, allAnswers));
                                        }
                                        vo.subjectAccuracyBenchmarks = subjectBenchmarkMap;
                                        vo.topicAccuracyBenchmarks = topicBenchmarkMap;

                                        return vo;
                                    });
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(vo -> {
                    // The view may already be destroyed when results arrive; then nothing is
                    // touched.
                    if (getView() == null) return;
                    // Checking an option here goes through the datesGroup listener, which sets
                    // dateStart and dateEnd but does not reload. The specific date option also
                    // inflates the date fields.
                    if (vo.userInfo != null && !isDateGroupInitialized) {
                        datesGroup.setVisibility(View.VISIBLE);
                        isDateGroupInitialized = true;

                        switch (vo.userInfo.getPerformanceType()) {
                            case TODAY:
                                datesGroup.check(R.id.today);
                                break;

                            case CURRENT_SESSION:
                                datesGroup.check(R.id.currentSession);
                                break;

                            case SPECIFIC_DATE:
                                datesGroup.check(R.id.specificDates);
                                break;

                            case ALL_DATES:
                                datesGroup.check(R.id.allDates);
                                break;
                        }
                    }
                    // An empty subject list counts as no data and shows the error panel with a
                    // message instead of cards.
                    if (!vo.subjects.isEmpty()) {
                        totalAnswered.setText(getTotalAnswered(vo));
                        // A null or NaN average shows as 0. The text keeps one decimal, so 72.46
                        // shows as 72.5%, while the bar animates from its current value to the
                        // truncated int, 72.
                        float average = (vo.performanceDto.average == null || vo.performanceDto.average.isNaN()) ?
                                0f : vo.performanceDto.average;
                        overallAccuracy.setText(String.format(Locale.getDefault(), "%.1f%%", average));
                        ObjectAnimator.ofInt(progressTotal, "progress", progressTotal.getProgress(), (int) average).start();

                        // The spoken description joins the percentage with the total-answered
                        // text.
                        frameProgressBar.setContentDescription("Progress Bar\n"
                                + String.format(Locale.getDefault(), "%.1f%%", average) + "\n"
                                + getTotalAnswered(vo) + "Attempted");
                        showSubjectAccuracy(vo.subjects, vo.subjectAccuracy, vo.subjectAccuracyBenchmarks, vo.topicAccuracy, vo.topicAccuracyBenchmarks, vo.userInfo);
                        uiStateController.setUiStateContent();
                    } else {
                        errorLabel.setText(R.string.no_data_no_internet_message);
                        uiStateController.setUiStateError();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }, e -> {
                    // On failure the error is logged and the user is sent to the main menu rather
                    // than to the error panel.
                    if (getView() == null) return;
                    swipeRefreshLayout.setRefreshing(false);
                    FLog.logException(e);
                    IntentHelper.showMainMenu(getActivity());
                }));
    }

    /**
     * Fills the number_total_questions string resource with the total from the performance result.
     */
    private String getTotalAnswered(SubjectPerformanceVo vo) {
        return String.format(getString(R.string.number_total_questions), vo.performanceDto.getTotalQuestions());
    }

    /**
     * Picks the flagged topics once across all subjects and passes that list to every card.
     */
    private void showSubjectAccuracy(
            List<Subject> subjects,
            Map<Long, QuestionsAccuracy> subjectAccuracy,
            Map<Long, QuestionsAccuracy> subjectAccuracyBenchmarks,
            Map<Long, QuestionsAccuracy> topicAccuracy,
            Map<Long, QuestionsAccuracy> topicAccuracyBenchmarks,
            UserInfo userInfo) {
        // Clears the previous cards so a reload does not stack them.
        subjectPerformanceLayout.removeAllViews();
        List<Long> answeredTopicList = sortAnsweredQuestions(subjects, topicAccuracy, userInfo);
        for (Subject subject : subjects) {
            subjectPerformanceLayout.addView(inflateCardForSubject(
                    subject,
                    subjectAccuracy.get(subject.getId()),
                    subjectAccuracyBenchmarks != null ? subjectAccuracyBenchmarks.get(subject.getId()) : null,
                    topicAccuracy,
                    topicAccuracyBenchmarks,
                    userInfo,
                    answeredTopicList));
        }
    }

    /**
     * Picks the weakest topics across all subjects. It also sets up the alert switch and its row
     * for this result. It reads userInfo to order topics, so it needs a non-null user, and it
     * reads an accuracy entry for every topic it visits.
     */
    private List<Long> sortAnsweredQuestions(
            List<Subject> subjects,
            Map<Long, QuestionsAccuracy> topicAccuracy,
            UserInfo userInfo) {
        // Accuracy and topic id pairs, sorted by accuracy after the loop. Topics with the same
        // accuracy each keep their pair, in the order visited.
        List<Map.Entry<Double, Long>> alertSubjectList = new ArrayList<>();
        List<Long> answeredTopicList = new ArrayList<>();
        for (Subject subject : subjects) {
            List<Topic> topicList = subject.getSortedTopics(userInfo.isBabyCurrentSession());
            Collections.sort(topicList, (o1, o2) -> o1.getSortOrder().compareTo(o2.getSortOrder()));
            for (Topic topic : topicList) {
                QuestionsAccuracy topicItem = topicAccuracy.get(topic.getId());
                // Only topics with more than COUNT_ANSWERED_QUESTIONS answers compete.
                if (topicItem.allAnswers > COUNT_ANSWERED_QUESTIONS) {
                    alertSubjectList.add(new AbstractMap.SimpleEntry<>(topicItem.accuracy, topic.getId()));
                }
            }
        }
        // Sorts by ascending accuracy, so the weakest topics come first; accuracies 90, 20 and 40
        // end up as 20, 40, 90.
        Collections.sort(alertSubjectList, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        // With fewer than COUNT_ANSWERED_TOPICS entries, no topic is flagged at all.
        if (alertSubjectList.size() >= COUNT_ANSWERED_TOPICS) {
            for (Map.Entry<Double, Long> entry : alertSubjectList) {
                // The size check runs before each add, so the list grows until it holds more than
                // COUNT_SHOWING_TOPICS ids. With the value 10, it ends with at most 11 of the
                // lowest-accuracy topics.
                if (answeredTopicList.size() > COUNT_SHOWING_TOPICS) break;
                answeredTopicList.add(entry.getValue());
            }
        }

        // With no flagged topics, the switch is disabled and forced off, and the hint about
        // answering more questions is shown instead. The listener is cleared first so the
        // programmatic change notifies no listener.
        alertsSwitch.setEnabled(!answeredTopicList.isEmpty());
        alertsSwitch.setOnCheckedChangeListener(null);
        if (answeredTopicList.isEmpty()) alertsSwitch.setChecked(false);
        leastTenQuestionsTv.setVisibility(!answeredTopicList.isEmpty() ? View.GONE : View.VISIBLE);
        // The row's spoken description is rebuilt on every render from the two titles, the hint
        // when it is visible, and the switch state.
        excludeOpeRow.setContentDescription(titleAlertSwitch.getText() + "\n"
                + contentAlertSwitch.getText() + "\n"
                + ((leastTenQuestionsTv.getVisibility() == View.VISIBLE) ? leastTenQuestionsTv.getText() + "\n" : "")
                + (alertsSwitch.isChecked() ? "ON" : "OFF"));

        // Tapping the row toggles the switch and reloads, so the cards are rebuilt with the alert
        // icons shown or hidden. The listener is attached only when flagged topics exist.
        if (alertsSwitch.isEnabled()) {
            excludeOpeRow.setOnClickListener(v -> {
                alertsSwitch.setChecked(!alertsSwitch.isChecked());
                reloadData();
                excludeOpeRow.announceForAccessibility(alertsSwitch.isChecked() ? "ON" : "OFF");
            });
        }

        return answeredTopicList;
    }

    /**
     * Inflates one subject card with its overall score, its benchmark and a collapsible list of
     * its topics. The card expands on its own when it holds a flagged topic and alerts are on.
     */
    private View inflateCardForSubject(Subject subject,
                                       QuestionsAccuracy subjectAccuracy,
                                       QuestionsAccuracy subjectBenchmarks,
                                       Map<Long, QuestionsAccuracy> topicAccuracy,
                                       Map<Long, QuestionsAccuracy> benchmarks,
                                       UserInfo userInfo,
                                       List<Long> answeredTopicList) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.common_li_subject_perfomance, null);
        TextView subjectTitle = view.findViewById(R.id.label1);
        TextView subjectScore = view.findViewById(R.id.label2);
        TextView subjectBenchmark = view.findViewById(R.id.label3);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // set data
        subjectTitle.setText(subject.getSubject());
        // The score text puts the percentage on the first line and the counts on the second, for
        // example "75.0%" then "(3 of 4)"; getBoldPerformance then bolds the first line.
        subjectScore.setText(getBoldPerformance(String.format(Locale.getDefault(), "%.1f%%\n(%d of %d)",
                subjectAccuracy.accuracy, subjectAccuracy.correctAnswers, subjectAccuracy.allAnswers)));
        if (subjectBenchmarks != null) {
            subjectBenchmark.setVisibility(View.VISIBLE);
            subjectBenchmark.setText(String.format(Locale.getDefault(), "%.1f%%", subjectBenchmarks.accuracy));
        } else {
            subjectBenchmark.setVisibility(View.GONE);
        }
        // The bar uses raw counts, so 3 correct of 4 fills three quarters of it.
        progressBar.setMax(subjectAccuracy.allAnswers.intValue());
        progressBar.setProgress(subjectAccuracy.correctAnswers.intValue());

        ViewGroup layout = view.findViewById(R.id.clickableLayout);
        ViewGroup floatingLayout = view.findViewById(R.id.floatingLayout);
        ViewGroup floatingContainer = view.findViewById(R.id.floatingContainer);

        // Tapping the header toggles the topic panel and swaps the arrow icon to match. The spoken
        // announcement is chosen from the panel's visibility after the toggle.
        layout.setOnClickListener(v -> {
            floatingLayout.setVisibility(floatingLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            subjectTitle.setCompoundDrawablesWithIntrinsicBounds(floatingLayout.getVisibility() == View.GONE ?
                    R.drawable.ic_arrow_right : R.drawable.ic_arrow_up, 0, 0, 0);
            layout.announceForAccessibility((floatingLayout.getVisibility() == View.VISIBLE) ? "COLLAPSED" : "EXPAND");
        });

        // Relabels the click action for accessibility services, choosing the label the same way
        // from the panel's visibility at the time.
        layout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String expandState = (floatingLayout.getVisibility() == View.VISIBLE) ? "COLLAPSED" : "EXPAND";
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK, expandState));
            }
        });

        // Topics are fetched with the same session flag and sorted by sort order, exactly as in
        // sortAnsweredQuestions.
        List<Topic> topicList = subject.getSortedTopics(userInfo.isBabyCurrentSession());
        Collections.sort(topicList, (o1, o2) -> o1.getSortOrder().compareTo(o2.getSortOrder()));
        boolean isExpandedDone = false;
        for (Topic topic : topicList) {
            View viewTopic = LayoutInflater.from(getActivity()).inflate(R.layout.common_li_double_text_with_progress_alert, null);
            TextView topicTitle = viewTopic.findViewById(R.id.label1);
            TextView topicScore = viewTopic.findViewById(R.id.label2);
            TextView topicBenchmark = viewTopic.findViewById(R.id.label3);
            ProgressBar progressBarTopic = viewTopic.findViewById(R.id.progressBar);
            ImageView imgAlertTopic = viewTopic.findViewById(R.id.alert);

            // set data topic
            QuestionsAccuracy topicItem = topicAccuracy.get(topic.getId());
            // The benchmark label is hidden when the topic has no benchmark row or when there is
            // no benchmark map at all.
            QuestionsAccuracy benchmarkItem = benchmarks != null ? benchmarks.get(topic.getId()) : null;

            topicScore.setText(getBoldPerformance(String.format(Locale.getDefault(), "%.1f%%\n(%d of %d)",
                    topicItem.accuracy, topicItem.correctAnswers, topicItem.allAnswers)));
            if (benchmarkItem != null) {
                topicBenchmark.setVisibility(View.VISIBLE);
                topicBenchmark.setText(String.format(Locale.getDefault(), "%.1f%%", benchmarkItem.accuracy));
            } else {
                topicBenchmark.setVisibility(View.GONE);
            }
            progressBarTopic.setMax(topicItem.allAnswers.intValue());
            progressBarTopic.setProgress(topicItem.correctAnswers.intValue());
            topicTitle.setText(topic.getTitle());
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a topic is flagged.
            imgAlertTopic.setVisibility(answeredTopicList.contains(topic.getId()) && alertsSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
            // Only the first flagged topic expands the card; the flag stops later topics from
            // repeating the same change.
            if (!isExpandedDone && alertsSwitch.isChecked() && answeredTopicList.contains(topic.getId())) {
                floatingLayout.setVisibility(View.VISIBLE);
                subjectTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                isExpandedDone = true;
            }

            // The spoken description follows what is visible: the alert word only with the icon,
            // and the benchmark only when it is shown.
            viewTopic.setContentDescription(
                    ((imgAlertTopic.getVisibility() == View.VISIBLE) ? "Alert\n" : "")
                            + topicTitle.getText() + "\n"
                            + topicScore.getText()
                            + ((topicBenchmark.getVisibility() == View.VISIBLE) ? "\n" + topicBenchmark.getText() : ""));

            floatingContainer.addView(viewTopic);
        }
        return view;
    }

    /**
     * Bolds the first line only when the text splits into exactly two lines; any other text comes
     * back unstyled. For "75.0%\n(3 of 4)" the span covers the five characters of "75.0%".
     */
    private Spannable getBoldPerformance(String text) {
        final SpannableStringBuilder firstBoldLine = new SpannableStringBuilder(text);
        final String[] textArray = text.split("\n");
        if (textArray.length == 2) {
            firstBoldLine.setSpan(new StyleSpan(Typeface.BOLD), 0, textArray[0].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return firstBoldLine;
    }

}
