/*
 * Shows one answered exam question from local data as TableCell rows in an AdaptiBaseAdapter. The
 * answer id arrives in the arguments or through setAnswerId. The Answer is looked up first, then
 * the Question by the answer's question number. The rows are built from both, and the activity
 * title reflects whether the answer was correct, unanswered or incorrect. The flag toggle changes
 * only the local answer. initialFlag remembers the flag as loaded, and sendAnswersFlagToServer
 * calls AnswerHelper.updateAnswer only when the two differ, which is checked on pause and before
 * switching to another answer.
 */
package com.ixrario.app.performance.fragments;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.QuestionReportHelper;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.AnswerVariant;
import com.ixrario.app.performance.activities.PastQuestionsActivity;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Func0;

public class PastQuestionFragment extends BaseFragment {
    private RecyclerView examQuestionView;
    public AdaptiBaseAdapter questionsAdapter;
    UiStateController uiStateController;

    String answerId;
    Answer answer;
    Question question;
    /**
     * The flag as loaded or last sent, with a null flag counted as false. It is compared with the
     * live flag to decide whether an update is needed.
     */
    boolean initialFlag;
    /**
     * Set while the cells are built: true only when the answer's correct value is exactly 1.
     */
    boolean isCorrect;

    /**
     * Both the layout resource and the answer id travel in the arguments, and onViewCreated reads
     * the id back.
     */
    public static Fragment getInstance(String answerId) {
        Fragment fragment = new PastQuestionFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.exam_f_answered_question);
        bundle.putString("answerId", answerId);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        examQuestionView = view.findViewById(R.id.examQuestion);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(examQuestionView)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        ((PastQuestionsActivity) getActivity()).showToolbarButtons();
        Bundle args = getArguments();

        examQuestionView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without arguments nothing is loaded, and no adapter is attached.
        if(args != null) {
            answerId = args.getString("answerId");

            questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());

            answer = AnswerHelper.getInstance().getDataById(answerId);
            // The answer's question number selects the Question whose text, options and
            // explanations are shown.
            question = QuestionHelper.getInstance().getQuestionByNumber(answer.getQuestionNumber());
            initialFlag = answer.getFlagged() != null && answer.getFlagged();

            List<TableCell> items = getQuestionCells(question, answer);
            questionsAdapter.setItems(items);

            examQuestionView.setAdapter(questionsAdapter);
            String matchedAnswer = getCategoryForAnswer(answer);

