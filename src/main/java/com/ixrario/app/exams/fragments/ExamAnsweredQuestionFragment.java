/*
 * Shows one answered question from an exam or assignment report. The question is looked up by its
 * number and the user's answer by exam id or assignment id; both are turned into a list of
 * TableCell rows for a RecyclerView, and the activity title is set to the answer's category.
 * onViewCreated loads the first question from the fragment arguments, and the two setQuestion
 * overloads swap in another question without recreating the fragment. Flag taps change the answer
 * only locally; onPause and each setQuestion call push a changed flag through
 * sendAnswersFlagToServer. When no answer is found, the user is sent to the main menu with a
 * toast.
 */
package com.ixrario.app.exams.fragments;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.adapters.AdaptiBaseAdapter;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.QuestionReportHelper;
import com.ixrario.app.common.helpers.StringFormatHelper;
import com.ixrario.app.common.models.AnswerVariant;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.questions.adapter.CellType;
import com.ixrario.app.questions.adapter.TableCell;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExamAnsweredQuestionFragment extends BaseFragment {

    /**
     * Question being shown, fetched through QuestionHelper by questionNumber.
     */
    Question question;
    Answer answer;
    /**
     * Number used to look the question up. By contrast, examQuestionNumber is the question's
     * position in the exam and only fills the title cell.
     */
    Long questionNumber;
    Integer examQuestionNumber;
    private RecyclerView examQuestionView;
    /**
     * A new adapter is built on every load, but the RecyclerView is switched to it only when an
     * answer is found.
     */
    public AdaptiBaseAdapter questionsAdapter;
    /**
     * Set by getQuestionCells from the answer's correct value, where 1 means correct. It picks
     * both the label wording and its colour there.
     */
    boolean isCorrect;
    /**
     * Flag state when the current answer was loaded or last sent. sendAnswersFlagToServer compares
     * against it, so an unchanged flag is never sent.
     */
    boolean initialFlag;

    @Override
    protected String getLogTag() {
        return "ExamAnsweredQuestionFragment";
    }

    /**
     * Builds the fragment for a question in an exam. The ids go into the arguments Bundle next to
     * "layoutIdArg", and onViewCreated reads them back.
     */
    public static Fragment getInstance(String examId, Long questionNumber, Integer examQuestionNumber) {
        Fragment fragment = new ExamAnsweredQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.exam_f_answered_question);
        bundle.putString("examId", examId);
        bundle.putLong("questionNumber", questionNumber);
        bundle.putInt("examQuestionNumber", examQuestionNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assignment variant. It leaves "examId" unset, so onViewCreated reads null for it and falls
     * through to the assignment lookup.
     */
    public static Fragment getInstance(Long assignmentId, Long questionNumber, Integer examQuestionNumber) {
        Fragment fragment = new ExamAnsweredQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.exam_f_answered_question);
        bundle.putLong("assignmentId", assignmentId);
        bundle.putLong("questionNumber", questionNumber);
        bundle.putInt("examQuestionNumber", examQuestionNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        examQuestionView = view.findViewById(R.id.examQuestion);
        final Bundle arguments = getArguments();
        examQuestionView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Loading runs only when arguments exist. The host is cast to ExamReportActivity to show
        // its toolbar buttons, so any other host activity throws ClassCastException here.
        if (arguments != null) {
            ((ExamReportActivity) getActivity()).showToolbarButtons();
            String examId = arguments.getString("examId");
            // A missing key yields -1, which the > 0 check in getAnswerOnExamQuestion rejects, so
            // a fragment built for an exam never takes the assignment path.
            Long assignmentId = arguments.getLong("assignmentId", -1);
            questionNumber = arguments.getLong("questionNumber");
            examQuestionNumber = arguments.getInt("examQuestionNumber");
            questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
            question = QuestionHelper.getInstance().getQuestionByNumber(questionNumber);
            answer = getAnswerOnExamQuestion(examId, assignmentId, questionNumber);
            if (answer != null) {
                // A null flag counts as unflagged, matching how the flag toggle reads it.
                initialFlag = answer.getFlagged() != null && answer.getFlagged();
                questionsAdapter.setItems(getQuestionCells(question, answer, examQuestionNumber));
                examQuestionView.setAdapter(questionsAdapter);
                String categoryForAnswer = getCategoryForAnswer(answer);
                getActivity().setTitle(categoryForAnswer);
            } else {
                IntentHelper.showMainMenu(getActivity());
                Toast.makeText(Application.getInstance(), R.string.exam_was_changed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The exam id wins when both ids are given. With neither a non-null examId nor a positive
     * assignmentId, the problem is logged and null is returned, which every caller treats as a
     * changed exam.
     */
    private Answer getAnswerOnExamQuestion(String examId, Long assignmentId, Long questionNumber) {
        if (examId != null) {
            Exam exam = UserExamsHelper.getInstance().getDataById(examId);
            return AnswerHelper.getInstance().getAnswerOnExamQuestion(exam, questionNumber);
        }
        if (assignmentId != null && assignmentId > 0 ) {
            return AnswerHelper.getInstance().getAnswerOnAssignmentQuestion(assignmentId, questionNumber);
        }
        FLog.logException(new NullPointerException("Not found id for exam answer report "));
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pushes any flag change made on this question before the fragment leaves the screen.
        sendAnswersFlagToServer(answer);
    }

    /**
     * The old answer's flag is sent first. The lines below overwrite answer and initialFlag, so a
     * pending change would otherwise be lost.
     */
    public void setQuestion(String examId, Long questionNumber, Integer examQuestionNumber) {
        if (answer != null) {
            sendAnswersFlagToServer(answer);
        }
        this.questionNumber = questionNumber;
        this.examQuestionNumber = examQuestionNumber;
        questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
        question = QuestionHelper.getInstance().getQuestionByNumber(questionNumber);
        // Passing a null assignment id forces the exam lookup.
        answer = getAnswerOnExamQuestion(examId, null, questionNumber);
        if (answer != null) {
            initialFlag = answer.getFlagged() != null && answer.getFlagged();
            questionsAdapter.setItems(getQuestionCells(question, answer, examQuestionNumber));
            examQuestionView.setAdapter(questionsAdapter);
            String categoryForAnswer = getCategoryForAnswer(answer);
            getActivity().setTitle(categoryForAnswer);
        } else {
            IntentHelper.showMainMenu(getActivity());
            Toast.makeText(Application.getInstance(), R.string.exam_was_changed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors the exam overload but passes a null examId, so the lookup goes by assignment id. A
     * non-positive id ends in the not-found branch.
     */
    public void setQuestion(Long assignmentId, Long questionNumber, Integer examQuestionNumber) {
        if (answer != null) {
            sendAnswersFlagToServer(answer);
        }
        this.questionNumber = questionNumber;
        this.examQuestionNumber = examQuestionNumber;
        questionsAdapter = new AdaptiBaseAdapter(getActivity(), getCompositeSubscriptionCreated());
        question = QuestionHelper.getInstance().getQuestionByNumber(questionNumber);
        answer = getAnswerOnExamQuestion(null, assignmentId, questionNumber);
        if (answer != null) {
            initialFlag = answer.getFlagged() != null && answer.getFlagged();
            questionsAdapter.setItems(getQuestionCells(question, answer, examQuestionNumber));
            examQuestionView.setAdapter(questionsAdapter);
            String categoryForAnswer = getCategoryForAnswer(answer);
            getActivity().setTitle(categoryForAnswer);
        } else {
            IntentHelper.showMainMenu(getActivity());
            Toast.makeText(Application.getInstance(), R.string.exam_was_changed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A correct value of 1 comes first. Otherwise, answer text equal to the unanswered marker
     * string means no choice was made, and anything else counts as incorrect.
     */
    private String getCategoryForAnswer(Answer answer) {
        String categoryForAnswer;
        if (answer.getCorrect() == 1L) {
            categoryForAnswer = getResources().getString(R.string.correct_answers);
        } else {
            if (answer.getAnswer1().equals(getString(R.string.unanswered_mark))) {
                categoryForAnswer = getResources().getString(R.string.unanswered);
            } else {
                categoryForAnswer = getResources().getString(R.string.incorrect_answers);
            }
        }
        return categoryForAnswer;
    }

    /**
     * Cells come in this order: title, subject and topic info, flag row, question text, optional
     * diagram, divider, coloured result label, the four options, then the brief explanation and,
     * when present, the extended one. Callers pass examQuestionNumber as questionNumber, so the
     * title shows the position in the exam.
     */
    public List<TableCell> getQuestionCells(Question question, Answer answer, Integer questionNumber) {
        List<TableCell> tableCells = new ArrayList<>();
        tableCells.add(new TableCell(CellType.TITLE_SCALED, getString(R.string.exam_answer_question_title_template, questionNumber)));
        String info = getString(R.string.exam_answer_question_subject_template, question.getSubject().getSubject(), question.getTopic().getTitle());
        if (question.getIsSimulated()) {
            info = info + " (Simulated)";
        }
        tableCells.add(new TableCell(CellType.INFO_SCALED, info));
        // The flag row gets three callbacks: one toggles the flag, one opens the report dialog,
        // and a supplier reads the current flag so the row can display it.
        tableCells.add(new TableCell(CellType.FLAG, () -> {
            // A null flag is read as false, so the first tap sets it to true. The change is stored
            // locally only; the server copy is updated later by sendAnswersFlagToServer.
            answer.setFlagged(!(answer.getFlagged() != null && answer.getFlagged()));
            AnswerHelper.getInstance().updateAnswerFlagLocal(answer,
                    answer.getFlagged());
        }, () -> DialogHelper.showQuestionReportDialog(getContext(), question.getQuestionNumber(), () -> {
            // Confirming the report dialog builds an intent from the question number, text,
            // explanation and four options. If no app can handle it, ActivityNotFoundException is
            // caught and a toast is shown instead.
            List<String> answers = Arrays.asList(question.getAnswerA(),
                    question.getAnswerB(), question.getAnswerC(), question.getAnswerD());
            try {
                startActivity(QuestionReportHelper.reportQuestion(question.getQuestionNumber(),
                        question.getQuestion1(), question.getExplanatoryAnswer(), answers));

            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Email Error", Toast.LENGTH_SHORT).show();
            }
        }, () -> {}), () -> answer.getFlagged() != null && answer.getFlagged()));
        tableCells.add(new TableCell(CellType.TEXT_SCALED, StringFormatHelper.removeHtmlTags(question.getQuestion1())));
        // Questions 231 and 232 are shown with a diagram
        if (question.getQuestionNumber() == 232 || question.getQuestionNumber() == 231) {
            tableCells.add(new TableCell(CellType.DIAGRAM));
        }
        tableCells.add(new TableCell(CellType.CELL_DIVIDER_PADDING));
        isCorrect = answer.getCorrect() == 1;
        String answerLabel = isCorrect ? getString(R.string.correct_answer_label,
                answer.getAnswer1()) : getString(R.string.incorrect_answer_label,
                answer.getAnswer1(), question.getCorrectAnswer());
        // This check runs after the correct/incorrect label is built, so an unanswered question
        // replaces the incorrect wording. Its colour stays red because isCorrect is false.
        if (answer.getAnswer1().equals(getString(R.string.unanswered_mark))) {
            answerLabel = getString(R.string.unanswered_label, question.getCorrectAnswer());
        }
        tableCells.add(new TableCell(CellType.INFO_WITH_COLOR, answerLabel,
                isCorrect ? R.color.text_green : R.color.text_red_error));
        // Each option is coloured by getColorForAnswer against the user's choice.
        tableCells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerA()), AnswerVariant.A.label, null,
                getColorForAnswer(question, answer, AnswerVariant.A.variant)));
        tableCells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerB()), AnswerVariant.B.label, null,
                getColorForAnswer(question, answer, AnswerVariant.B.variant)));
        tableCells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerC()), AnswerVariant.C.label, null,
                getColorForAnswer(question, answer, AnswerVariant.C.variant)));
        tableCells.add(TableCell.getAnswerStatsItemCell(Html.fromHtml(question.getAnswerD()), AnswerVariant.D.label, null,
                getColorForAnswer(question, answer, AnswerVariant.D.variant)));
        // When an extended explanation exists, the first block is labelled brief and a second
        // collapsible block follows. Otherwise a single block gets the plain explanation label.
        // The two calls pass true and false respectively as their last argument.
        boolean isExtendedExplanationEmpty = TextUtils.isEmpty(question.getExtendedExplanation());
        tableCells.add(TableCell.getCollapsibleText(getString(!isExtendedExplanationEmpty ? R.string.common_label_explanation_brief : R.string.common_label_explanation),
                Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getExplanatoryAnswer())), true));
        if (!isExtendedExplanationEmpty) {
            tableCells.add(TableCell.getCollapsibleText(getString(R.string.common_label_explanation_extended),
                    Html.fromHtml(StringFormatHelper.removeHtmlTags(question.getExtendedExplanation())), false));
        }
        return tableCells;
    }


    /**
     * The correct-option check runs first, so a correctly chosen option shows green, not red. For
     * example, with B correct and C chosen, B is green, C is red, and A and D are black.
     */
    public int getColorForAnswer(Question question, Answer answer, String currentAnswer) {
        if (Question.isAnswerCorrect(question, currentAnswer)) {
            return R.color.text_green;
        } else if (answer.getAnswer1().equals(currentAnswer)) {
            return R.color.text_red;
        }
        return R.color.text_black;
    }

    private void sendAnswersFlagToServer(Answer answer) {
        // Sends only when the flag is known and differs from its value at load time or last send.
        if (answer != null && answer.getFlagged() != null && initialFlag != answer.getFlagged()) {
            AnswerHelper.getInstance().updateAnswer(answer);
            // The baseline moves to the value just sent, so a later pause without another tap
            // sends nothing.
            initialFlag = answer.getFlagged();
        }
    }
}
