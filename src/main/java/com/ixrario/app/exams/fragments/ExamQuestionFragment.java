/*
 * Shows one exam question as a list of cells: a numbered title, the question text, an optional
 * diagram, four answer rows, a pause button, and either a finish button or a next/previous pair.
 * The host must be a BaseExamActivity, which drives the fragment through the exam question
 * interface and holds the exam's progress and chosen answers. setQuestionNumber looks up the
 * question and rebuilds the list. The state methods switch between loading, error and content. An
 * answer tap is sent back to the activity, then the cells are rebuilt so the new choice shows.
 * setQuestionNumber must run after onViewCreated, which creates the list view and state controller
 * it uses.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseExamActivity;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.error.UnexpectedNullUser;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.AnswerVariant;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.List;

public class ExamQuestionFragment extends BaseFragment implements BaseExamActivity.ExamQuestionFragmentInterface {

    public AdaptiBaseAdapter questionsAdapter;

    private RecyclerView examQuestionView;
    UiStateController uiStateController;
    private TextView errorLabel;

    Question question;
    Integer questionCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs a missing user and carries on; setQuestionNumber later reads this user's
        // highlight setting.
        if (UserHelper.getInstance().getCurrentUser() == null) {
            FLog.logException(new UnexpectedNullUser());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.exams_f_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorLabel = view.findViewById(R.id.error_label);
        examQuestionView = view.findViewById(R.id.examQuestion);
        // Questions are shown as a plain vertical list.
        examQuestionView.setLayoutManager(new LinearLayoutManager(getActivity()));
        examQuestionView.setNestedScrollingEnabled(true);

        // The controller exists only from here on, so the state methods below do nothing if the
        // activity calls them before the view is created.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(examQuestionView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
    }

    @Override
    protected String getLogTag() {
        return "ExamQuestionFragment";
    }

    @Override
    public void setExamQuestionErrorState(String error) {
        if (uiStateController != null) {
            uiStateController.setUiStateError();
            // The error text is set together with the state switch and reuses the label found in
            // onViewCreated.
            errorLabel.setText(error);
        }
    }

    @Override
    public void setExamQuestionLoadingState() {
        if (uiStateController != null) {
            uiStateController.setUiStateLoading();
        }
    }

    @Override
    public void refreshAdapter(boolean highlighterState) {
        // Only the flag changes; a full rebind makes every visible cell redraw with the new
        // highlight setting.
        questionsAdapter.enableHighlighter = highlighterState;
        questionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setQuestionNumber(Long questionNumber, int questionCounter) {
        // Zero-based position in the exam. The title shows it plus one, and answers are reported
        // to the activity with it.
        this.questionCounter = questionCounter;

        question = QuestionHelper.getInstance().getQuestionByNumber(questionNumber);
        // Each call builds a fresh adapter, so moving to another question replaces the whole list
        // rather than updating it.
        questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
        // The starting highlight state comes from the user's setting; refreshAdapter can change it
        // later.
        questionsAdapter.enableHighlighter = UserHelper.getInstance().getCurrentUser().getQuizEnableHighlight();
        List<TableCell> cells = getQuestionsCells();
        questionsAdapter.setItems(cells);
        examQuestionView.setAdapter(questionsAdapter);

        // The list is empty only when the lookup returned no question, because getQuestionsCells
        // adds nothing in that case.
        if (cells.isEmpty()) {
            uiStateController.setUiStateError();
            errorLabel.setText(R.string.question_not_found);
            FLog.logException(new Exception("Question wasn't found for exam"));
        } else {
            uiStateController.setUiStateContent();
        }
    }

    /**
     * Builds the cells in display order and returns an empty list when no question is loaded.
     * Selection marks and button states are read from the activity on every call, so rebuilding
     * reflects the latest answers.
     */
    private List<TableCell> getQuestionsCells() {
        List<TableCell> listCells = new ArrayList<>();

        if (question != null) {
            // The counter is zero-based, so the first question (counter 0) is formatted with 1.
            listCells.add(new TableCell(
                            CellType.TITLE_SCALED,
                            getString(R.string.exam_question_title_template, questionCounter + 1)
                    )
            );
            // The question text goes through removeHtmlTags and then fromHtml before the
            // highlight-capable cell shows it.
            listCells.add(TableCell.getHighlightQuestionTextCellScaled(
                    StringFormatHelper.fromHtml(StringFormatHelper.removeHtmlTags(question.getQuestion1()))
            ));

            // These questions come with a diagram
            if (question.getQuestionNumber() == 232 || question.getQuestionNumber() == 231) {
                listCells.add(new TableCell(CellType.DIAGRAM));
            }

            // Each answer cell gets its HTML-parsed text, its label, a tap action that reports
            // that variant, and whether the activity currently holds it as the user's answer.
            listCells.add(
                    TableCell.getAnswerItemCell(Html.fromHtml(question.getAnswerA()), AnswerVariant.A.label, () -> onQuestionAnswered(AnswerVariant.A.variant), isUserAnswer(AnswerVariant.A.variant))
            );

            listCells.add(
                    TableCell.getAnswerItemCell(Html.fromHtml(question.getAnswerB()), AnswerVariant.B.label, () -> onQuestionAnswered(AnswerVariant.B.variant), isUserAnswer(AnswerVariant.B.variant))
            );
            listCells.add(
                    TableCell.getAnswerItemCell(Html.fromHtml(question.getAnswerC()), AnswerVariant.C.label, () -> onQuestionAnswered(AnswerVariant.C.variant), isUserAnswer(AnswerVariant.C.variant))
            );

            listCells.add(
                    TableCell.getAnswerItemCell(Html.fromHtml(question.getAnswerD()), AnswerVariant.D.label, () -> onQuestionAnswered(AnswerVariant.D.variant), isUserAnswer(AnswerVariant.D.variant))
            );

            // The pause button is added on every question and is always enabled.
            listCells.add(TableCell.getSimpleButton(getString(R.string.common_label_pause), this::onStopExam, true, R.color.button_secondary));
            // On the last question a finish button replaces navigation. Otherwise the two-button
            // cell is also given whether this is the first question.
            if (((BaseExamActivity) getActivity()).isLastQuestion()) {
                String examFinishLabel = getResources().getString(R.string.exam_finish);
                BaseExamActivity baseActivity = getBaseActivity();
                // If the host is not a BaseExamActivity, getBaseActivity returns null and the
                // finish button stays disabled until every question is answered.
                boolean enabled = baseActivity != null && baseActivity.isAllAnswered();
                listCells.add(TableCell.getSimpleButton(examFinishLabel, this::onExamFinished, enabled, R.color.button_accent));
            } else {
                listCells.add(
                        new TableCell(CellType.TWO_BUTTONS,
                                getString(R.string.next),
                                getString(R.string.previous),
                                this::onNextClicked,
                                this::onPreviousClicked,
                                R.color.button_accent,
                                R.color.button_accent,
                                ((BaseExamActivity) getActivity()).isFirstQuestion()
                        )
                );
            }
        }
        return listCells;
    }

    /**
     * The chosen answer lives in the activity, not in this fragment.
     */
    private boolean isUserAnswer(String variant) {
       return ((BaseExamActivity) getActivity()).isUserAnswer(variant);
    }

    private void onNextClicked() {
        ((BaseExamActivity) getActivity()).onNextClicked();
    }

    private void onPreviousClicked() {
        ((BaseExamActivity) getActivity()).onPreviousClicked();
    }

    private void onStopExam(){
        ((BaseExamActivity) getActivity()).onStopExam();
    }

    private void onExamFinished(){
        ((BaseExamActivity) getActivity()).onSubmitExam();
    }

    /**
     * Records the choice with the zero-based counter, then refills the existing adapter so the new
     * selection and the finish button's enabled state update in place.
     */
    private void onQuestionAnswered(String variant) {
        ((BaseExamActivity) getActivity()).onQuestionAnswered(questionCounter, variant);
        questionsAdapter.setItems(getQuestionsCells());
    }

    /**
     * Returns null instead of throwing when the host is not a BaseExamActivity.
     */
    private BaseExamActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseExamActivity ? (BaseExamActivity) activity : null;
    }
}
