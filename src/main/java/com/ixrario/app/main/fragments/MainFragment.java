/*
 * Shows the app's home dashboard: a greeting, a subtitle about the user's access or balance, score
 * and progress panels, chart pages, and buttons that each open another screen. When the view is
 * created, the buttons are wired up and a refresh starts. The refresh combines the current user,
 * that user's question performance and assignment sync into one value, then fills the views on the
 * main thread. A loading, content or error state is shown around that refresh. The overall average
 * is cached in a field and saved with the instance state so it is fetched only once.
 */
package com.ixrario.app.main.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixrario.app.R;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.AnimationHelper;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.InitRequestsHelper;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.common.rx.operators.LogTimeoutOperator;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.main.adapters.ChartPagerAdapter;
import com.ixrario.app.main.dto.BasePerformanceDto;
import com.ixrario.app.main.dto.QuestionPerformanceDto;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.misc.BarChartPagerItem;
import com.ixrario.app.main.misc.LineChartPagerItem;
import com.ixrario.app.main.vo.MainScreenVo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Dashboard fragment; its visible state is rebuilt from each refresh rather than kept between
 * refreshes.
 */
public class MainFragment extends BaseFragment {
  // UI Elements
  private View assignmentsButton;
  private TextView average;
  private ViewPager chartPager;
  private TextView dailyAverage;
  private ProgressBar dailyProgress;
  private TextView dailyTotal;
  private TextView datesLabel;
  private TextView errorLabel;
  private View flashcardsButton;
  private FrameLayout frameOverall;
  private FrameLayout frameToday;
  private View performanceButton;
  private View performanceLayout;
  private View practiceExamButton;
  private View practiceQuestionButton;
  private ProgressBar progressTotal;
  private TextView subtitle;
  private TabLayout tabLayout;
  private TextView title;
  private TextView total;
  private View videoButton;
  // UiState controller
  UiStateController uiStateController;
  TextView dashboardQuestionsLabel;
  LinearLayout dashboardContactsContainer;

  // General setup
  private BasePerformanceDto overallPerformanceDto;
  PublishSubject<String> datesObservable;

  /**
   * True once a refresh has been started and reset in onPause, so onResume refreshes only after
   * the fragment has been paused.
   */
  boolean isSynced = false;
  ProgressBar overallProgress;
  TextView overallAverage;
  TextView overallTotal;
  FrameLayout frameAllUsers;

