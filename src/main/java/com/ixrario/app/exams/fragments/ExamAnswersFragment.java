/*
 * Shows an exam's result split into correct, incorrect and unanswered questions. The host
 * ExamReportActivity supplies an accuracy observable. On each emission, this fragment fills a
 * count line and a horizontal list of question numbers for each group, then switches
 * UiStateController from the loading view to the content view. The correct and incorrect groups
 * are always shown, with a placeholder when empty, while the unanswered group is hidden when it
 * has no questions.
 */
package com.ixrario.app.exams.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.PastQuestionType;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.exams.adapters.QuestionsAdapter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExamAnswersFragment extends BaseFragment {

    /**
     * Switches among the loading, content and error views with fade animations. This fragment only
     * ever sets the content state.
     */
    UiStateController uiStateController;
    private FrameLayout frameCorrect, frameIncorrect, frameUnanswered;
    private TextView correctAccuracy, incorrectAccuracy, unansweredAccuracy;
    private TextView titleCorrect, titleIncorrect, titleUnanswered;
    private RecyclerView correctList, incorrectList, unansweredList;
    private ViewGroup correct, incorrect, unanswered;
    private ViewGroup unansweredContainer;

    @Override
    protected String getLogTag() {
        return "ExamAnswersFragment";
    }


    /**
     * Only the layout id is passed. It still matters, because onViewCreated subscribes only when
     * arguments are non-null.
     */
    public static Fragment getInstance() {
        Fragment fragment = new ExamAnswersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.exam_f_answers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameCorrect = view.findViewById(R.id.frameCorrect);
        titleCorrect = view.findViewById(R.id.titleCorrect);
        correctAccuracy = view.findViewById(R.id.correctStats);
        correctList = view.findViewById(R.id.correctList);
        correct = view.findViewById(R.id.correctLayout);
        frameIncorrect = view.findViewById(R.id.frameIncorrect);
        titleIncorrect = view.findViewById(R.id.titleIncorrect);
        incorrectAccuracy = view.findViewById(R.id.incorrectStats);
        incorrectList = view.findViewById(R.id.incorrectList);
        incorrect = view.findViewById(R.id.incorrectLayout);
        frameUnanswered = view.findViewById(R.id.frameUnanswered);
        titleUnanswered = view.findViewById(R.id.titleUnanswered);
        unansweredAccuracy = view.findViewById(R.id.unansweredStats);
        unansweredList = view.findViewById(R.id.unansweredList);
        unanswered = view.findViewById(R.id.unansweredLayout);
        unansweredContainer = view.findViewById(R.id.unansweredContainer);
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();
        Bundle arguments = getArguments();
        // The work is scheduled on the computation scheduler and results are delivered on the main
        // thread, because the callback changes views.
        if (arguments != null) {
            ((ExamReportActivity) getActivity()).getExamAccuracyObservable()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(accuracy -> {
                        // An emission may arrive after the fragment's view is gone. The callback
                        // stops there rather than fill views that are no longer shown.
                        if (getView() == null) {
                            return;
                        }
                        setAccuracyText(accuracy.questionsCorrectAnswered,  correctAccuracy, frameCorrect, titleCorrect);
                        createQuestionsRow(accuracy.questionsCorrectAnswered, correct, correctList, PastQuestionType.CORRECT);
                        setAccuracyText(accuracy.questionsIncorrectAnswered,  incorrectAccuracy, frameIncorrect, titleIncorrect);
                        createQuestionsRow(accuracy.questionsIncorrectAnswered, incorrect, incorrectList, PastQuestionType.INCORRECT);

                        // Unlike the other two groups, the unanswered section is shown only when
                        // it has questions.
                        if (!accuracy.questionsUnanswered.isEmpty()) {
                            unansweredContainer.setVisibility(View.VISIBLE);
                            setAccuracyText(accuracy.questionsUnanswered, unansweredAccuracy, frameUnanswered, titleUnanswered);
                            createQuestionsRow(accuracy.questionsUnanswered, unanswered, unansweredList, PastQuestionType.UNANSWERED);
                        } else {
                            unansweredContainer.setVisibility(View.GONE);
                        }
                        // The content view is revealed only after every group has been filled.
                        uiStateController.setUiStateContent();
                    });
        }
    }

    /**
     * An empty list gets placeholder text in inactive grey. Otherwise the template receives the
     * count, so three questions pass 3. The frame's content description joins the title and this
     * stats text with a newline, which is why it is set after the text.
     */
    private void setAccuracyText(List<Integer> questions, TextView stats, FrameLayout frame, TextView title) {
        if (questions.isEmpty()) {
            stats.setText(R.string.exam_answers_empty_accuracy);
            stats.setTextColor(getResources().getColor(R.color.text_grey_inactive));
        } else {
            stats.setText(getString(R.string.exam_answers_accuracy_template, questions.size()));
        }
        frame.setContentDescription(title.getText() + "\n" + stats.getText());
    }

    /**
     * An empty list inflates a placeholder naming the group's type label and appends it to the
     * parent, leaving the RecyclerView without an adapter. Otherwise the question numbers go into
     * a horizontal list backed by QuestionsAdapter.
     */
    private void createQuestionsRow(List<Integer> questions, ViewGroup parent, RecyclerView recyclerView, PastQuestionType type) {
        if (questions.isEmpty()) {
            View emptyHolder = LayoutInflater.from(getActivity()).inflate(R.layout.exam_v_emty_answers, null);
            TextView emptyMessage = emptyHolder.findViewById(R.id.messageView);
            emptyMessage.setText(getString(R.string.exam_answers_empty_answers_placeholder, type.label));
            parent.addView(emptyHolder);
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        QuestionsAdapter adapter = new QuestionsAdapter(getActivity(), questions);
        recyclerView.setAdapter(adapter);
    }
}
