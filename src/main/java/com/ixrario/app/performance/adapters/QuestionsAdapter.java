/*
 * Shows past questions as numbered buttons. Tapping one hands the answer id, the whole list and
 * that question's index to PastQuestionsActivity, which uses them to step between answers.
 */
package com.ixrario.app.performance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.performance.activities.PastQuestionsActivity;
import com.ixrario.app.performance.models.PastQuestion;

import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionHolder> {
    private final Context context;
    /**
     * Kept by reference and passed on to the activity, which indexes into this same list.
     */
    private final List<PastQuestion> questionsList;

    public QuestionsAdapter(Context context, List<PastQuestion> questionsList) {
        this.context = context;
        this.questionsList = questionsList;
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_li_answer_button, parent, false);
        return new QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        PastQuestion question = questionsList.get(position);
        holder.button.setText(String.valueOf(question.questionNumber));
        holder.button.setContentDescription("Question Number \n" + question.questionNumber);
        // The context must be a PastQuestionsActivity or the cast fails. indexOf returns the first
        // equal element, so the index matches the row position unless an earlier entry is equal to
        // this one.
        holder.button.setOnClickListener((view) -> {
            ((PastQuestionsActivity) context).showQuestionAnswer(question.answerId, questionsList, questionsList.indexOf(question));
        });
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        Button button;

        QuestionHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }
}