  /**
   * The fragment gets its layout id as an argument under "layoutIdArg" instead of inflating a
   * layout itself.
   */
  public static Fragment getInstance() {
    Bundle bundle = new Bundle();
    bundle.putInt("layoutIdArg", R.layout.main_f);
    Fragment mainFragment = new MainFragment();
    mainFragment.setArguments(bundle);
    return mainFragment;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    // The saved JSON, written by onSaveInstanceState under the same "overall_performance" key, is
    // turned back into the cached overall average. An empty or missing string leaves the field
    // null, so the next refresh fetches it.
    if (savedInstanceState != null) {
      final String overallPerformanceJson = savedInstanceState.getString("overall_performance");
      if (!TextUtils.isEmpty(overallPerformanceJson)) {
        overallPerformanceDto =
            JsonUtils.getGson().fromJson(overallPerformanceJson, BasePerformanceDto.class);
      }
    }

    this.errorLabel = v.findViewById(R.id.error_label);

    this.title = v.findViewById(R.id.hello_label);
    this.datesLabel = v.findViewById(R.id.dates_label);
    this.subtitle = v.findViewById(R.id.dates);
    this.performanceLayout = v.findViewById(R.id.performanceLayout);

    this.average = v.findViewById(R.id.average);
    this.total = v.findViewById(R.id.total);
    this.dailyTotal = v.findViewById(R.id.dailyTotal);
    this.dailyAverage = v.findViewById(R.id.dailyAverage);
    this.progressTotal = v.findViewById(R.id.progressTotal);
    this.frameOverall = v.findViewById(R.id.frameOverall);
    this.dailyProgress = v.findViewById(R.id.progressToday);
    this.frameToday = v.findViewById(R.id.frameToday);
    TextView pqButtonLabel = v.findViewById(R.id.pq_button_label);
    this.practiceQuestionButton = v.findViewById(R.id.pq_button);
    TextView peButtonLabel = v.findViewById(R.id.pe_button_label);
    this.practiceExamButton = v.findViewById(R.id.pe_button);
    TextView fcButtonLabel = v.findViewById(R.id.fc_button_label);
    this.flashcardsButton = v.findViewById(R.id.fc_button);
    TextView performanceButtonLabel = v.findViewById(R.id.performance_button_label);
    this.performanceButton = v.findViewById(R.id.performance_button);
    TextView videoButtonLabel = v.findViewById(R.id.video_button_label);
    this.videoButton = v.findViewById(R.id.video_button);
    TextView assignmentsLabel = v.findViewById(R.id.assignments_button_label);
    assignmentsButton = v.findViewById(R.id.assignments_button);

    this.chartPager = v.findViewById(R.id.chartPager);
    this.tabLayout = v.findViewById(R.id.sliding_tabs);

    overallProgress = v.findViewById(R.id.progressAllUsers);
    overallAverage = v.findViewById(R.id.averageAllUsers);
    overallTotal = v.findViewById(R.id.totalAllUsers);
    frameAllUsers = v.findViewById(R.id.frameAllUsers);

    dashboardQuestionsLabel = v.findViewById(R.id.dashboardQuestionsLabel);
    dashboardContactsContainer = v.findViewById(R.id.dashboardContactsContainer);

    Button tryAgainButton = v.findViewById(R.id.try_again_button);
    // The try-again button is inside the error view, so it can only be reached after a failed
    // refresh.
    tryAgainButton.setOnClickListener(clickedView -> onTryAgainClicked());

    final TextView contactUsButton = v.findViewById(R.id.contactUsLabel);
    // The accessibility text is the visible label followed by a line with the button string; the
    // same pattern is used for every dashboard button below.
    contactUsButton.setContentDescription(contactUsButton.getText() + "\n" + getString(R.string.accessibility_button));
    contactUsButton.setOnClickListener(clickedView -> onContactUsClicked());
    uiStateController =
        new UiStateController.Builder()
            .withLoadingUi(v.findViewById(R.id.loading_ui))
            .withContentUi(v.findViewById(R.id.optionsList))
            .withErrorUi(v.findViewById(R.id.error_ui))
            .withAppearAnimation(R.anim.new_fade_in)
            .withDisappearAnimation(R.anim.new_fade_out)
            .build();
    // Loading is shown first, so no empty content is seen before the first refresh arrives.
    uiStateController.setUiStateLoading();
    datesObservable = PublishSubject.create();

    practiceQuestionButton.setContentDescription(pqButtonLabel.getText() + "\n" + getString(R.string.accessibility_button));
    practiceQuestionButton.setOnClickListener(clickedView -> IntentHelper.showPracticeQuestions(getActivity()));

    practiceExamButton.setContentDescription(peButtonLabel.getText() + "\n" + getString(R.string.accessibility_button));
    practiceExamButton.setOnClickListener(clickedView -> IntentHelper.showPracticeExams(getActivity()));

    flashcardsButton.setContentDescription(fcButtonLabel.getText() + "\n" + getString(R.string.accessibility_button));
    flashcardsButton.setOnClickListener(clickedView -> IntentHelper.showFlashcards(getActivity()));

    performanceButton.setContentDescription(performanceButtonLabel.getText() + "\n" + getString(R.string.accessibility_button));
    performanceButton.setOnClickListener(clickedView -> IntentHelper.showPerformance(getActivity()));

    videoButton.setContentDescription(videoButtonLabel.getText() + "\n" + getString(R.string.accessibility_button));
    videoButton.setOnClickListener(clickedView -> IntentHelper.showVideo(getActivity()));

    assignmentsButton.setContentDescription(assignmentsLabel.getText() + "\n" + getString(R.string.accessibility_button));
    assignmentsButton.setOnClickListener(clickedView -> IntentHelper.showAssignments(getActivity()));

    getActivity().setTitle(R.string.g_app_name);
    // Starts the first refresh and sets isSynced, so the onResume that follows view creation does
    // not start a second one.
    showUserOptions();
  }

  /**
   * Puts the screen back into loading, runs the init requests again, then starts a new dashboard
   * refresh.
   */
  public void onTryAgainClicked() {
    uiStateController.setUiStateLoading();
    InitRequestsHelper.performInit();
    showUserOptions();
  }

