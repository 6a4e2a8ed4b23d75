/*
 * Shows the result screen for one answered question: the verdict, the explanations, the question
 * text, a colour and response share for each choice, and toolbar actions to go on or stop. On
 * first creation it asks the host BaseQuestionActivity to save the given choice, and once an
 * answer id comes back it loads that Answer; after recreation it reuses the id kept in the saved
 * state. showAnswer then starts three AnswerHelper requests. Their results reach the list either
 * through two AsyncSubjects handed to floating-menu cells, or by rebuilding the list from the
 * answerStatistic field. generateItems rebuilds the whole list from the fragment's fields, so
 * every toggle changes a field and regenerates all items.
 */
package com.ixrario.app.questions.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseQuestionActivity;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.base.models.QuestionFilter;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.QuestionReportHelper;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.helpers.TimeFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.AnswerVariant;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.dto.AnswerStatisticDto;
import com.ixrario.app.questions.dto.PerformanceForQuestion;
import com.ixrario.app.questions.dto.TimingForQuestion;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.AsyncSubject;

public class AnswerFragment extends BaseFragment {

    private RecyclerView questionView;
    private UiStateController uiStateController;

    /**
     * Id of the saved answer, empty until processAnswerChoice returns it; it is kept across
     * recreation so that a restored fragment shows the stored answer instead of saving the choice
     * again.
     */
    String answerId;
    Question question;
    /**
     * Response statistics per choice, null until getAnswersStatistic delivers them;
     * getAnswerStatistic treats null or empty as no data.
     */
    AnswerStatisticDto[] answerStatistic;
    Answer answer;
    /**
     * An AsyncSubject holds the single map its request produces and replays it to subscribers that
     * come later, so menu cells built before the data arrives still receive it; each subject is
     * completed exactly once, with a fallback map on failure.
     */
    AsyncSubject<Map<CharSequence, String>> performanceObservable;
    AsyncSubject<Map<CharSequence, String>> timingObservable;
    AdaptiBaseAdapter questionsAdapter;
    /**
     * Set only by the responses switch; while false, getAnswerStatistic returns null for every
     * choice.
     */
    boolean isStatVisible;
    /**
     * Computed once in onViewCreated from the question and the given choice; it picks the
     * conclusion text and its green or red colour.
     */
    boolean isCorrect;
    QuestionFilter questionsFilter;

    /**
     * Packs everything onViewCreated reads back into the arguments; questionId and answerTime are
     * unboxed into putLong, so passing null for either throws.
     */
    public static Fragment getInstance(Long questionId, String answerChoiceLabel, String questionFilterJson, Long answerTime) {

        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.questions_f_answered);
        args.putLong("questionId", questionId);
        args.putString("questionFilter", questionFilterJson);
        args.putString("answerChoice", answerChoiceLabel);
        args.putLong("answerTime", answerTime);

