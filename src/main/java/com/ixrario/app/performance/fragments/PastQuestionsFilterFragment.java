/*
 * Builds a filter screen for past questions: it loads topics, answers, subjects and the current
 * user, then lets the user narrow questions by topic, flag, answer outcome, date range, keyword
 * and question number. Every change writes into one shared PastQuestionsFilter and recomputes a
 * live count through QuestionHelper. The filter is null until data loads or a saved one is
 * restored, so the listeners that use it are attached only in showPastQuestionView. Continue
 * re-queries with the final filter and opens the results only when the count is between 1 and 299.
 */
package com.ixrario.app.performance.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.models.PastQuestions;
import com.ixrario.app.performance.models.PastQuestionsFilter;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;
import com.android.volley.NoConnectionError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PastQuestionsFilterFragment extends BaseFragment {

	/**
	 * Collects the topics of every shown subject; the select-all switch is on exactly when the
	 * filter's topics contain all of these.
	 */
	List<Topic> topicsList;
	TextView startDate;
	TextView endDate;
	private TextView selectAllLabel;
	private SwitchCompat selectAllSwitch;
	UiStateController uiStateController;
	/**
	 * Null until restored from saved state or built from the user's performance dates once loading
	 * succeeds.
	 */
	PastQuestionsFilter pastQuestionsFilter;
	private AppCompatButton continueButton;
    private ScrollView scrollview;
    private RadioGroup flagGroup;
    private CheckBox answeredCorrectlyFlag;
    private CheckBox answeredIncorrectlyFlag;
    private RadioGroup datesGroup;
    private RadioButton specificDates;
	private ViewStub dateFieldsStub;
	private RadioButton thisSession;
	private RadioButton allQuestions;
	private TextView selectionUncompleted;
	private TextView topicUnselected;
	private TextView errorLabel;
	private ViewGroup topicContainer;
	private EditText searchKeywordText;
	private EditText searchQuestionNumberText;
	private TextView totalQuestionsSelected;
	private FrameLayout frameQuestionSelected;
	private TextView titleQuestionSelected;
	/**
	 * Last query result, rebuilt on each count and again on Continue, and handed to the results
	 * screen.
	 */
	private PastQuestions pastQuestions;
	private View selectAllRow;


	/**
	 * The layout resource travels in the fragment arguments under the "layoutIdArg" key.
	 */
	public static Fragment getInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.performance_f_question);
        Fragment fragment = new PastQuestionsFilterFragment();
        fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollview = view.findViewById(R.id.topicsList);
		topicContainer = view.findViewById(R.id.topicContainer);
		selectAllRow = view.findViewById(R.id.selectAllRow);
        selectAllLabel = view.findViewById(R.id.common_li_label);
        selectAllSwitch = view.findViewById(R.id.selectAllSwitch);
        flagGroup = view.findViewById(R.id.flagGroup);
        datesGroup = view.findViewById(R.id.datesGroup);
        specificDates = view.findViewById(R.id.specificDates);
        thisSession = view.findViewById(R.id.this_session);
        allQuestions = view.findViewById(R.id.allQuestions);
        dateFieldsStub = view.findViewById(R.id.dateFields);
        answeredCorrectlyFlag = view.findViewById(R.id.answeredCorrectly);
        continueButton = view.findViewById(R.id.continueButton);
        answeredIncorrectlyFlag = view.findViewById(R.id.answeredIncorrectly);
        selectionUncompleted = view.findViewById(R.id.selectionUncompletedError);
        topicUnselected = view.findViewById(R.id.topicUnselectedError);
        errorLabel = view.findViewById(R.id.error_label);
        searchKeywordText = view.findViewById(R.id.searchKeywordText);
        searchQuestionNumberText = view.findViewById(R.id.searchQuestionNumberText);
        frameQuestionSelected = view.findViewById(R.id.frameQuestionsSelected);
        titleQuestionSelected = view.findViewById(R.id.titleQuestionSelected);
        totalQuestionsSelected = view.findViewById(R.id.totalQuestionsSelected);
        Button retry = view.findViewById(R.id.try_again_button);
        retry.setOnClickListener(v -> reloadData());

		uiStateController = new UiStateController.Builder()
				.withLoadingUi(view.findViewById(R.id.loading_ui))
				.withContentUi(scrollview)
				.withErrorUi(view.findViewById(R.id.error_ui))
				.withAppearAnimation(R.anim.new_fade_in)
				.withDisappearAnimation(R.anim.new_fade_out)
				.build();

		topicsList = new ArrayList<>();
		pastQuestionsFilter = restoreFromBundle(savedInstanceState);
        // These defaults are set before any change listener is attached, so they don't touch the
        // still-null filter; initFilter later copies the two checkbox states into a new filter.
        answeredCorrectlyFlag.setChecked(true);
        answeredIncorrectlyFlag.setChecked(true);
        thisSession.setChecked(true);
        allQuestions.setChecked(true);
        // With no filter yet, this leaves the button disabled and showing the
        // select-at-least-one-subtopic text.
        checkEnableContinueButton();
		reloadData();
    }

    @Override
    protected String getLogTag() {
        return "PastQuestionsFilterFragment";
    }

	/**
	 * Shows the loading state, waits for the topic and answer helpers to initialise (their results
	 * are discarded), then fetches the subjects and the current user together as a Pair and
	 * handles the result on the main thread.
	 */
	private void reloadData(){
		uiStateController.setUiStateLoading();
        getActivity().setTitle(R.string.past_questions);
		Observable
				.zip(LegalTopicHelper.getInstance().initIfEmptyObservable(),
					AnswerHelper.getInstance().initIfEmptyObservable(), (t1, t2)-> new Object())
				.flatMap(ob-> Observable.zip(LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable(),
										UserHelper.getInstance().getCurrentUserRx(true).toObservable(), Pair::new))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// The request can finish after the fragment's view is destroyed, so every UI
					// update is skipped in that case.
					if(getView() == null){
						return; // the view is gone, nothing to update
					}
					// An empty subject list is treated like being offline: the error UI with its
					// retry button is shown.
					if (result.first.isEmpty()) {
						uiStateController.setUiStateError();
						errorLabel.setText(R.string.no_data_no_internet_message);
						return;
					}
					// A filter restored from saved state keeps its own dates; only a new one takes
					// the current-session range when that radio is checked.
					if (pastQuestionsFilter == null) {
						pastQuestionsFilter = initFilter(result.second);
						setCurrentSessionDate(thisSession.isChecked());
					}
					showPastQuestionView(result.first, result.second);
				}, e -> {
					if (getView() == null) {
						return; // the view is gone, nothing to update
					}
					// Only a missing connection is retryable here; any other failure is logged and
					// the user is sent to the main menu.
					if (e instanceof NoConnectionError) {
						uiStateController.setUiStateError();
						errorLabel.setText(R.string.no_data_no_internet_message);
					} else {
						FLog.logException(e);
						IntentHelper.showMainMenu(getActivity());
					}
				});


	}

	/**
	 * Wires every filter control to the shared filter, adds one card per subject to the container,
	 * then switches from loading to content.
	 */
	private void showPastQuestionView(List<Subject> subjects, UserInfo userInfo) {

		// The row announces the label plus ON/OFF, and tapping anywhere on it toggles the switch.
		selectAllRow.setContentDescription(selectAllLabel.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" : "OFF"));
		selectAllRow.setOnClickListener(view -> {
			selectAllSwitch.setChecked(!selectAllSwitch.isChecked());
			selectAllRow.setContentDescription(selectAllLabel.getText() + "\n" + (selectAllSwitch.isChecked() ? "ON" :
					"OFF"));
			selectAllRow.announceForAccessibility(selectAllSwitch.isChecked() ? "ON" : "OFF");
		});
		selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(pastQuestionsFilter, topicsList));
        // On each topic change the select-all listener is detached while the switch is synced, so
        // the programmatic setChecked does not run that listener, then it is reattached.
        pastQuestionsFilter.getTopicChangedObservable().subscribe(topic -> {
            selectAllSwitch.setOnCheckedChangeListener(null);
            selectAllSwitch.setChecked(pastQuestionsFilter.topics.containsAll(topicsList));
            selectAllSwitch.setOnCheckedChangeListener(getOnSwitchAllChangeListener(pastQuestionsFilter, topicsList));
			calculateTotalQuestionSelectedNumber();
            checkEnableContinueButton();
        });

		searchKeywordText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				pastQuestionsFilter.setSearchKeyword(editable.toString());
				calculateTotalQuestionSelectedNumber();
			}
		});

		searchQuestionNumberText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Accepts only whole numbers of at least 1; for example "abc" fails the digit
				// check, "4x" fails parsing, "0" fails the range check and "17" is stored. On any
				// error the filter keeps its previous number; empty text stores 0.
				String searchNumber = editable.toString();
				int searchNumberValue;
				if(!TextUtils.isEmpty(searchNumber)) {
					if(!searchNumber.matches(".*\\d+.*")) {
						searchQuestionNumberText.setError(getString(R.string.error_enter_correct_question_number));
						return;
					}
					try {
						searchNumberValue = Integer.parseInt(searchNumber);
					} catch (NumberFormatException e) {
						searchQuestionNumberText.setError(getString(R.string.error_enter_correct_question_number));
						return;
					}
					if (searchNumberValue < 1) {
						searchQuestionNumberText.setError(getString(R.string.error_enter_correct_question_number));
						return;
					}
				}else{
					searchNumberValue = 0;
				}
				pastQuestionsFilter.setSearchQuestionNumber(searchNumberValue);
				calculateTotalQuestionSelectedNumber();
			}
		});

		// Topic order depends on whether the user's current session is a baby-bar session.
		boolean isBabyBarSession = userInfo.isBabyCurrentSession();
		for (Subject subject : subjects) {
			List<Topic> topics = subject.getSortedTopics(isBabyBarSession);
			View titleViewSubject = inflateCardForSubject(subject, topics, pastQuestionsFilter);
			topicContainer.addView(titleViewSubject);
			topicsList.addAll(topics);
		}
		flagGroup.setOnCheckedChangeListener((group, checkedId) -> {
			pastQuestionsFilter.flaggedOnly = checkedId == R.id.flaggedOnly;
			calculateTotalQuestionSelectedNumber();
		});

		answeredCorrectlyFlag.setOnCheckedChangeListener((compoundButton, checked) -> {
			pastQuestionsFilter.answeredCorrectly = checked;
			calculateTotalQuestionSelectedNumber();
		});

        answeredIncorrectlyFlag.setOnCheckedChangeListener((compoundButton, checked) -> {
			pastQuestionsFilter.answeredIncorrectly = checked;
			calculateTotalQuestionSelectedNumber();
		});

		datesGroup.setOnCheckedChangeListener((group, checkedId) -> {
			pastQuestionsFilter.setDateFlag(checkedId);
			calculateTotalQuestionSelectedNumber();
		});

		// Checking "this session" sets its dates directly; unchecking does nothing here, since
		// datesGroup's listener records the newly chosen flag.
		thisSession.setOnCheckedChangeListener((compoundButton, checked) -> setCurrentSessionDate(checked));

		specificDates.setOnCheckedChangeListener((compoundButton, checked) -> showSpecificDatePicker(checked));
		// After a restore the specific-dates radio may already be checked, and its listener would
		// not fire for that, so the date fields are shown by hand.
		if (specificDates.isChecked()) {
			showSpecificDatePicker(true);
		}

		continueButton.setOnClickListener(view -> onContinueClicked());

		// Sets the switch's starting state after every topic is in topicsList, so a restored full
		// selection shows as on.
		selectAllSwitch.setChecked(pastQuestionsFilter.topics.containsAll(topicsList));

		uiStateController.setUiStateContent();
	}

    private void checkEnableContinueButton(){
		// The button depends only on topic selection; dates and question settings are checked
		// later, in validateSelection.
		if(pastQuestionsFilter != null && pastQuestionsFilter.topicSelectionCompleted()) {
			continueButton.setEnabled(true);
			continueButton.setText(R.string.view_past_questions);
		}else{
			continueButton.setEnabled(false);
			continueButton.setText(R.string.select_at_least_one_subtopic);
		}

	}

	/**
	 * Shows 0 while the dates or question options are incomplete, or while a keyword or number is
	 * typed with no topic selected; otherwise it queries QuestionHelper and shows the report
	 * count.
	 */
	private void calculateTotalQuestionSelectedNumber() {
		if(!pastQuestionsFilter.datesSelectionCompleted() || !pastQuestionsFilter.questionSelectionCompleted()){
			totalQuestionsSelected.setText("0");
			return;
		}

		if(!TextUtils.isEmpty(searchQuestionNumberText.getText().toString()) && pastQuestionsFilter.topics.size() == 0){
			searchQuestionNumberText.setError(getString(R.string.error_topic_not_selected));
			totalQuestionsSelected.setText("0");
			return;
		}
		searchQuestionNumberText.setError(null);
		if(!TextUtils.isEmpty(searchKeywordText.getText().toString()) && pastQuestionsFilter.topics.size() == 0){
			searchKeywordText.setError(getString(R.string.error_topic_not_selected));
			totalQuestionsSelected.setText("0");
			return;
		}
		searchKeywordText.setError(null);
		// Reads the current widget states into the filter before querying, so the count matches
		// the screen even when this is called from a listener that sets none of these fields.
		pastQuestionsFilter.flaggedOnly = flagGroup.getCheckedRadioButtonId() == R.id.flaggedOnly;
		pastQuestionsFilter.answeredCorrectly = answeredCorrectlyFlag.isChecked();
		pastQuestionsFilter.answeredIncorrectly = answeredIncorrectlyFlag.isChecked();
		pastQuestions = QuestionHelper.getInstance().getPastQuestions(pastQuestionsFilter);
		// A negative count is shown as 0 unless a keyword is set, in which case the raw count is
		// shown.
		totalQuestionsSelected.setText(String.format("%s", ((pastQuestions.getReportCount() > 0) ||
															!TextUtils.isEmpty(pastQuestionsFilter.searchKeyword)) ?
															pastQuestions.getReportCount() : 0));
		frameQuestionSelected.setContentDescription(titleQuestionSelected.getText() + "\n" + totalQuestionsSelected.getText());

	}

	/**
	 * Sets the range from the session's start date to now; with no current session the dates stay
	 * as they were, but the count is still recalculated.
	 */
	private void setCurrentSessionDate(boolean checked) {
		if (checked) {
			UserInfo loggedInUser = UserHelper.getInstance().getCurrentUser();
			UserSessionInfo sessionInfo = loggedInUser.getCurrentSession();
			if(sessionInfo != null) {
				pastQuestionsFilter.setDateFlag(PastQuestionsFilter.DateFlag.THIS_SESSION.id_2);
				pastQuestionsFilter.startDate = sessionInfo.getStartDate();
				pastQuestionsFilter.endDate = new Date();
			}
			calculateTotalQuestionSelectedNumber();
		}
	}

	private PastQuestionsFilter initFilter(UserInfo ui) {
		PastQuestionsFilter pastQuestionsFilter = new PastQuestionsFilter(ui.getPerformanceStartDate(), ui
				.getPerformanceEndDate());
        pastQuestionsFilter.answeredCorrectly = answeredCorrectlyFlag.isChecked();
        pastQuestionsFilter.answeredIncorrectly = answeredIncorrectlyFlag.isChecked();
		return pastQuestionsFilter;
	}

	/**
	 * With no saved state this returns null, so reloadData builds a new filter after loading.
	 */
	private PastQuestionsFilter restoreFromBundle(Bundle args) {
		if (args != null) {
			String json = args.getString("pastQuestionsFilter");
			return JsonUtils.getGson().fromJson(json, PastQuestionsFilter.class);
		}
		return null;
	}

	/**
	 * The first call inflates the stub and sets up both date fields; the visible flag is not
	 * applied on that call, since the newly inflated fields already show. Later calls set the
	 * visibility of the inflated layout through the stub.
	 */
	private void showSpecificDatePicker(boolean visible) {

		if(startDate == null || endDate == null) {
			View inflate = dateFieldsStub.inflate();
			startDate = inflate.findViewById(R.id.startDate);
			endDate = inflate.findViewById(R.id.endDate);
			startDate.setText(DateFormatHelper.formatHumanShortDate(pastQuestionsFilter.startDate));
			startDate.setOnClickListener(v -> {
				// The start picker's latest date is the current end date, keeping the start no
				// later than the end.
				pickDate(pastQuestionsFilter.startDate, null, pastQuestionsFilter.endDate, (view, year, monthOfYear,
																							dayOfMonth) -> {
					Calendar cal = Calendar.getInstance();
					// monthOfYear is 0-based, like Calendar. The start is midnight of the picked
					// day.
					cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					cal.set(Calendar.MILLISECOND, 0);
					pastQuestionsFilter.startDate = cal.getTime();
					startDate.setText(DateFormatHelper.formatHumanShortDate(cal.getTime()));
					calculateTotalQuestionSelectedNumber();
				});
			});
			endDate.setText(DateFormatHelper.formatHumanShortDate(pastQuestionsFilter.endDate));
			endDate.setOnClickListener(v -> {
				// The end picker's earliest date is the current start date.
				pickDate(pastQuestionsFilter.endDate, pastQuestionsFilter.startDate, null, (view, year, monthOfYear,
																							dayOfMonth) -> {
					Calendar cal = Calendar.getInstance();
					// The end is set to the last millisecond of the picked day, so questions
					// answered at any time that day are included.
					cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
					cal.set(Calendar.MILLISECOND, 999);
					pastQuestionsFilter.endDate = cal.getTime();
					endDate.setText(DateFormatHelper.formatHumanShortDate(cal.getTime()));
					calculateTotalQuestionSelectedNumber();
				});
			});
		}else {
			dateFieldsStub.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}


	/**
	 * Opens a date picker on selectedDate, or on today when it is null, with optional bounds in
	 * epoch milliseconds; Calendar's 0-based month matches what DatePickerDialog expects.
	 */
	private void pickDate(Date selectedDate, Date minDate, Date maxDate, final DatePickerDialog.OnDateSetListener
			listener) {
		Calendar cal = Calendar.getInstance();
		if (selectedDate != null) {
			cal.setTime(selectedDate);
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(Utils.getContextForDatePicker(getActivity()), listener, cal.get
				(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		if (minDate != null) {
			datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
		}

		if (maxDate != null) {
			datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
		}

		datePickerDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved as JSON under the key restoreFromBundle reads back.
		outState.putString("pastQuestionsFilter", JsonUtils.getGson().toJson(pastQuestionsFilter));
	}

	private void onContinueClicked() {
		// validateReportSize runs only after the selection passes, and it rebuilds pastQuestions
		// so the list opened reflects the final filter.
		if(validateSelection() && validateReportSize()) {
			IntentHelper.showPastQuestions(getActivity(), pastQuestions);
		}
	}

	private boolean validateSelection() {
		if(!pastQuestionsFilter.datesSelectionCompleted() || !pastQuestionsFilter.questionSelectionCompleted()){
            selectionUncompleted.setVisibility(View.VISIBLE);
            return false;
        }
        selectionUncompleted.setVisibility(View.GONE);
        return true;
	}

	private boolean validateReportSize() {

		pastQuestions = QuestionHelper.getInstance().getPastQuestions(pastQuestionsFilter);
		// The limit is exclusive: 299 questions pass, while 300 or more show the limit message
		// with 300 filled in.
		if(pastQuestions.getReportCount() >= 300){
			topicUnselected.setVisibility(View.VISIBLE);
			topicUnselected.setText(String.format(getString(R.string.validation_limit_expanding_past_question), 300));
			// Posted so the scroll runs after the error label is laid out, bringing the message at
			// the top into view.
			scrollview.post(() -> scrollview.fullScroll(View.FOCUS_UP));
			return false;
		}
		if(pastQuestions.getReportCount() == 0){
			topicUnselected.setVisibility(View.VISIBLE);
			topicUnselected.setText(R.string.validation_empty_past_questions);
			scrollview.post(() -> scrollview.fullScroll(View.FOCUS_UP));
			return false;
		}
		topicUnselected.setVisibility(View.GONE);
		return true;
	}
}