  @Override
  public void onResume() {
    super.onResume();

    // First display: onViewCreated has already set isSynced, so nothing happens here. After
    // onPause clears the flag, returning to the screen starts one new refresh.
    if (!isSynced) {
      showUserOptions();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isSynced = false;
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // Only a fetched overall average is saved; the per-user performance is always loaded again.
    if (overallPerformanceDto != null) {
      state.putString(
          "overall_performance", JsonUtils.getGson().toJson(overallPerformanceDto));
    }
  }

  @Override
  protected String getLogTag() {
    return "MainFragment";
  }

  /**
   * Builds and starts one dashboard refresh and returns its subscription so the caller can keep
   * track of it.
   */
  private Subscription refreshDataSubscription() {
    // zip emits only after all three sources have emitted, so the slowest of user, performance and
    // assignment sync sets when the dashboard appears.
    return Observable.zip(
            UserHelper.getInstance().getCurrentUserRx(false).toObservable(),
            UserHelper.getInstance()
                .getPerformanceSafeObservable(null, null)
                .mergeWith(Observable.just(new QuestionPerformanceDto()).delay(1, TimeUnit.SECONDS))
                .first(),
            AssignmentHelper.getInstance().getSyncedDataObservable(),
            MainScreenVo::new)
        .lift(
            new LogTimeoutOperator<>(
                "Dashboard",
                4000L,
                TimeUnit.MILLISECONDS,
                Schedulers.computation()))
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            mainScreenVo -> {
              // The view may have been destroyed while the refresh was running; without this check
              // the view fields would belong to a layout that is gone.
              if (getView() == null) {
                return;
              }

              // A missing user ends the session instead of showing a dashboard with nothing to
              // fill it.
              if (mainScreenVo.userInfo == null) {
                FLog.i("MainFragment", "no user - logging out");
                sessionExpiredLogout();
                return;
              }

              if (chartPager != null) {
                configureChartPager(mainScreenVo);
              }

              if (overallAverage != null) {
                // Only the first successful refresh asks for the overall average, using the user's
                // performance date range. The result is stored before it is displayed, so later
                // refreshes and saved state reuse it.
                if (overallPerformanceDto == null) {
                  UserHelper.getInstance()
                      .getOverallAverage(
                              mainScreenVo.userInfo.getPerformanceStartDate(),
                              mainScreenVo.userInfo.getPerformanceEndDate())
                      .subscribe(
                          result -> {
                            overallPerformanceDto = result;
                            updateOverallPerformance(overallPerformanceDto);
                          },
                          FLog::logException);
                } else {
                  updateOverallPerformance(overallPerformanceDto);
                }
              }

              // The views are filled before the content state is shown, so the user never sees the
              // old or empty values fade in.
              showDashboard(mainScreenVo.userInfo, mainScreenVo.performanceDto);
              ((MainActivity) getActivity()).updateMenuOptions(mainScreenVo.userInfo);
              uiStateController.setUiStateContent();
              // Init requests run only after a successful refresh. The try-again path also runs
              // them before refreshing.
              InitRequestsHelper.performInit();
            },
            throwable -> {
              FLog.logException(throwable);
              if (getView() == null) {
                return;
              }

              // On failure the error view replaces the loading view, with the throwable's message
              // shown as its text.
              uiStateController.setUiStateError();
              errorLabel.setText(throwable.getMessage());
            });
  }

  private void updateOverallPerformance(BasePerformanceDto result) {
    // Called from an async result, so the view may already be gone.
    if (getView() == null) {
      return;
    }
    overallTotal.setText(getQuantityString(result.getTotalQuestions()));
    overallAverage.setText(result.getFormattedAverage());
    // A null average counts as 0. The bar animates from its current position to the new value only
    // when they differ; a value equal to the current progress leaves the bar alone.
    int averageValue = result.average == null ? 0 : result.average.intValue();
    if (averageValue != overallProgress.getProgress()) {
      ObjectAnimator.ofInt(
              overallProgress, "progress", overallProgress.getProgress(), averageValue)
          .start();
    }

    frameAllUsers.setContentDescription(getString(R.string.all_users) + "Progress Bar\n" + result.getFormattedAverage() + "\n" + getQuantityString(result.getTotalQuestions()) + "Attempted");
  }

