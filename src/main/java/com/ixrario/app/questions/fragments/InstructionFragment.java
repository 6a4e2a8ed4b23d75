/*
 * Shows instruction text read from a raw HTML resource and, when the user continues, makes sure
 * questions are loaded before telling the host through InstructionConfirmedListener. The host
 * activity is cast to that interface without a check, so it must implement it. Arguments decide
 * whether the screen continues on its own and whether a practice check runs first: the check
 * combines subject data with the user's saved filter into a PracticeQuestionsFilter, and it
 * disables the continue button when that filter yields no question.
 */
package com.ixrario.app.questions.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.utils.FontUtils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;
import com.ixrario.app.questions.models.PracticeQuestionsFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InstructionFragment extends BaseFragment {

    private UiStateController uiStateController;

    /**
     * The question limit is optional; a null limit leaves its key out of the arguments.
     */
    public static Fragment getInstance(boolean autoContinue, Integer questionCountLimit, boolean enableQuestionFilter) {

        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.questions_f_instruction);
        args.putBoolean("AUTO_CONTINUE", autoContinue);
        args.putBoolean("ARG_ENABLE_QUESTION_FILTER", enableQuestionFilter);
        if (questionCountLimit != null)
            args.putInt("questionCountLimit", questionCountLimit);

        Fragment fragment = new InstructionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean autoContinue = false;
    private Integer questionCountLimit;
    /**
     * Defaults to true, so the practice check runs unless the arguments turn it off.
     */
    private boolean enableFilter = true;

    @Override
    protected String getLogTag() {
        return "InstructionFragment";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            autoContinue = args.getBoolean("AUTO_CONTINUE", false);
            // The key is absent when the limit is null, so the limit stays null then.
            questionCountLimit = args.containsKey("questionCountLimit") ? args.getInt("questionCountLimit") : null;
            enableFilter = args.getBoolean("ARG_ENABLE_QUESTION_FILTER", true);
        }

        TextView instructionTextView = view.findViewById(R.id.instruction);
        FontUtils.setScalableTextSize(instructionTextView);

        instructionTextView.setText(Html.fromHtml(getInstructionFromRaw(R.raw.instruction)));
        AppCompatButton continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(view1 -> onContinueClicked());

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        getActivity().setTitle(R.string.instructions);

        // With the filter check off, nothing is verified; the screen either continues at once or
        // waits for the button.
        if (!enableFilter) {
            if (autoContinue)
                onContinueClicked();

            return;
        }

        // An exam that continues on its own skips the practice check entirely.
        if (((InstructionConfirmedListener) getActivity()).isExam() && autoContinue) {
            onContinueClicked();
            return;
        }

        // Subject data is combined with the user's saved question filter, and the resulting filter
        // is tested by asking a generator for one question.
        LegalSubjectHelper.getInstance().getDataSafeObservable()
                .flatMap(data -> UserHelper.getInstance().getFilterQuestion().toObservable()
                        .map(filterQuest -> new PracticeQuestionsFilter(filterQuest, data)))
                .subscribe(filter -> {
                    // Results that arrive after the view is gone are ignored, so no dialog or
                    // click handling runs on a destroyed screen.
                    if (getView() == null) return;
                    // A null first question means the filter matches nothing; the user gets a
                    // data-missing alert and cannot continue.
                    if (QuestionHelper.getInstance().makeQuestionGenerator(filter).generateNextQuestion() == null) {
                        AlertDialogHelper.showDataMissingAlert(getActivity());
                        continueButton.setEnabled(false);
                    } else {
                        if (autoContinue) {
                            onContinueClicked();
                        }
                    }
                }, throwable -> {
                    if (getView() == null) return;
                    AlertDialogHelper.showDataMissingAlert(getActivity());
                    FLog.e("InstructionFragment", throwable.toString());
                });

    }

    /**
     * Reads the raw resource line by line; readLine drops line endings, so lines are joined with
     * no separator, and layout relies on the HTML markup.
     */
    public String getInstructionFromRaw(int instructionId) {
        // Creating the input Stream to read from resources
        InputStream inputStream = getResources().
                openRawResource(instructionId);

        StringBuffer fileContent = new StringBuffer();

        // creating a buffered reader object
        BufferedReader reader = new BufferedReader(new
                InputStreamReader(inputStream));

        // this will read the data
        String text;
        try {
            while ((text = reader.readLine()) != null) {
                fileContent.append(text);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent.toString();
    }

    /**
     * Shows loading, makes sure questions are loaded, and then passes the optional limit to the
     * host.
     */
    public void onContinueClicked() {
        uiStateController.setUiStateLoading();
        QuestionHelper.getInstance()
                .initIfEmptyObservable()
                .subscribe(success -> {
                    if (getView() == null) return;
                    ((InstructionConfirmedListener) getActivity()).onInstructionRead(questionCountLimit);
                }, throwable -> {
                    FLog.e("InstructionFragment", throwable.toString());
                    // On failure the screen goes back to the content state, so the continue button
                    // can be pressed again.
                    if (getView() != null) uiStateController.setUiStateContent();
                });
    }

    public interface InstructionConfirmedListener {
        void onInstructionRead(Integer questionCountLimit);

        boolean isExam();
    }
}
