/*
 * Shows a past exam's questions in three groups: correctly answered, incorrectly answered and
 * unanswered. getInstance stores the PastQuestions object as a Gson JSON string in the arguments.
 * onViewCreated parses that string back and handles each group with two calls. createQuestionsRow
 * fills the group's horizontal list or adds a placeholder, and setAccuracyText writes the count
 * and the accessibility description. The content state is shown at the end whether or not
 * arguments were present.
 */
package com.ixrario.app.performance.fragments;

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
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.performance.activities.PastQuestionsActivity;
import com.ixrario.app.performance.adapters.QuestionsAdapter;
import com.ixrario.app.performance.models.PastQuestion;
import com.ixrario.app.performance.models.PastQuestions;

import java.util.List;

public class PastQuestionsFragment extends BaseFragment {

    private FrameLayout frameCorrect;
    private TextView titleCorrect;
    private TextView correctAccuracy;
    private RecyclerView correctList;
    private ViewGroup correct;
    private FrameLayout frameIncorrect;
    private TextView titleIncorrect;
    private TextView incorrectAccuracy;
    private RecyclerView incorrectList;
    private ViewGroup incorrect;
    private FrameLayout frameUnanswered;
    private TextView titleUnanswered;
    private TextView unansweredAccuracy;
    private RecyclerView unansweredList;
    private ViewGroup unanswered;
    UiStateController uiStateController;

    /**
     * The questions travel as a JSON string in the Bundle, so the model only needs to be
     * Gson-serializable. onViewCreated reads it back under the same "pastQuestions" key, so both
     * keys must stay in step.
     */
    public static Fragment getInstance(PastQuestions questions) {
        PastQuestionsFragment fragment = new PastQuestionsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.exam_f_answers);
        args.putString("pastQuestions", JsonUtils.getGson().toJson(questions));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "PastQuestionsFragment";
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

        // Loading, content and error panes fade in and out, but this fragment only ever switches
        // to the content state.
        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        ((PastQuestionsActivity) getActivity()).clearToolbar();
        // The clearToolbar call above casts the activity unchecked, so this fragment must be
        // hosted by a PastQuestionsActivity or it throws before the title is set.
        getActivity().setTitle(R.string.past_questions);

        Bundle args = getArguments();

        // Without arguments no group is filled, yet the content state is still shown below,
        // leaving all three sections blank.
        if (args != null) {
            String performanceVoStr = args.getString("pastQuestions");
            PastQuestions pastQuestions = JsonUtils.getGson().fromJson(performanceVoStr, PastQuestions.class);

            // Each group gets the same pair of calls. Their order within a pair does not matter
            // because they touch different views.
            createQuestionsRow(pastQuestions.questionsCorrectAnswered, correct, correctList, PastQuestionType.CORRECT);
            setAccuracyText(pastQuestions.questionsCorrectAnswered, correctAccuracy, frameCorrect, titleCorrect);

            createQuestionsRow(pastQuestions.questionsIncorrectAnswered, incorrect, incorrectList, PastQuestionType.INCORRECT);
            setAccuracyText(pastQuestions.questionsIncorrectAnswered, incorrectAccuracy, frameIncorrect, titleIncorrect);

            createQuestionsRow(pastQuestions.questionsUnanswered, unanswered, unansweredList, PastQuestionType.UNANSWERED);
            setAccuracyText(pastQuestions.questionsUnanswered, unansweredAccuracy, frameUnanswered, titleUnanswered);
        }
        uiStateController.setUiStateContent();
    }

    // ------------- PRIVATE --------------

    private void createQuestionsRow(List<PastQuestion> questions, ViewGroup parent, RecyclerView recyclerView, PastQuestionType pastQuestionType) {
        // For an empty group, a placeholder message is added to the group's container and the
        // RecyclerView gets no adapter. The message is formatted with the type's label.
        if (questions.isEmpty()) {
            // Inflating with a null parent drops the root's XML layout params; parent.addView then
            // applies the container's defaults.
            View emptyAnswersView = LayoutInflater.from(getActivity()).inflate(R.layout.exam_v_emty_answers, null);
            ((TextView) emptyAnswersView.findViewById(R.id.messageView)).setText(getString(R.string.past_questions_empty_answers_placeholder, pastQuestionType.label));
            parent.addView(emptyAnswersView);
        } else {
            // Rows scroll sideways, in list order, not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            QuestionsAdapter questionsAdapter = new QuestionsAdapter(getActivity(), questions);
            recyclerView.setAdapter(questionsAdapter);
        }
    }

    /**
     * Despite the parameter name, this is called with each of the three lists. The stats text is
     * just the list size, so a list of 3 fills the template with 3. An empty list shows a fixed
     * string in grey instead.
     */
    private void setAccuracyText(List<PastQuestion> correctAnswers, TextView stats, FrameLayout frameLayout, TextView title){
        if (correctAnswers.isEmpty()) {
            stats.setText(R.string.exam_answers_empty_accuracy);
            stats.setTextColor(getResources().getColor(R.color.text_grey_inactive));
        } else {
            stats.setText(getString(R.string.exam_answers_accuracy_template, correctAnswers.size()));
        }
        // Merges title and stats into one description so a screen reader reads the frame as a
        // single item. It must run after the stats text is set.
        frameLayout.setContentDescription(title.getText() + "\n" + stats.getText());
    }
}