  /**
   * Populates the chart pager with charts
   *
   * @param mainScreenVo data object which will be used to populate the chart pager
   */
  private void configureChartPager(MainScreenVo mainScreenVo) {
    // A new adapter with two pages is built on every refresh: a line chart for the user's date
    // range, then a bar chart.
    List<ChartPagerAdapter.ChartPagerItem> chartPagerItems = new ArrayList<>();
    final Date defaultStart = mainScreenVo.userInfo.getPerformanceStartDate();
    final Date defaultEnd = mainScreenVo.userInfo.getPerformanceEndDate();

    // If no dates then we can't show graphs as they are performance related.
    if (defaultStart == null || defaultEnd == null) {
      chartPager.setVisibility(View.GONE);
      return;
    }
    chartPagerItems.add(
        new LineChartPagerItem(getString(R.string.performance_over_time), defaultStart, defaultEnd));

    chartPagerItems.add(new BarChartPagerItem(getString(R.string.subject_performance)));

    ChartPagerAdapter chartPagerAdapter = new ChartPagerAdapter(chartPagerItems);
    chartPager.setAdapter(chartPagerAdapter);
    // Passing true makes the tabs follow later changes to the adapter.
    tabLayout.setupWithViewPager(chartPager, true);
    chartPager.setVisibility(View.VISIBLE);
  }

  /**
   * Each call sets isSynced and adds a new refresh subscription to the fragment's composite
   * subscription.
   */
  private void showUserOptions() {
    isSynced = true;
    compositeSubscriptionCreated.add(refreshDataSubscription());
  }

  /**
   * Sets the subtitle, the performance panels and which buttons are visible, all from the user's
   * access flags. The support label and contacts orientation are reset first, because only the
   * future-session branch changes them and a later refresh must undo that.
   */
  private void showDashboard(final UserInfo userInfo, final QuestionPerformanceDto performance) {
    final boolean canAccessPerformance = userInfo.canAccessPerformance();
    final boolean hasActiveSession = userInfo.canAccessActiveSession();
    final boolean canFlashcards = userInfo.canAccessFlashcards();
    final boolean canAssignments = userInfo.canAccessAssignments();

    dashboardQuestionsLabel.setText(R.string.dashboard_support_label);
    dashboardContactsContainer.setOrientation(LinearLayout.HORIZONTAL);
    // The subtitle cases are checked in order: any content access, then outstanding balance, then
    // a future session, then expired. Users in the early assignment current session match none of
    // them and keep whatever the subtitle already shows.
    if (hasActiveSession || canFlashcards || canAssignments || userInfo.canAccessVideos()) {
      Date startDate = userInfo.getPerformanceStartDate();
      Date endDate = userInfo.getPerformanceEndDate();
      final boolean hasDates = startDate != null && endDate != null;
      // The date range is shown only when the user can see performance and both dates exist. A
      // user with only video access gets no dates, for example.
      if (canAccessPerformance && hasDates) {
        subtitle.setText(String.format("%s - %s",
            DateFormatHelper.formatHumanShortDate(startDate),
            DateFormatHelper.formatHumanShortDate(endDate)));
        datesLabel.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
      } else {
        datesLabel.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
      }
    } else if (userInfo.hasOutstandingBalance()) {
      subtitle.setText(
          getString(
              R.string.dashboard_subtitle_outstanding_balance,
              StringFormatHelper.formatPrice(userInfo.getBalance())));
      subtitle.setVisibility(View.VISIBLE);
    } else if (userInfo.hasFutureSession()) {
      final UserSessionInfo recentFutureSession = userInfo.getMostRecentFutureSession();
      subtitle.setText(
          getString(
              R.string.dashboard_subtitle_future_access,
              DateFormatHelper.formatHumanShortDate(recentFutureSession.getStartDate()),
              DateFormatHelper.formatHumanShortDate(recentFutureSession.getEndDate())));
      subtitle.setVisibility(View.VISIBLE);
      // Users whose access starts later see the contacts stacked vertically and a different
      // support line.
      dashboardContactsContainer.setOrientation(LinearLayout.VERTICAL);
      dashboardQuestionsLabel.setText(R.string.dashboard_support_early);
    } else if (!userInfo.isEarlyAssignmentStudentCurrentSession()) {
      subtitle.setText(R.string.dashboard_subtitle_expired);
      subtitle.setVisibility(View.VISIBLE);
    }

    title.setText(getString(R.string.hello_template, userInfo.getFirstName()));

    // Panels are filled at once from the zipped performance, which may be the empty placeholder. A
    // second subscription then delivers the real data to updatePerformance, which animates any
    // values that changed.
    if (canAccessPerformance) {
      average.setText(performance.getFormattedAverage());
      total.setText(getQuantityString(performance.getTotalQuestions()));
      ObjectAnimator.ofInt(
              progressTotal,
              "progress",
              progressTotal.getProgress(),
              performance.average == null ? 0 : performance.average.intValue())
          .start();
      dailyTotal.setText(getQuantityString(performance.getDailyTotalQuestions()));
      dailyAverage.setText(performance.getFormattedDailyAverage());
      ObjectAnimator.ofInt(
              dailyProgress,
              "progress",
              dailyProgress.getProgress(),
              performance.dailyAverage == null ? 0 : performance.dailyAverage.intValue())
          .start();
      performanceLayout.setVisibility(View.VISIBLE);
      // This subscription is added to the composite subscription on every refresh that shows
      // performance, alongside the refresh's own subscription.
      compositeSubscriptionCreated.add(UserHelper.getInstance()
          .getPerformanceSafeObservable(null, null)
          .asObservable()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::updatePerformance, FLog::logException));
    } else {
      performanceLayout.setVisibility(View.GONE);
    }