            getActivity().setTitle(matchedAnswer);

        }

    }

    @Override
    protected String getLogTag() {
        return "PastQuestionFragment";
    }

    /**
     * The flag of the answer being left is sent first, while answer and initialFlag still describe
     * it. Doing this after the reassignment would drop a toggle made on the previous question. A
     * new adapter is built for each switch. It relies on onViewCreated having run, because
     * uiStateController and examQuestionView are used.
     */
    public void setAnswerId(String answerId){
        uiStateController.setUiStateLoading();
        sendAnswersFlagToServer(answer);
        if(getArguments() != null) {
            this.answerId = answerId;

            questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());

            answer = AnswerHelper.getInstance().getDataById(answerId);
            question = QuestionHelper.getInstance().getQuestionByNumber(answer.getQuestionNumber());
            initialFlag = answer.getFlagged() != null && answer.getFlagged();


            List<TableCell> items = getQuestionCells(question, answer);
            questionsAdapter.setItems(items);

            examQuestionView.setAdapter(questionsAdapter);
            String matchedAnswer = getCategoryForAnswer(answer);

            getActivity().setTitle(matchedAnswer);
        }
        uiStateController.setUiStateContent();
    }


    /**
     * A correct value of 1 takes priority. Otherwise an answer text equal to the unanswered_mark
     * string means unanswered, and anything else is incorrect. For example, correct 0 with answer1
     * equal to that mark gives the unanswered label.
     */
    private String getCategoryForAnswer(Answer answer){
        String matchedAnswer;
        if (answer.getCorrect()==1){
            matchedAnswer = getResources().getString(R.string.correct_answers);
        }else if(answer.getAnswer1().equals(getString(R.string.unanswered_mark))){
            matchedAnswer = getResources().getString(R.string.unanswered);
        }else {
            matchedAnswer = getResources().getString(R.string.incorrect_answers);
        }

        return matchedAnswer;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pushes any flag change made here.
        sendAnswersFlagToServer(answer);
    }

    /**
     * Row order: title, subject/topic line, flag/report controls, question text, optional diagram,
     * divider, result line, the four options, and the explanation sections.
     */
    public List<TableCell> getQuestionCells(Question question, Answer answer) {
        List<TableCell> items = new ArrayList<>();


        items.add(new TableCell(CellType.TITLE_SCALED, String.format("Question %d:", question.getQuestionNumber())));

        String category = question.getIsSimulated() ?
                String.format("%s - %s (Simulated)", question.getSubject().getSubject(), question.getTopic().getTitle()) :
                String.format("%s - %s", question.getSubject().getSubject(), question.getTopic().getTitle());
        items.add(new TableCell(CellType.INFO_SCALED, category));

        // The toggle maps null or false to true, and true to false. It saves the answer locally
        // with update() only; the remote update waits for sendAnswersFlagToServer.
        Action0 flagAction = () -> {
            boolean setFlag = (answer.getFlagged() == null) || !answer.getFlagged();
            answer.setFlagged(setFlag);
            answer.update();
        };

        // After confirmation, QuestionReportHelper supplies an intent with the question's number,
        // text, explanation and four options. If no activity can handle it, a short toast is shown
        // instead.
        Action0 reportAction = () -> {
            DialogHelper.showQuestionReportDialog(getContext(), question.getQuestionNumber(), ()->{
                // OnOk clicked
                List<String> truncatedAnswers = Arrays.asList(question.getAnswerA(), question.getAnswerB(), question.getAnswerC(), question.getAnswerD());
                try {
                    startActivity(QuestionReportHelper.reportQuestion(question.getQuestionNumber(), question.getQuestion1(), question.getExplanatoryAnswer(), truncatedAnswers));
                }
                catch (ActivityNotFoundException e){
                    Toast.makeText(getContext(),"Email Error", Toast.LENGTH_SHORT).show();
                }
            } , ()->{
                // OnCancel Clicked
                //nothing to be done here
            });
        };

        // Given as a function rather than a value, so it reads the current flag whenever called
        // and reflects toggles made after the cells were built.
        Func0<Boolean> isFlaggedFunc = ()-> answer.getFlagged() != null && answer.getFlagged();


        items.add(new TableCell(CellType.FLAG, flagAction, reportAction, isFlaggedFunc));

        String questionText = StringFormatHelper.removeHtmlTags(question.getQuestion1());
        items.add(new TableCell(CellType.TEXT_SCALED, questionText));

        // these two questions come with a diagram
        if (question.getQuestionNumber() == 232 || question.getQuestionNumber() == 231) {
            items.add(new TableCell(CellType.DIAGRAM));
        }

        items.add(new TableCell(CellType.CELL_DIVIDER_PADDING));

        // Any correct value other than 1 counts as wrong, and that includes unanswered questions.
        isCorrect = answer.getCorrect() == 1;
        String correctAnswerInfo =  isCorrect ?
                getResources().getString(R.string.correct_answer_label, answer.getAnswer1()):
                getResources().getString(R.string.incorrect_answer_label, answer.getAnswer1(), question.getCorrectAnswer()) ;
        // An unanswered answer gets its own text naming the correct option. Its colour still comes
        // from isCorrect, so it is red.
        String answerInfo = answer.getAnswer1().equals(getString(R.string.unanswered_mark))?
            getString(R.string.unanswered_label, question.getCorrectAnswer()):
            correctAnswerInfo;


        // рисуем зеленое или красное сообщение для верно/неверно отвечеанного вопроса
        items.add(new TableCell(CellType.INFO_WITH_COLOR, answerInfo, isCorrect? R.color.text_green: R.color.text_red_error));

        // Each option's colour comes from getColorForAnswer, comparing the user's choice and the
        // question's correct answer against that option's variant.
        items.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerA()), AnswerVariant.A.label, null, getColorForAnswer(question, answer, AnswerVariant.A.variant) ));
        items.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerB()), AnswerVariant.B.label, null, getColorForAnswer(question, answer, AnswerVariant.B.variant) ));
        items.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerC()), AnswerVariant.C.label, null, getColorForAnswer(question, answer, AnswerVariant.C.variant) ));
        items.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerD()), AnswerVariant.D.label, null, getColorForAnswer(question, answer, AnswerVariant.D.variant) ));


        // When an extended explanation exists, the first section is labelled brief and a second
        // section holds the extended text. Otherwise a single section uses the plain explanation
        // label.
        boolean isExtendedExplanationEmpty = TextUtils.isEmpty(question.getExtendedExplanation());
        items.add(TableCell.getCollapsibleText(
                getString(! isExtendedExplanationEmpty?R.string.common_label_explanation_brief : R.string.common_label_explanation),
                Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getExplanatoryAnswer())), true
            ));


        // Add explanation extended
        if (!isExtendedExplanationEmpty){
            items.add(TableCell.getCollapsibleText(
                    getString(R.string.common_label_explanation_extended),
                    Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getExtendedExplanation())), false
                ));
        }

        return items;
    }

    /**
     * The correct option is green, the option the user picked is red when it is wrong, and the
     * rest are black. For example, if B is correct and the user picked C, then B is green, C red,
     * and A and D black.
     */
    public int getColorForAnswer(Question question, Answer answer, String answerID) {
        int color;
        if (Question.isAnswerCorrect(question, answerID)) {
            color = R.color.text_green;
        } else {
            color = answer.getAnswer1().equals(answerID) ? R.color.text_red : R.color.text_black;
        }

        return color;
    }



    /**
     * Skips a null answer or a null flag. After a send, initialFlag is updated so later pauses do
     * not resend. A flag toggled twice, false to true to false, matches initialFlag again and
     * sends nothing.
     */
    private void sendAnswersFlagToServer(Answer answer){
        if(answer != null && answer.getFlagged() != null) {
            if(initialFlag != answer.getFlagged()) {
                AnswerHelper.getInstance().updateAnswer(answer);
                initialFlag = answer.getFlagged();
            }
        }
    }
}
