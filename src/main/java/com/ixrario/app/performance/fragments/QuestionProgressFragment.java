/*
 * Shows how many questions the user has answered correctly, per subject and per topic, plus
 * overall totals. reloadData runs on view creation, on swipe-to-refresh and on the try-again
 * button. It first waits for the question, topic and subject helpers to initialise. It then
 * combines subjects, subject progress, topic progress and the current user into a
 * QuestionProgressVo off the main thread and renders it on the main thread. getSubjectsCards
 * resets two running totals, and inflateCardForSubject adds to them per topic row, so the totals
 * are written only after every card is built.
 */
package com.ixrario.app.performance.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.models.QuestionProgressVo;
import com.ixrario.app.performance.models.QuestionsAccuracy;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionProgressFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup frameYourProgress;
    private TextView titleYourProgress;
    private TextView studentProgressText;
    private ViewGroup frameTotalQuestions;
    private TextView titleTotalQuestions;
    private TextView totalQuestionsText;
    private TextView errorLabel;
    private ViewGroup progressContainer;
    UiStateController uiStateController;
    /**
     * Running sums shared by getSubjectsCards and inflateCardForSubject; they are reset to zero at
     * the start of each render.
     */
    Long studentProgress;
    Long totalQuestions;

    public static Fragment getInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.performance_f_question_progress);
        Fragment fragment = new QuestionProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "QuestionProgressFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        frameYourProgress = view.findViewById(R.id.frameYourProgress);
        titleYourProgress = view.findViewById(R.id.titleYourProgress);
        studentProgressText = view.findViewById(R.id.studentProgress);
        frameTotalQuestions = view.findViewById(R.id.frameTotalQuestions);
        titleTotalQuestions = view.findViewById(R.id.titleTotalQuestions);
        totalQuestionsText = view.findViewById(R.id.totalQuestions);
        errorLabel = view.findViewById(R.id.error_label);
        progressContainer = view.findViewById(R.id.subjectCards);

        Button tryAgainBtn = view.findViewById(R.id.try_again_button);
        // The try-again button reuses the full reload path, including the loading state.
        tryAgainBtn.setOnClickListener(v -> reloadData());

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(view.findViewById(R.id.content_ui))
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        // Swipe-to-refresh uses the same reload path.
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        reloadData();
    }

    // ------------------- PRIVATE --------------

    private void reloadData(){
        // Each reload shows the loading pane and spinner, and resets the title.
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);
        getActivity().setTitle(R.string.question_progress);

        // The first zip waits for one item from each init observable and throws away the combined
        // value. It only orders the steps: the data queries start after the caches are ready. Zip
        // emits only as many items as its shortest source.
        Observable.zip(
                QuestionHelper.getInstance().initIfEmptyObservable(),
                LegalTopicHelper.getInstance().initIfEmptyObservable(),
                LegalSubjectHelper.getInstance().initIfEmptyObservable(),
                (a,b,c) -> new Object())
                .flatMap( it -> Observable.zip(
                        LegalSubjectHelper.getInstance().getBabyBarSubjectsObservable(),
                        AnswerHelper.getInstance().getSubjectProgressObservable(),
                        AnswerHelper.getInstance().getTopicProgressObservable(),
                        UserHelper.getInstance().getCurrentUserRx(true).toObservable(),
                        QuestionProgressVo::new))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // The view may be gone by the time the result arrives, so no views are touched
                    // then.
                    if (getView() == null) {
                        return;
                    }
                    // An empty subject list is treated as missing data and shows the error pane
                    // rather than empty content.
                    if (!vo.subjects.isEmpty()) {
                        getSubjectsCards(vo.subjects, vo.subjectAccuracy, vo.topicAccuracy, vo.userInfo);
                        uiStateController.setUiStateContent();
                    } else {
                        errorLabel.setText(R.string.no_data_no_internet_message);
                        uiStateController.setUiStateError();
                    }
                    // The spinner stops after either branch.
                    swipeRefreshLayout.setRefreshing(false);
                }, error -> {
                    if (getView() == null) {
                        return;
                    }
                    // On failure the error is logged and the user is sent to the main menu instead
                    // of seeing the error pane.
                    swipeRefreshLayout.setRefreshing(false);
                    FLog.logException(error);
                    IntentHelper.showMainMenu(getActivity());
                });
    }

    /**
     * A subject with no entry in the subject accuracy map gets no card and adds nothing to the
     * totals, even if its topics have answers.
     */
    private void getSubjectsCards(List<Subject> subjects, Map<Long, QuestionsAccuracy> subjectsAccuracy, Map<Long, QuestionsAccuracy> topicsAccuracy, UserInfo userInfo) {
        studentProgress = 0L;
        totalQuestions = 0L;
        // Clearing first keeps repeated reloads from stacking duplicate cards.
        progressContainer.removeAllViews();
        for (Subject subject : subjects) {
            QuestionsAccuracy subjectAccuracy = subjectsAccuracy.get(subject.getId());
            if(subjectAccuracy == null) {
                continue;
            }
            progressContainer.addView(inflateCardForSubject(subject, subjectAccuracy, topicsAccuracy, userInfo));
        }

        // These lines run after the loop because each card adds to the totals while it is built.
        studentProgressText.setText(String.valueOf(studentProgress));
        frameYourProgress.setContentDescription(titleYourProgress.getText() + "\n" + studentProgressText.getText());
        totalQuestionsText.setText(String.valueOf(totalQuestions));
        frameTotalQuestions.setContentDescription(titleTotalQuestions.getText() + "\n" + totalQuestionsText.getText());
    }

    /**
     * Builds one subject card: a header with the subject's accuracy and a hidden topic list that a
     * tap expands.
     */
    private View inflateCardForSubject(Subject subject, QuestionsAccuracy questionsAccuracy, Map<Long, QuestionsAccuracy> topicsAccuracy, UserInfo userInfo) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.common_li_question_progress, null);

        TextView label1 =  view.findViewById(R.id.label1);
        TextView label2 =  view.findViewById(R.id.label2);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        label1.setText(String.format("%s", subject.getSubject()));
        // For 7 correct of 10 answers this reads "7 of 10" in bold, and the bar below gets max 10
        // and progress 7, so it is 70% full.
        label2.setText(getBoldPerformance(String.format(Locale.getDefault(), "%d of %d", questionsAccuracy.correctAnswers, questionsAccuracy.allAnswers)));
        progressBar.setMax(questionsAccuracy.allAnswers.intValue());
        progressBar.setProgress(questionsAccuracy.correctAnswers.intValue());

        ViewGroup clickableContainer = view.findViewById(R.id.clickableLayout);
        ViewGroup expandedContainer = view.findViewById(R.id.floatingLayout);
        ViewGroup topics = view.findViewById(R.id.floatingContainer);
        clickableContainer.setOnClickListener((v) -> {
            // Toggles the topic list. The arrow shows right when collapsed and up when expanded,
            // and the announcement is chosen from the new state.
            expandedContainer.setVisibility(expandedContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            label1.setCompoundDrawablesWithIntrinsicBounds(expandedContainer.getVisibility() == View.GONE ? com.ixrario.app.R.drawable.ic_arrow_right : com.ixrario.app.R.drawable.ic_arrow_up, 0, 0, 0);
            clickableContainer.announceForAccessibility(expandedContainer.getVisibility() == View.VISIBLE ? "COLLAPSED" : "EXPAND");
        });

        // set accessibility actions
        clickableContainer.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The action label is recomputed each time node info is requested, so it follows
                // the current expansion state.
                String actionText = expandedContainer.getVisibility() == View.VISIBLE ? "COLLAPSED" : "EXPAND";
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, actionText));
            }
        });

        // The topics are fetched for the user's session flag, then sorted in place by sort order,
        // so the returned list itself is reordered.
        List<Topic> subjectTopics =   subject.getSortedTopics(userInfo.isBabyCurrentSession());
        Collections.sort( subjectTopics, (o1, o2) -> o1.getSortOrder().compareTo(o2.getSortOrder()));
        for (Topic  subjectTopic : subjectTopics) {
            View topicRow = LayoutInflater.from(getActivity()).inflate(R.layout.common_li_double_text_with_progress, null);

            TextView tLabel1 =  topicRow.findViewById(R.id.label1);
            TextView tLabel2 =  topicRow.findViewById(R.id.label2);
            ProgressBar tProgressBar = topicRow.findViewById(R.id.progressBar);

            QuestionsAccuracy topicAccuracy = topicsAccuracy.get( subjectTopic.getId());
            // A topic with no accuracy entry shows "0 of 0" with an empty bar but is still listed.
            long correct = (topicAccuracy != null) ? topicAccuracy.correctAnswers : 0L;
            long all = (topicAccuracy != null) ? topicAccuracy.allAnswers : 0L;
            tLabel2.setText(getBoldPerformance(String.format(Locale.getDefault(), "%d of %d", correct, all)));
            tProgressBar.setMax((int)all);
            tProgressBar.setProgress((int)correct);
            tLabel1.setText( subjectTopic.getTitle());
            topicRow.setContentDescription(tLabel1.getText() + "\n" + tLabel2.getText());

            topics.addView(topicRow);
            // The totals come from the topic rows, not the subject header. Topics at 3 of 5 and 2
            // of 4 add 9 to totalQuestions and 5 to studentProgress, which can differ from the
            // header's own figures.
            totalQuestions += all;
            studentProgress += correct;
        }
        return view;
    }

    private Spannable getBoldPerformance(String text) {
        Spannable boldSpannable = new SpannableStringBuilder(text);
        // The bold span covers the whole string, from index 0 to its length.
        boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return boldSpannable;
    }
}
