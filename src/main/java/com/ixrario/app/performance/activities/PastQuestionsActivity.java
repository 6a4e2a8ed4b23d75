/*
 * Shows a set of past questions and lets the user step through their answers one at a time. The
 * starting fragment lists the questions parsed from the JSON "pastQuestions" intent extra.
 * Choosing one calls showQuestionAnswer, which records the list and position and pushes an answer
 * fragment. The next and previous toolbar buttons, added by showToolbarButtons, move the shared
 * index and update the answer fragment in place. The index and list are saved across recreation,
 * but only after a question has been opened.
 */
package com.ixrario.app.performance.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.performance.fragments.PastQuestionFragment;
import com.ixrario.app.performance.fragments.PastQuestionsFragment;
import com.ixrario.app.performance.models.PastQuestion;
import com.ixrario.app.performance.models.PastQuestions;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PastQuestionsActivity extends BaseNavDrawerActivity {
    PastQuestions pastQuestions;
    List<PastQuestion> questions;
    /**
     * Position in questions of the answer on screen. It stays null until a question is opened or
     * restored, and saving state is skipped while it is null.
     */
    Integer currentQuestion;

    @Override
    protected Fragment createFragment() {
        // Assumes the launching intent carries extras holding the "pastQuestions" JSON; the parsed
        // object feeds the list fragment.
        final Bundle extras = getIntent().getExtras();
        String pastQuestionsString = extras.getString("pastQuestions");
        PastQuestions pastQuestions = JsonUtils.getGson().fromJson(pastQuestionsString, PastQuestions.class);
        return PastQuestionsFragment.getInstance(pastQuestions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Restores the open question only when an earlier save wrote "currentIndex". The list is
        // rebuilt from its JSON form through a TypeToken, so Gson creates PastQuestion elements
        // rather than untyped maps.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentIndex")) {
            currentQuestion = savedInstanceState.getInt("currentIndex", -1);
            String questionsString = savedInstanceState.getString("questionList");
            Type listType = new TypeToken<List<PastQuestion>>() {
            }.getType();
            questions = JsonUtils.getGson().fromJson(questionsString, listType);
        }
        // Parses the intent's question set into the field on every creation, whether or not state
        // was restored.
        if (extras != null) {
            String pastQuestionsString = extras.getString("pastQuestions");
            pastQuestions = JsonUtils.getGson().fromJson(pastQuestionsString, PastQuestions.class);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentQuestion != null) {
            outState.putInt("currentIndex", currentQuestion);
            outState.putString("questionList", JsonUtils.getGson().toJson(questions));
        }
    }

    @Override
    protected String getLogTag() {
        return "PastQuestionsActivity";
    }

    /**
     * Called from the question list. It stores the list and the tapped index so next and previous
     * can walk it, then pushes the answer view for the tapped question.
     */
    public void showQuestionAnswer(String answerId, List<PastQuestion> questions, Integer currentQuestion) {
        this.questions = questions;
        this.currentQuestion = currentQuestion;
        pushFragment(PastQuestionFragment.getInstance(answerId));
    }

    /**
     * Requires questions and currentQuestion to be set and the container to hold a
     * PastQuestionFragment. With three questions at index 1, the index moves to 2 and the fragment
     * shows the third answer. At index 2 nothing happens, because 2 is not below 2.
     */
    public void showNextQuestion() {
        if (currentQuestion < questions.size() - 1) {
            currentQuestion += 1;
            // Updates the fragment already on screen instead of pushing a new one.
            PastQuestionFragment fragment = (PastQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            fragment.setAnswerId(questions.get(currentQuestion).answerId);
            updateBarEnabledState();
        }
    }

    public void showPreviousQuestion() {
        if (currentQuestion > 0) {
            currentQuestion -= 1;
            PastQuestionFragment fragment = (PastQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            fragment.setAnswerId(questions.get(currentQuestion).answerId);
            updateBarEnabledState();
        }
    }

    private void updateBarEnabledState() {
        // Next is enabled only below the last index and previous only above zero. Both ids must
        // already be in the toolbar, which showToolbarButtons ensures.
        toolbar.findViewById(R.id.next).setEnabled(currentQuestion < questions.size() - 1);
        toolbar.findViewById(R.id.previous).setEnabled(currentQuestion > 0);
    }

    public void showToolbarButtons() {
        // Inflated without a parent, then placed into toolbarArea after its old children are
        // removed, so repeated calls leave only one set of buttons.
        View toolbarButtons = getLayoutInflater().inflate(R.layout.exam_toolbar_report, null);
        LinearLayout toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT
        );
        toolbarArea.removeAllViews();
        toolbarArea.setLayoutParams(params);
        toolbarArea.addView(toolbarButtons);

        toolbarButtons.findViewById(R.id.next).setOnClickListener(v -> showNextQuestion());
        toolbarButtons.findViewById(R.id.previous).setOnClickListener(v -> showPreviousQuestion());
        // Sets the initial enabled state, so questions and currentQuestion must already be set
        // when this runs.
        updateBarEnabledState();
    }

    /**
     * Removes everything showToolbarButtons placed, including the next and previous buttons.
     */
    public void clearToolbar() {
        LinearLayout toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        toolbarArea.removeAllViews();
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }
}