    // Practice questions and exams depend only on an active session, not on the other access
    // flags.
    if (hasActiveSession) {
      practiceQuestionButton.setVisibility(View.VISIBLE);
      practiceExamButton.setVisibility(View.VISIBLE);
    } else {
      practiceQuestionButton.setVisibility(View.GONE);
      practiceExamButton.setVisibility(View.GONE);
    }

    performanceButton.setVisibility(
        canAccessPerformance ? View.VISIBLE : View.GONE);
    videoButton.setVisibility(userInfo.canAccessVideos() ? View.VISIBLE : View.GONE);
    flashcardsButton.setVisibility(canFlashcards ? View.VISIBLE : View.GONE);
    assignmentsButton.setVisibility(canAssignments ? View.VISIBLE : View.GONE);
  }

  /**
   * Only fields whose text changed are faded out, set and faded in again, so a repeated result
   * with the same values causes no animation. Each progress bar moves only when its matching
   * average text changes.
   */
  private void updatePerformance(QuestionPerformanceDto dto) {
    if (!average.getText().equals(dto.getFormattedAverage())) {
      AnimationHelper.makeViewDisappear(average, () -> {
        average.setText(dto.getFormattedAverage());
        AnimationHelper.makeViewAppear(average, null);
      });
      // Started at the same time as the fade, not after it. A null average animates the bar to 0.
      ObjectAnimator.ofInt(progressTotal, "progress", progressTotal.getProgress(),
          dto.average == null ? 0 : dto.average.intValue()).start();
    }

    // The text is built once, so the comparison and the delayed setText in the fade callback use
    // the same string.
    final String totalText = getQuantityString(dto.getTotalQuestions());
    if (!total.getText().equals(totalText)) {
      AnimationHelper.makeViewDisappear(total, () -> {
        total.setText(totalText);
        AnimationHelper.makeViewAppear(total, null);
      });
    }

    if (!dailyAverage.getText().equals(dto.getFormattedDailyAverage())) {
      AnimationHelper.makeViewDisappear(dailyAverage, () -> {
        dailyAverage.setText(dto.getFormattedDailyAverage());
        AnimationHelper.makeViewAppear(dailyAverage, null);
      });

      ObjectAnimator.ofInt(dailyProgress, "progress", dailyProgress.getProgress(),
          dto.dailyAverage == null ? 0 : dto.dailyAverage.intValue()).start();
    }

    final String dailyTotalText = getQuantityString(dto.getDailyTotalQuestions());
    if (!dailyTotal.getText().equals(dailyTotalText)) {
      AnimationHelper.makeViewDisappear(dailyTotal, () -> {
        dailyTotal.setText(dailyTotalText);
        AnimationHelper.makeViewAppear(dailyTotal, null);
      });
    }

    // Accessibility descriptions are rebuilt on every update, whether or not any value changed.
    frameToday.setContentDescription(getString(R.string.today) + "Progress Bar\n" + dto.getFormattedDailyAverage() + "\n" + getQuantityString(dto.getDailyTotalQuestions()) + "Attempted");

    frameOverall.setContentDescription(getString(R.string.total) + "Progress Bar\n" + dto.getFormattedAverage() + "\n" + getQuantityString(dto.getTotalQuestions()) + "Attempted");
  }

  /**
   * Picks the plural form of the questions resource for the count and also passes the count as its
   * format argument, so 1 and 5 can use different wording.
   */
  private String getQuantityString(int questionCount) {
    return getResources().getQuantityString(R.plurals.questions, questionCount, questionCount);
  }

  /**
   * Wired to the contact-us label in onViewCreated.
   */
  void onContactUsClicked() {
    IntentHelper.sendSupportEmail(getActivity());
  }

}
