/*
 * Shows the user's answer accuracy grouped by how long each answer took, within a chosen date
 * range. onViewCreated binds the views and wires the date radio group, the swipe-to-refresh
 * control and the Continue button. It then calls reloadData and posts an achievements request.
 * reloadData initializes AnswerHelper if it is empty, fetches the current user, selects the date
 * option that matches the user's saved performance type once, and then asks AnswerHelper for
 * accuracy data between startDate and endDate. The result is a map keyed by bucket size in
 * seconds, whose values map "start - end" strings to accuracy. The result fills the summary
 * labels, and updateTimingCards builds one expandable card per minute with one row per increment.
 * The popup menus change checkedIncrement or checkedRange and rebuild the cards from the cached
 * map without fetching again.
 */
package com.ixrario.app.performance.fragments;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.models.QuestionsAccuracy;
import com.ixrario.app.performance.models.TimingPerformanceAchievementsResponse;
import com.ixrario.app.performance.requests.PostTimingPerformanceAchievements;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.AnswerHelper.TimingPerformanceRange;
import com.ixrario.app.questions.helpers.AnswerHelper.TimingTrackingPerformance;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The layout comes from the arguments bundle set in getInstance, so the ids looked up in
 * onViewCreated must exist in performance_f_timing.
 */
public class TimingPerformanceFragment extends BaseFragment {

    private TextView totalAnswered;
    private TextView overallAccuracy;

    private ProgressBar progressTotal;
    private FrameLayout frameProgressBar;

    private RadioGroup datesGroup;

    private RadioButton specificDates;
    private ViewStub dateFieldsStub;
    private Date startDate;
    private Date endDate;
    private TextView startDateTv;
    private TextView endDateTv;
    /**
     * Set on the first non-null user in reloadData, so the saved performance type is applied only
     * once and later reloads keep whatever option the user picked by hand.
     */
    private boolean isDateGroupInitialized = false;
    private AppCompatButton continueButton;

    private ViewGroup timingPerformanceLayout;
    private TextView incrementalLabel;
    private TextView minutesTrackedLabel;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Switches between the loading, content and error views with fade animations; reloadData sets
     * loading first and content only on success.
     */
    UiStateController uiStateController;

