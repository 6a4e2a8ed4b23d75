/*
 * Shows one practice question as a list of cells in a RecyclerView and sends every user action to
 * the hosting BaseQuestionActivity, which holds the answer state. The host calls setQuestionId
 * after the view exists. That call loads the question by local id, turns its HTML text into
 * display text, rebuilds the toolbar buttons and fills a new adapter from getQuestionsCells.
 * Picking an answer reports it to the host and rebuilds all cells, so the chosen-answer flags and
 * button states follow the host's answer. Toolbar and button clicks reach the matching host
 * methods, and are ignored when the host is not a BaseQuestionActivity.
 */
package com.ixrario.app.questions.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseQuestionActivity;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.base.models.QuestionFilter;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.error.UnexpectedNullUser;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.AnswerVariant;
import com.ixrario.app.common.models.ButtonModel;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends BaseFragment {

    UiStateController uiStateController;
    /**
     * Display text built in setQuestionId; with the four answer fields it lets getQuestionsCells
     * rebuild the cells after each answer without parsing the HTML again.
     */
    private CharSequence questionBody;
    private CharSequence questionAnswerA;
    private CharSequence questionAnswerB;
    private CharSequence questionAnswerC;
    private CharSequence questionAnswerD;
    /**
     * Set by the last setQuestionId call; null when the id lookup finds nothing, and
     * getQuestionsCells then returns no cells.
     */
    private Question question;
    private RecyclerView questionView;
    /**
     * Created again on each setQuestionId call with a non-null id; refreshAdapter and
     * onQuestionAnswered use it, so they rely on that call having run.
     */
    private AdaptiBaseAdapter questionsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing user is only logged; the fragment still goes on to build its view.
        if (UserHelper.getInstance().getCurrentUser() == null) {
            FLog.logException(new UnexpectedNullUser());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.questions_f, container, false);
    }

    @Override
    public void onViewCreated(View container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(container.findViewById(R.id.loading_ui))
                .withContentUi(container.findViewById(R.id.examQuestion))
                .withErrorUi(container.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        // Only the layout manager is set here; the adapter is attached in setQuestionId once a
        // question is known.
        questionView = container.findViewById(R.id.question);
        questionView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    @Override
    protected String getLogTag() {
        return "QuestionFragment";
    }

    /**
     * Does nothing until the view exists, since questionView and the toolbar are reached through
     * it. A null id shows the data-missing alert and leaves the list unchanged. The filter must
     * not be null: its highlight flag is copied to the adapter, and it decides which cells
     * getQuestionsCells adds.
     */
    public void setQuestionId(Long questionId, QuestionFilter filter) {

        if (getView() == null) {
            return;
        }
        // Runs before the id check, so the toolbar buttons are replaced even when the id is null.
        setUpToolbar();

        if (questionId != null) {
            question = QuestionHelper.getInstance().getDataByLocalId(questionId);

            // strip html tags from the question body
            if (question != null) {
                String htmlTagStripedQuestionBody = StringFormatHelper.removeHtmlTags(question.getQuestion1());
                questionBody = StringFormatHelper.fromHtml(htmlTagStripedQuestionBody);

                // The answers keep their HTML formatting and go straight through Html.fromHtml,
                // while the body has its tags removed first.
                questionAnswerA = Html.fromHtml(question.getAnswerA());
                questionAnswerB = Html.fromHtml(question.getAnswerB());
                questionAnswerC = Html.fromHtml(question.getAnswerC());
                questionAnswerD = Html.fromHtml(question.getAnswerD());
            }

            questionView.setNestedScrollingEnabled(true);
            questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
            questionsAdapter.enableHighlighter = filter.getEnableHighlight();
            questionsAdapter.setItems(getQuestionsCells(filter));
            questionView.setAdapter(questionsAdapter);

        } else {
            AlertDialogHelper.showDataMissingAlert(getActivity());
        }
    }

    /**
     * Empties toolbarArea before adding the question buttons, so repeated setQuestionId calls do
     * not stack copies. The area gets wrap-content size with top-right gravity. The settings and
     * total-number buttons are then found through the app toolbar and wired to the host.
     */
    private void setUpToolbar() {
        AppCompatActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }

        LinearLayout toolbarArea = getActivity().findViewById(R.id.toolbarArea);
        toolbarArea.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.question_fragment_toolbar_buttons, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT
        );
        toolbarArea.setLayoutParams(params);
        toolbarArea.addView(view);

        Toolbar toolbar = baseActivity.findViewById(R.id.app_toolbar);
        toolbar.findViewById(R.id.settingsQuestion).setOnClickListener((View v) -> onSettingsClicked());
        toolbar.findViewById(R.id.totalQuestionNumber).setOnClickListener((View v) -> onTotalQuestionNumberClicked());
    }

    /**
     * Builds the cells in display order: an optional title and subject line, the highlighted body,
     * an optional diagram, the four answers, the answer button row and the stop/pass row. Returns
     * an empty list when the host is not a BaseQuestionActivity or no question is loaded.
     */
    private List<TableCell> getQuestionsCells(QuestionFilter filter) {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null || question == null) {
            return new ArrayList<>();
        }
        List<TableCell> cells = new ArrayList<>();

        if (filter.getDisplaySubjects()) {
            cells.add(new TableCell(
                    CellType.TITLE_SCALED,
                    getString(R.string.practice_question_label_template, question.getQuestionNumber())
            ));

            // Gives "subject / topic title", with " (Simulated)" added for simulated questions;
            // for example, subject A and topic B give "A / B (Simulated)".
            String subjectName = String.format("%s / %s", question.getSubject().getSubject(), question.getTopic().getTitle());
            if (question.getIsSimulated()) {
                subjectName = String.format("%s / %s (Simulated)", question.getSubject().getSubject(), question.getTopic().getTitle());
            }

            cells.add(new TableCell(
                    CellType.INFO_SCALED,
                    subjectName
            ));
        }

        cells.add(TableCell.getHighlightQuestionTextCellScaled(questionBody));

        // Only questions numbered 231 and 232 get a diagram cell, placed between the body and the
        // answers.
        if (question.getQuestionNumber() == 232 || question.getQuestionNumber() == 231) {
            cells.add(
                    new TableCell(
                            CellType.DIAGRAM
                    ));
        }
        // Each answer cell gets its label, a callback that reports its variant, and whether the
        // host has that variant recorded as the user's answer.
        cells.add(TableCell.getAnswerItemCell(
                questionAnswerA,
                AnswerVariant.A.label,
                () -> onQuestionAnswered(AnswerVariant.A.variant),
                isUserAnswer(AnswerVariant.A.variant)
        ));


        cells.add(TableCell.getAnswerItemCell(
                questionAnswerB,
                AnswerVariant.B.label,
                () -> onQuestionAnswered(AnswerVariant.B.variant),
                isUserAnswer(AnswerVariant.B.variant)
        ));


        cells.add(TableCell.getAnswerItemCell(
                questionAnswerC,
                AnswerVariant.C.label,
                () -> onQuestionAnswered(AnswerVariant.C.variant),
                isUserAnswer(AnswerVariant.C.variant)
        ));


        cells.add(TableCell.getAnswerItemCell(
                questionAnswerD,
                AnswerVariant.D.label,
                () -> onQuestionAnswered(AnswerVariant.D.variant),
                isUserAnswer(AnswerVariant.D.variant)
        ));


        // The answer button starts enabled only when the host already has an answer. After that it
        // follows the host's answer stream and stays enabled while the latest answer text is
        // non-empty. Its click goes to onStopOrAnswerClicked.
        List<ButtonModel> buttonList = new ArrayList<>();
        ButtonModel ButtonModel = new ButtonModel();
        ButtonModel.titleResource = R.string.question_answer;
        ButtonModel.backgroundColor = R.color.button_green;
        ButtonModel.action = this::onStopOrAnswerClicked;
        ButtonModel.isEnabledInitState = baseActivity.isAnswered();
        ButtonModel.isEnabledObservable = baseActivity.getAnswerObservable()
                .map(answer -> !TextUtils.isEmpty(answer));

        buttonList.add(ButtonModel);
        cells.add(TableCell.getButtonsCell(buttonList));


        List<ButtonModel> buttonsList = new ArrayList<>();
        ButtonModel stopButton = new ButtonModel();
        stopButton.titleResource = R.string.question_stop;
        stopButton.backgroundColor = R.color.button_secondary;
        stopButton.action = this::onStopClicked;
        buttonsList.add(stopButton);
        // The pass button is left out when the host asks to hide it, so the row then holds only
        // the stop button.
        if (!baseActivity.isHidePassButton()) {
            ButtonModel passButton = new ButtonModel();
            passButton.titleResource = R.string.question_pass;
            passButton.backgroundColor = R.color.button_secondary;
            passButton.action = this::onPassClicked;
            buttonsList.add(passButton);
        }
        cells.add(TableCell.getButtonsCell(buttonsList));


        return cells;
    }

    /**
     * Reports the variant to the host first, then rebuilds every cell from the host's current
     * filter, so isUserAnswer reads the new answer.
     */
    private void onQuestionAnswered(String answer) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseQuestionActivity) {
            BaseQuestionActivity questionActivity = (BaseQuestionActivity) activity;
            questionActivity.onQuestionAnswered(answer);

            questionsAdapter.setItems(getQuestionsCells(questionActivity.getQuestionsFilter()));
        }
    }

    private boolean isUserAnswer(String variant) {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return false;
        }
        return baseActivity.isUserAnswer(variant);
    }

    public void onPassClicked() {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        baseActivity.onPassClicked();
    }

    public void onSettingsClicked() {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }

        baseActivity.onSettingsClicked();
    }

    private void onTotalQuestionNumberClicked() {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }

        baseActivity.onTotalQuestionNumberClicked();
    }

    /**
     * Switches highlighting without rebuilding cells; notifyDataSetChanged redraws the rows with
     * the new flag. It needs an earlier setQuestionId call with a non-null id, which creates
     * questionsAdapter.
     */
    public void refreshAdapter(boolean enableHighlight) {
        questionsAdapter.enableHighlighter = enableHighlight;
        questionsAdapter.notifyDataSetChanged();
    }

    public void onStopClicked() {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        baseActivity.onStopClicked();
    }

    /**
     * Click action of the answer button. With an answer recorded, it submits under the current
     * question number; otherwise it acts like the stop button.
     */
    public void onStopOrAnswerClicked() {
        BaseQuestionActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }

        if (baseActivity.isAnswered()) {
            baseActivity.onSubmitClicked(question.getQuestionNumber());
        } else {
            baseActivity.onStopClicked();
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type; every caller
     * checks for that null.
     */
    private BaseQuestionActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseQuestionActivity) {
            return (BaseQuestionActivity) activity;
        }
        return null;
    }
}