        Fragment fragment = new AnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "AnswerFragment";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        questionView = view.findViewById(R.id.question);
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(questionView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        getActivity().setTitle(R.string.questions);
        setupToolbar();

        // Both subjects must exist before showAnswer feeds them and before generateItems hands
        // them to cells; the timing one also gets a logging subscriber right away.
        timingObservable = AsyncSubject.create();
        performanceObservable = AsyncSubject.create();

        questionView.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionView.setHasFixedSize(true);

        timingObservable.subscribe(
                timeLinesMap -> FLog.d("AnswerFragment", timeLinesMap.toString()),
                throwable -> FLog.d("AnswerFragment", throwable.toString())
        );

        // A restored answer id sends the flow below straight to showAnswer, skipping
        // processAnswerChoice.
        if (savedInstanceState != null) {
            answerId = savedInstanceState.getString("answerId");
        }

        uiStateController.setUiStateLoading();

        Bundle args = getArguments();
        if (args != null) {
            String questionFilterJson = args.getString("questionFilter");
            questionsFilter = JsonUtils.getGson().fromJson(questionFilterJson, QuestionFilter.class);

            Long questionId = args.getLong("questionId");
            String givenAnswerChoice = args.getString("answerChoice");
            Long answerTime = args.getLong("answerTime");
            // The question is looked up by local id, and correctness is decided from the choice in
            // the arguments, not from the saved Answer.
            question = QuestionHelper.getInstance().getDataByLocalId(questionId);
            isCorrect = Question.isAnswerCorrect(question, givenAnswerChoice);

            // The toolbar stays hidden while the choice is being saved; showAnswer or the error
            // path shows it again.
            if (toolbar != null)
                toolbar.setVisibility(View.GONE);

            if (TextUtils.isEmpty(answerId)) {
                ((BaseQuestionActivity) getActivity()).processAnswerChoice(questionId, givenAnswerChoice, answerTime)
                        .subscribe(answerId -> {
                            this.answerId = answerId;
                            showAnswer(answerId);
                        }, throwable -> {
                            if (toolbar != null)
                                toolbar.setVisibility(View.VISIBLE);

                            // By the time the save fails the fragment may be detached and
                            // getActivity may return null, so the error is only reported when a
                            // host is still present.
                            BaseQuestionActivity parentActivity = (BaseQuestionActivity) getActivity();
                            if (parentActivity != null) {
                                parentActivity.onSaveAnswerError(throwable);
                            }

                        });
            } else {
                showAnswer(answerId);
            }

        } else {
            uiStateController.setUiStateContent();
        }
    }