    /**
     * Stores the timing layout id in the arguments under "layoutIdArg" instead of inflating it
     * here.
     */
    public static Fragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.performance_f_timing);
        Fragment fragment = new TimingPerformanceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalAnswered = view.findViewById(R.id.totalLabel);
        overallAccuracy = view.findViewById(R.id.overallAccuracyLabel);

        progressTotal = view.findViewById(R.id.progressTotal);
        frameProgressBar = view.findViewById(R.id.frameProgressBar);

        datesGroup = view.findViewById(R.id.datesGroup);
        specificDates = view.findViewById(R.id.specificDates);
        dateFieldsStub = view.findViewById(R.id.dateFields);
        continueButton = view.findViewById(R.id.continueButton);

        timingPerformanceLayout = view.findViewById(R.id.timingCardsContainer);
        incrementalLabel = view.findViewById(R.id.incrementLabel);
        minutesTrackedLabel = view.findViewById(R.id.minutesTrackedLabel);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        // Update Title
        getActivity().setTitle(R.string.timing_performance);

        // Swipe to refresh reruns the whole load pipeline with the current startDate and endDate.
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);
        // Kept hidden until reloadData has a user and has checked the option that matches the
        // saved type, so the group never shows with nothing selected.
        datesGroup.setVisibility(View.GONE);
        // Only updates startDate and endDate; no data is fetched here. The Continue button or a
        // refresh picks up the new range, except during the first load, where reloadData checks a
        // button just before it requests data.
        datesGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.today) {
                // The Today range runs from getTodayDate to getTomorrowDate.
                startDate = DateFormatHelper.getTodayDate();
                endDate = DateFormatHelper.getTomorrowDate();
            } else if (id == R.id.currentSession) {
                // If there is no user or no current session, the dates keep their previous values.
                UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
                if (userInfo != null) {
                    UserSessionInfo sessionInfo = userInfo.getCurrentSession();
                    if (sessionInfo != null) {
                        startDate = sessionInfo.getStartDate();
                        endDate = new Date();
                    }
                }
            } else if (id == R.id.allDates) {
                UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
                if (userInfo != null) {
                    UserSessionInfo earliestSessionInfo = userInfo.getEarliestSession();
                    UserSessionInfo latestSessionInfo = userInfo.getLatestSession();
                    // Falls back to the user's stored performance dates when there are no
                    // sessions, on each end separately.
                    startDate = earliestSessionInfo != null
                            ? earliestSessionInfo.getStartDate()
                            : userInfo.getPerformanceStartDate();
                    endDate = latestSessionInfo != null
                            ? latestSessionInfo.getEndDate()
                            : userInfo.getPerformanceEndDate();
                }
            } else if (id == R.id.specificDates) {
                // The first time this option is chosen, the stub holding the two date fields is
                // inflated.
                showSpecificDatePicker();
            }
        });
        // Returns early until showSpecificDatePicker has inflated the stub. After that, it hides
        // the fields when another option is chosen and refreshes their text when this one is
        // chosen again.
        specificDates.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (startDateTv == null || endDateTv == null) {
                return;
            }

            if (isChecked) {
                // Gives the fields something to show when no range has been set yet, using the
                // user's stored performance dates.
                if (startDate == null || endDate == null) {
                    UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
                    if (userInfo != null) {
                        startDate = userInfo.getPerformanceStartDate();
                        endDate = userInfo.getPerformanceEndDate();
                    }
                }

                startDateTv.setText(DateFormatHelper.formatHumanShortDate(startDate));
                endDateTv.setText(DateFormatHelper.formatHumanShortDate(endDate));
            }

            // Once the stub is inflated, ViewStub.setVisibility applies to the inflated layout, so
            // this shows or hides the date fields.
            dateFieldsStub.setVisibility(isChecked
                    ? View.VISIBLE
                    : View.GONE);

        });
        // Reloads using the current range; changing dates or options alone does not fetch.
        continueButton.setOnClickListener(view1 -> onContinueClicked());

        reloadData();
        // Sent each time the view is created; its result is only logged and does not affect the
        // screen.
        postTimingPerformanceAchievements();
    }

    private void onContinueClicked() {
        reloadData();
    }

    private void postTimingPerformanceAchievements() {
        // The response body is not used; success and failure are only logged.
        Response.Listener<TimingPerformanceAchievementsResponse> successListener = t ->
                FLog.d(getLogTag(), "TimingPerformanceAchievements Inserted");
        Response.ErrorListener errorListener = error ->
                FLog.e(getLogTag(), "Error occurred insert TimingPerformanceAchievements: " + error.getMessage());

        Request timingPerformance = new PostTimingPerformanceAchievements(successListener, errorListener);

        Utils.addRequest(timingPerformance);
    }

    /**
     * Inflates the date fields once and binds their pickers. A ViewStub can be inflated only once,
     * so the non-null text views act as the "already inflated" flag.
     */
    private void showSpecificDatePicker() {
        if (startDateTv != null && endDateTv != null) {
            return;
        }

        View stubInflated = dateFieldsStub.inflate();
        startDateTv = stubInflated.findViewById(R.id.startDate);
        endDateTv = stubInflated.findViewById(R.id.endDate);

        if (startDate == null || endDate == null) {
            UserInfo userInfo = UserHelper.getInstance().getCurrentUser();
            if (userInfo != null) {
                startDate = userInfo.getPerformanceStartDate();
                endDate = userInfo.getPerformanceEndDate();
            }
        }

        startDateTv.setText(DateFormatHelper.formatHumanShortDate(startDate));
        // The start picker has no minimum and uses endDate as its maximum. Both bounds are read
        // from the fields at click time, so they reflect the other field's latest pick.
        startDateTv.setOnClickListener(view -> pickDate(
                startDate,
                null,
                endDate,
                (datePicker, year, month, day) -> {
                    Calendar calendar = Calendar.getInstance();
                    // The time is set to the start of the picked day. The month is zero-based,
                    // matching the picker callback.
                    calendar.set(year, month, day, 0, 0, 0);
                    // Clearing milliseconds makes startDate the exact start of the picked day.
                    calendar.set(Calendar.MILLISECOND, 0);

                    startDate = calendar.getTime();
                    startDateTv.setText(DateFormatHelper.formatHumanShortDate(calendar.getTime()));
                }
        ));

        endDateTv.setText(DateFormatHelper.formatHumanShortDate(endDate));
        // The end picker uses the current startDate as its minimum, so an end earlier than the
        // start cannot be picked.
        endDateTv.setOnClickListener(view -> pickDate(
                endDate,
                startDate,
                null,
                (datePicker, year, month, day) -> {
                    Calendar calendar = Calendar.getInstance();
                    // Sets the end to the last moment of the picked day so the whole day is
                    // included; picking March 5 gives March 5 23:59:59.999.
                    calendar.set(year, month, day, 23, 59, 59);
                    calendar.set(Calendar.MILLISECOND, 999);

                    endDate = calendar.getTime();
                    endDateTv.setText(DateFormatHelper.formatHumanShortDate(calendar.getTime()));
                }
        ));
    }

    /**
     * startDate and endDate here hide the fields of the same name. They are only the picker's
     * minimum and maximum, and null means no limit on that side.
     */
    private void pickDate(
            Date current,
            Date startDate,
            Date endDate,
            DatePickerDialog.OnDateSetListener onDateSet) {
        // With no current date, the dialog opens on today.
        Calendar calendar = Calendar.getInstance();
        if (current != null) {
            calendar.setTime(current);
        }

        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects and returns.
        DatePickerDialog datePickerDialog = new DatePickerDialog(Utils.getContextForDatePicker(getActivity()),
                onDateSet,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        if (startDate != null) {
            // The bounds are passed as epoch milliseconds from the Date values.
            datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
        }

        if (endDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(endDate.getTime());
        }


        datePickerDialog.show();
    }

    @Override
    protected String getLogTag() {
        return "TimingPerformanceFragment";
    }

    /**
     * Outer key: bucket size in seconds. Inner key: a "start - end" string in seconds. Filled by
     * reloadData and read by updateTimingCards.
     */
    Map<Long, Map<String, QuestionsAccuracy>> timingAccuracyMap;
    /**
     * Rebuilt by reloadData with a comparator on the start second, then refilled by
     * updateTimingCards for the chosen increment.
     */
    Map<String, QuestionsAccuracy> accuracySorted;
    /**
     * Defaults are 6-second rows and 3 one-minute cards. The popup menus overwrite these values.
     */
    Long checkedIncrement = 6L;
    Long checkedRange = 3L;

    private void reloadData() {
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);
        // Chain: initialize answers if empty, load the current user with true passed to
        // getCurrentUserRx, apply the saved date option once, then query accuracy for the current
        // range.
        AnswerHelper.getInstance().initIfEmptyObservable()
                .flatMap(aVoid -> UserHelper.getInstance().getCurrentUserRx(true).toObservable())
                .flatMap(userInfo -> {
                    // RadioGroup.check calls the change listener right away, so startDate and
                    // endDate are already set for the saved type when the query below is built.
                    if (userInfo != null && !isDateGroupInitialized) {
                        datesGroup.setVisibility(View.VISIBLE);
                        isDateGroupInitialized = true;

                        switch (userInfo.getPerformanceType()) {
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

                    // If no option has set the dates yet, startDate and endDate may still be null
                    // here.
                    return AnswerHelper.getInstance().getTimingAccuracyObservable(startDate, endDate);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                    // The fragment's view may be gone by the time the result arrives; touching the
                    // labels then would use stale views.
                    if (getView() == null) return;

                    this.timingAccuracyMap = map;
                    // The summary uses the HIGHEST_RANGE bucket's single entry. If its
                    // secondsRange were 180, the key looked up would be "0 - 180".
                    QuestionsAccuracy questionsAccuracy = this.timingAccuracyMap
                            .get(TimingPerformanceRange.HIGHEST_RANGE.secondsRange)
                            .get(String.format("%d - %d", 0, TimingPerformanceRange.HIGHEST_RANGE.secondsRange));
                    totalAnswered.setText(String.format(getString(R.string.number_total_questions), questionsAccuracy.allAnswers));
                    overallAccuracy.setText(String.format(Locale.getDefault(), "%.1f%%", questionsAccuracy.accuracy));

                    // Animates from the bar's current progress to the whole-number accuracy, so a
                    // reload slides instead of jumping.
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressTotal, "progress", progressTotal.getProgress(), questionsAccuracy.accuracy.intValue());
                    progressAnimator.start();

                    frameProgressBar.setContentDescription("Progress Bar" + "\n" + String.format(Locale.getDefault(), "%.1f%%", questionsAccuracy.accuracy)
                            + "\n" + String.format(getString(R.string.number_total_questions), questionsAccuracy.allAnswers) + "Attempted");

                    // Orders keys by their number before the dash instead of by text. "6 - 12"
                    // comes before "12 - 18", where text order would put "12" first. Lookups also
                    // match by start second only. Keys whose start can't be parsed compare as 0,
                    // which a TreeMap treats as the same key.
                    accuracySorted = new TreeMap<>((o1, o2) -> {
                        String[] str1 = o1.split("-");
                        String[] str2 = o2.split("-");

                        try {
                            return Integer.parseInt(str1[0].trim()) - Integer.parseInt(str2[0].trim());

                        } catch (Exception e) {
                            return 0;
                        }
                    });
                    // Cards are built before the menu labels are set; both read checkedIncrement
                    // and checkedRange.
                    updateTimingCards();
                    minutesTrackedLabel.setText(String.format("%d Minutes", checkedRange));
                    minutesTrackedLabel.setOnClickListener((label -> showTimeTrackingPopupMenu()));

                    incrementalLabel.setText(String.format("%d Seconds", checkedIncrement));
                    incrementalLabel.setOnClickListener(label -> showIncrementalPopupMenu());
                    swipeRefreshLayout.setRefreshing(false);
                    uiStateController.setUiStateContent();
                }, throwable -> {
                    if (getView() == null) return;
                    swipeRefreshLayout.setRefreshing(false);

                    FLog.logException(throwable);
                    IntentHelper.showMainMenu(getActivity());
                });
    }

    /**
     * Rebuilds all cards from the cached timingAccuracyMap, so it must run only after reloadData
     * has succeeded at least once.
     */
    private void updateTimingCards() {
        accuracySorted.clear();
        accuracySorted.putAll(timingAccuracyMap.get(checkedIncrement));

        timingPerformanceLayout.removeAllViews();
        // The 60-second bucket gives each card's header totals. Minute 1 reads the key "60 - 120".
        Map<String, QuestionsAccuracy> minutesAccuracy = timingAccuracyMap.get(60L);
        for (long minute = 0; minute < checkedRange; ++minute) {
            Long minuteAccuracy = minute * 60;
            View timingPerformanceCard = createCard(
                    minutesAccuracy.get(String.format("%d - %d", minuteAccuracy, (minute + 1) * 60)),
                    minute);
            ViewGroup container = timingPerformanceCard.findViewById(R.id.floatingContainer);
            // Steps through one minute in checkedIncrement steps. With 6 and minute 1 the starts
            // are 60, 66, ..., 114, which makes 10 rows. If the increment does not divide 60, the
            // last row can extend into the next minute. For 45, minute 0 has rows starting at 0
            // and 45, and the second one is "45 - 90".
            for (long sec = TimeUnit.MINUTES.toSeconds(minute); TimeUnit.SECONDS.toMinutes(sec) < minute + 1; sec += checkedIncrement) {
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.performance_li_timing, null);

                TextView label = item.findViewById(R.id.common_li_label);
                TextView label2 = item.findViewById(R.id.common_li_label2);
                ProgressBar progressBar = item.findViewById(R.id.progressBar);

                // This lookup goes through the start-second comparator, so only the start of the
                // key has to match.
                QuestionsAccuracy accuracySec = accuracySorted.get(String.format("%d - %d", sec, sec + checkedIncrement));
                label2.setText(
                        getAccuracySpan(
                                String.format(
                                        Locale.getDefault(),
                                        "%.1f%%\n(%d of %d)",
                                        accuracySec.accuracy,
                                        accuracySec.correctAnswers,
                                        accuracySec.allAnswers)));
                // The end shown is inclusive: a 6-second row starting at 60 is labelled with 60
                // and 65.
                label.setText(String.format("%s - %s",
                        TimeFormatHelper.formatTimingRow(sec),
                        TimeFormatHelper.formatTimingRow(sec + checkedIncrement - 1)
                ));
                // The bar's maximum is the total number of answers and its progress is the number
                // of correct ones, so it shows the correct share for that row.
                progressBar.setMax(accuracySec.allAnswers.intValue());
                progressBar.setProgress(accuracySec.correctAnswers.intValue());
                item.setContentDescription(label.getText() + "\n" + label2.getText());
                container.addView(item);
            }

            timingPerformanceLayout.addView(timingPerformanceCard);
        }
    }

    /**
     * The value passed as hour is the minute index from updateTimingCards, so minute 2 is labelled
     * "2:00 - 2:59".
     */
    private View createCard(QuestionsAccuracy allCorrect, Long hour) {
        View item = getActivity().getLayoutInflater().inflate(R.layout.common_li_timing_performance, null);
        TextView label = item.findViewById(R.id.label1);
        TextView label2 = item.findViewById(R.id.label2);
        ProgressBar progressBar = item.findViewById(R.id.progressBar);

        label.setText(String.format(Locale.getDefault(), "%d:00 - %d:59", hour, hour));
        label2.setText(
                getAccuracySpan(
                        String.format(Locale.getDefault(),
                                "%.1f%%\n(%d of %d)",
                                allCorrect.accuracy,
                                allCorrect.correctAnswers,
                                allCorrect.allAnswers)));
        progressBar.setMax(allCorrect.allAnswers.intValue());
        progressBar.setProgress(allCorrect.correctAnswers.intValue());

        // Tapping the header shows or hides the card's rows and swaps the arrow icon to match the
        // new state.
        ViewGroup clickable = item.findViewById(R.id.clickableLayout);
        ViewGroup floatingLayout = item.findViewById(R.id.floatingLayout);
        clickable.setOnClickListener(byHour -> {
            floatingLayout.setVisibility(floatingLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            label.setCompoundDrawablesWithIntrinsicBounds(
                    floatingLayout.getVisibility() == View.GONE
                            ? R.drawable.ic_arrow_right
                            : R.drawable.ic_arrow_up,
                    0, 0, 0);

            String action = floatingLayout.getVisibility() == View.VISIBLE
                    ? "COLLAPSED"
                    : "EXPAND";
            clickable.announceForAccessibility(action);
        });

        // The click action's label is worked out each time accessibility info is built, so it
        // follows the current expanded state.
        clickable.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                String action = floatingLayout.getVisibility() == View.VISIBLE
                        ? "COLLAPSED"
                        : "EXPAND";
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, action));
            }
        });
        return item;
    }

    /**
     * Offers one item per TimingTrackingPerformance value. Choosing one changes the number of
     * minute cards and rebuilds them from cached data.
     */
    private void showTimeTrackingPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getActivity(), minutesTrackedLabel);
        for (TimingTrackingPerformance trackingPerf : TimingTrackingPerformance.values()) {
            popupMenu.getMenu().add(String.format("%d Minutes", trackingPerf.minutesValue))
                    .setOnMenuItemClickListener(item -> {
                        checkedRange = trackingPerf.minutesValue;
                        updateTimingCards();
                        minutesTrackedLabel.setText(String.format("%d Minutes", checkedRange));
                        return true;
                    });
        }

        popupMenu.show();
    }

    private void showIncrementalPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(getActivity(), incrementalLabel);
        for (TimingPerformanceRange range : TimingPerformanceRange.values()) {
            // HIGHEST_RANGE and MINUTE are left out of the row-size choices; they feed the summary
            // and the card headers.
            if (TimingPerformanceRange.HIGHEST_RANGE.equals(range) ||
                    TimingPerformanceRange.MINUTE.equals(range)) continue;
            popupMenu.getMenu().add(String.format("%d Seconds", range.secondsRange))
                    .setOnMenuItemClickListener(item -> {
                        // The new increment must exist as a key in timingAccuracyMap, because
                        // updateTimingCards reads that bucket.
                        checkedIncrement = range.secondsRange;
                        updateTimingCards();
                        incrementalLabel.setText(String.format("%d Seconds", checkedIncrement));
                        return true;
                    });
        }

        popupMenu.show();
    }

    /**
     * Bolds the first line when the text has exactly two lines. For "75.0%\n(3 of 4)", characters
     * 0 to 5, "75.0%", are bold. Any other text is returned unstyled.
     */
    private Spannable getAccuracySpan(String label) {
        Spannable spannable = new SpannableStringBuilder(label);
        String[] split = label.split("\n");
        if (split.length == 2) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(boldSpan, 0, split[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }
}
