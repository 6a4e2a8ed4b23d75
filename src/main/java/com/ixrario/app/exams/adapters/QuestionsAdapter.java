/*
 * Shows each question number as a button in a RecyclerView. Tapping a button calls
 * showQuestionAnswer on the hosting ExamReportActivity with that number and the whole list. The
 * list is kept as given, and the adapter never signals changes to it.
 */
package com.ixrario.app.exams.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.exams.activities.ExamReportActivity;

import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionHolder> {

    private final Context context;
    private final List<Integer> questionsList;

    public QuestionsAdapter(Context context, List<Integer> questionsList) {
        this.context = context;
        this.questionsList = questionsList;
    }
    @NonNull
    @Override
    public QuestionsAdapter.QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_li_answer_button, parent, false);

        return new QuestionsAdapter.QuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        // The list holds question numbers, not indexes, e.g. list [4, 7] at position 1 shows "7".
        // The click handler casts the context, so it must be an ExamReportActivity or the click
        // throws ClassCastException.
        Integer questionNumber = this.questionsList.get(position);

        // set text
        holder.questionButton.setText(String.valueOf(questionNumber));
        // set content description for screen reader
        holder.questionButton.setContentDescription("Question Number \n" + questionNumber);
        // set onClick listener
        holder.questionButton.setOnClickListener((view) -> ((ExamReportActivity) this.context).showQuestionAnswer(questionNumber, this.questionsList));

    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    /**
     * Caches the single button found under the button id so each bind avoids another lookup.
     */
    static class QuestionHolder extends RecyclerView.ViewHolder {

        Button questionButton;

        QuestionHolder(@NonNull View itemView) {
            super(itemView);
            questionButton = itemView.findViewById(R.id.button);
        }
    }
}