    /**
     * Shows the toolbar, loads the saved Answer and starts the three statistics requests. It
     * builds the list only when the view still exists, then counts the answer on the host activity
     * and switches to the content state.
     */
    private void showAnswer(String answerId) {

        if (toolbar != null)
            toolbar.setVisibility(View.VISIBLE);

        // Once all questions are done, the toolbar's pass button is replaced by the submit button.
        if (getParentActivity() != null && getParentActivity().isQuestionsEnded()) {
            showSubmitButton();
        }

        answer = AnswerHelper.getInstance().getDataById(answerId);

        // The user's own time is formatted once, so both the success and the failure path report
        // it.
        String formattedTime = TimeFormatHelper.formatTimerMs(answer.getAnswerTime());
        AnswerHelper
                .getInstance()
                .getTimingForQuestion(question.getQuestionNumber())
                .subscribe(
                        timingForQuestion -> {
                            timingForQuestion.myTime = formattedTime;
                            timingObservable.onNext(timingForQuestion.getTimingMap());
                            timingObservable.onCompleted();
                        },
                        throwable -> {
                            // If timing data fails to load, an empty TimingForQuestion carrying
                            // only the user's time still completes the subject, so the timing menu
                            // is never left waiting.
                            TimingForQuestion dto = new TimingForQuestion();
                            dto.myTime = formattedTime;
                            timingObservable.onNext(dto.getTimingMap());
                            timingObservable.onCompleted();
                        });

        AnswerHelper
                .getInstance()
                .getQuestionPerformance(question.getQuestionNumber())
                .subscribe(
                        performanceForQuestion -> {
                            performanceObservable.onNext(performanceForQuestion.getAccuracyMap());
                            performanceObservable.onCompleted();
                        },
                        throwable -> {
                            // A default PerformanceForQuestion is sent on failure, so the
                            // performance menu always gets a map.
                            performanceObservable.onNext(new PerformanceForQuestion().getAccuracyMap());
                            performanceObservable.onCompleted();
                        });

        AnswerHelper
                .getInstance()
                .getAnswersStatistic(question.getQuestionNumber())
                .subscribe(
                        answers -> {
                            // The field is set before the adapter check, so a result that arrives
                            // before the adapter below is built is still picked up by the first
                            // generateItems call.
                            answerStatistic = answers;

                            // No host means the fragment is detached, and no adapter means the list
                            // is not built yet; skip rebuilding the list in either case.
                            if (getHost() == null || questionsAdapter == null)
                                return;

                            questionsAdapter.setItems(generateItems());

                        }, FLog::logException);

        // getView can be null if the view was torn down before the answer id came back; in that
        // case no list is built.
        if (getView() != null) {

            questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
            questionsAdapter.setItems(generateItems());

            questionView.setAdapter(questionsAdapter);
            BaseQuestionActivity parentActivity = getParentActivity();
            if(parentActivity  == null) return;
            parentActivity.incrementCounter();

            uiStateController.setUiStateContent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The answer id is saved so that recreation skips the save step in onViewCreated.
        outState.putString("answerId", answerId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Swaps the pass button for the submit button; the submit button also leads to onPassClicked,
     * and the host decides what a pass means once questions are over.
     */
    private void showSubmitButton() {
        if (toolbar != null) {
            View submitButton = toolbar.findViewById(R.id.submit);
            submitButton.setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.passQuestion).setVisibility(View.GONE);
            toolbar.findViewById(R.id.submit).setOnClickListener(v -> onPassClicked());
        }
    }

    /**
     * Replaces whatever the host's toolbarArea holds with this screen's buttons, anchored
     * top-right, and stores the app toolbar in the inherited toolbar field that onViewCreated and
     * showAnswer use; so it must run before those reads.
     */
    private void setupToolbar() {
        LinearLayout toolbarAreaContainer = getActivity().findViewById(R.id.toolbarArea);
        toolbarAreaContainer.removeAllViews();
        @SuppressLint("InflateParams") View commonToolbarView = getLayoutInflater().inflate(R.layout.answer_fragment_toolbar_buttons, null);
        toolbarAreaContainer.setLayoutParams(new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT

        ));
        toolbarAreaContainer.addView(commonToolbarView);

        toolbar = getActivity().findViewById(R.id.app_toolbar);
        TextView passQuestionButton = toolbar.findViewById(R.id.passQuestion);
        passQuestionButton.setText(R.string.question_next);
        // The accessibility suffix is appended to the visible label, so screen readers announce
        // the text as a button.
        passQuestionButton.setContentDescription(passQuestionButton.getText() + getString(R.string.accessibility_button));

        TextView stop = toolbar.findViewById(R.id.stop);
        stop.setContentDescription(stop.getText() + getString(R.string.accessibility_button));

        if (getParentActivity().isHidePassButton()) {
            passQuestionButton.setVisibility(View.VISIBLE);
        }
        toolbar.findViewById(R.id.passQuestion).setOnClickListener(v -> onPassClicked());
        toolbar.findViewById(R.id.stop).setOnClickListener(view -> onStopClicked());
    }

    /**
     * Builds the full cell list from current state (question, answer, isCorrect, isStatVisible,
     * answerStatistic); it is called on the first show, when statistics arrive and on every switch
     * change, so each cell must be derivable from those fields alone.
     */
    private List<TableCell> generateItems() {
        List<TableCell> cells = new ArrayList<>();

        cells.add(new TableCell(CellType.TITLE_SCALED, getString(R.string.question_label_template, question.getQuestionNumber())));
        String subjectTitle = question.getSubject().getSubject();
        String topicTitle = question.getTopic().getTitle();
        // For subject "Math" and topic "Algebra" the label is "Math / Algebra", with "
        // (Simulated)" appended for simulated questions.
        String label = question.getIsSimulated() ? String.format("%s / %s (Simulated)", subjectTitle, topicTitle) : String.format("%s / %s", subjectTitle, topicTitle);
        cells.add(new TableCell(CellType.INFO_SCALED, label));
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        cells.add(new TableCell(CellType.INFO_WITH_COLOR_SCALED, getConclusionString(), isCorrect ? R.color.text_green : R.color.text_red));
        // The menus get the subjects as observables, so they show data whenever the requests
        // finish, including after the list is built.
        cells.add(TableCell.getFloatingMenu(getString(R.string.peformance), R.drawable.ic_student_performance, null, performanceObservable.asObservable()));
        cells.add(TableCell.getFloatingMenu(getString(R.string.timing), R.drawable.ic_time, null, timingObservable.asObservable()));
        // The flag cell gets three callbacks: a toggle, a report action and a state reader. The
        // toggle maps null to true, true to false and false to true, then stores the new flag
        // locally.
        cells.add(new TableCell(CellType.FLAG, () -> {
                    answer.setFlagged(answer.getFlagged() == null || ! answer.getFlagged());
                    AnswerHelper.getInstance().updateAnswerFlagLocal(answer, answer.getFlagged());
                },
                () -> DialogHelper.showQuestionReportDialog(getContext(), question.getQuestionNumber(),
                        () -> {
                            List<String> listOfAnswers = Arrays.asList(question.getAnswerA(), question.getAnswerB(), question.getAnswerC(), question.getAnswerD());
                            try {
                                Intent emailIntent = QuestionReportHelper.reportQuestion(question.getQuestionNumber(), question.getQuestion1(), question.getExplanatoryAnswer(), listOfAnswers);
                                startActivity(emailIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getContext(), "Email Error", Toast.LENGTH_SHORT).show();
                            }
                        }, () -> { }
                ),
                () -> answer.getFlagged() != null && answer.getFlagged())
        );
        // With an extended explanation, the first text is labelled brief and is expanded by
        // default, and the extended text is added collapsed below it.
        boolean extendedNotExists = TextUtils.isEmpty(question.getExtendedExplanation());
        cells.add(TableCell.getCollapsibleText(getString(extendedNotExists ? R.string.common_label_explanation : R.string.common_label_explanation_brief), Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getExplanatoryAnswer())), true));
        if (!extendedNotExists) {
            cells.add(TableCell.getCollapsibleText(getString(R.string.common_label_explanation_extended), Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getExtendedExplanation())), false));
        }
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        cells.add(TableCell.getCollapsibleText(getString(R.string.common_label_question), Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getQuestion1())), false));
        // The diagram cell is added only for these two question numbers.
        if (question.getQuestionNumber() == 232 || question.getQuestionNumber() == 231) {
            cells.add(new TableCell(CellType.DIAGRAM));
        }
        cells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        // Flipping the switch changes isStatVisible and rebuilds the whole list, which fills in or
        // clears the percentages in the answer rows below.
        cells.add(TableCell.getSwitchCell(getResources().getString(R.string.show_answer_responses), null, (compoundButton, isChecked) -> {
            isStatVisible = isChecked;
            questionsAdapter.setItems(generateItems());
        }, () -> isStatVisible, R.drawable.ic_student_responses));

        // Each answer row carries its text, its letter, its response share (or null while hidden)
        // and a colour from getColorForAnswer.
        cells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerA()), AnswerVariant.A.label, getAnswerStatistic(AnswerVariant.A), getColorForAnswer(AnswerVariant.A.variant, question)));
        cells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerB()), AnswerVariant.B.label, getAnswerStatistic(AnswerVariant.B), getColorForAnswer(AnswerVariant.B.variant, question)));
        cells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerC()), AnswerVariant.C.label, getAnswerStatistic(AnswerVariant.C), getColorForAnswer(AnswerVariant.C.variant, question)));
        cells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerD()), AnswerVariant.D.label, getAnswerStatistic(AnswerVariant.D), getColorForAnswer(AnswerVariant.D.variant, question)));

        Map<CharSequence, String> history = getHistoryMap();
        // The history menu is added only when the question has at least one stored answer.
        if (history.size() > 0) {
            cells.add(TableCell.getFloatingMenu(getString(R.string.history), R.drawable.ic_history, history, null));
        }
        // The primary button reads submit once the questions have ended and next otherwise; the
        // last supplier gives the cell the label of this answer.
        cells.add(new TableCell(CellType.TWO_BUTTONS, true, getResources().getString(getParentActivity().isQuestionsEnded() ? R.string.exam_submit : R.string.next_question),
                getResources().getString(R.string.question_stop), this::onPassClicked, this::onStopClicked, R.color.button_accent, R.color.button_grey,
                ((BaseQuestionActivity) getActivity()).getAnswerObservable(), () -> answer.getAnswer1()));

        return cells;
    }

    private String getAnswerStatisticString(AnswerStatisticDto stat) {
        // For percentOfTotal 42.857 this gives "42.9%"; a null entry gives the n/a string.
        return stat != null ? String.format("%3.1f%%", stat.percentOfTotal) : getString(R.string.n_a);
    }

    /**
     * The correct choice is green, and a wrong choice the user picked is red; everything else
     * stays black. With B correct and C chosen, B is green, C red, and A and D black.
     */
    private Integer getColorForAnswer(String answerLabel, Question question) {
        Integer answerColor = R.color.text_black;
        if (Question.isAnswerCorrect(question, answerLabel)) {
            answerColor = R.color.text_green;
        } else if (answer.getAnswer1().equals(answerLabel)) {
            answerColor = R.color.text_red;
        }
        return answerColor;
    }

    private Map<CharSequence, String> getHistoryMap() {
        Map<CharSequence, String> map = new HashMap<>();
        // The map is keyed by answer label, so several past answers with the same label leave one
        // entry, holding the date of whichever was iterated last.
        for (Answer answer : question.getAnswers()) {
            String formattedDate = DateFormatHelper.formatHumanShortDate(answer.getAnswerDate());
            map.put(answer.getAnswer1(), formattedDate);
        }

        return map;
    }

    private String getConclusionString() {
        // A correct verdict names only the chosen label; a wrong one names the chosen label and
        // the correct answer.
        return isCorrect ? getResources().getString(R.string.correct_answer_label, answer.getAnswer1()) : getResources().getString(R.string.incorrect_answer_label, answer.getAnswer1(), question.getCorrectAnswer());
    }

    private void onPassClicked() {
        // Flagged answers are written through updateAnswer before leaving the screen; unflagged
        // ones are not rewritten here.
        if (Boolean.TRUE.equals(answer.getFlagged())) {
            AnswerHelper.getInstance().updateAnswer(answer);
        }
        BaseQuestionActivity parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }
        parentActivity.onNextClicked();
    }

    private void onStopClicked() {
        if (Boolean.TRUE.equals(answer.getFlagged())) {
            AnswerHelper.getInstance().updateAnswer(answer);
        }
        BaseQuestionActivity parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }
        parentActivity.onStopClicked();
    }

    /**
     * Returns null when the fragment is detached or hosted by another kind of activity, which lets
     * callers skip activity calls instead of failing a cast.
     */
    private BaseQuestionActivity getParentActivity() {
        BaseQuestionActivity parentActivity = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseQuestionActivity) {
            parentActivity = (BaseQuestionActivity) activity;
        }
        return parentActivity;
    }

    private String getAnswerStatistic(AnswerVariant variant) {

        // Null means the statistics are hidden or there is no context for resource strings; n/a
        // means they are visible but no data matches.
        if (getContext() == null || !isStatVisible) {
            return null;
        }

        if (answerStatistic == null || answerStatistic.length == 0)
            return getString(R.string.n_a);

        for (AnswerStatisticDto dto : answerStatistic) {
            // Entries are matched by comparing answerTypeName with the variant string; if nothing
            // matches, the loop falls through to n/a.
            if (dto.answerTypeName.equals(variant.variant)) {
                return getAnswerStatisticString(dto);
            }
        }

        return getString(R.string.n_a);
    }
}
