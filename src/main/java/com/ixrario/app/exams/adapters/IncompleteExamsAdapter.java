/*
 * Lists unfinished exams as RecyclerView rows, each showing a bold HTML label, the question count
 * and a short date. The fragment supplies rows through setItems. Tapping a row hands its exam to
 * the fragment's continueExam. The delete icon opens a confirmation dialog, and confirming calls
 * the fragment's deleteExam. View holders reach the context and the fragment through the adapter
 * reference each one keeps.
 */
package com.ixrario.app.exams.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.NCBEExam;
import com.ixrario.app.common.daos.RetakerExam;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.exams.fragments.IncompleteExamsFragment;
import com.ixrario.app.exams.helpers.NCBEHelper;
import com.ixrario.app.exams.helpers.RetakerHelper;

import java.util.ArrayList;
import java.util.List;

public class IncompleteExamsAdapter extends RecyclerView.Adapter<IncompleteExamsAdapter.IncompleteExamViewHolder> {

    private final Context context;
    /**
     * Replaced wholesale by setItems and may become null there, which getItemCount treats as an
     * empty list.
     */
    List<Exam> examList;
    IncompleteExamsFragment fragment;

    public IncompleteExamsAdapter(Context context, IncompleteExamsFragment fragment) {
        this.context = context;
        examList = new ArrayList<>();
        this.fragment = fragment;
    }

    /**
     * Keeps the given list object itself and rebinds every row, so later changes to that list show
     * only after another notify.
     */
    public void setItems(List<Exam> items) {
        this.examList = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public IncompleteExamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.exams_li_incomplete, parent, false);
        return new IncompleteExamViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull IncompleteExamViewHolder holder, int position) {
        Exam exam = examList.get(position);
        holder.bind(position, exam);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked to read it.
        return examList == null ? 0 : examList.size();
    }

    public static class IncompleteExamViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView examLabel, description;
        ImageView deleteExam;
        IncompleteExamsAdapter adapter;
        View examLayout;

        public IncompleteExamViewHolder(View itemView, IncompleteExamsAdapter adapter) {
            super(itemView);
            this.itemView = itemView;
            this.adapter = adapter;
            examLabel = itemView.findViewById(R.id.examLabel);
            description = itemView.findViewById(R.id.examDescription);
            deleteExam = itemView.findViewById(R.id.delete);
            examLayout = itemView.findViewById(R.id.examLayout);
        }

        /**
         * Listeners are set again on every bind because holders are recycled, so each closure
         * captures the exam and position for this row only.
         */
        public void bind(int position, Exam exam) {

            // This is to set the onclick listener
            examLayout.setOnClickListener((view) -> adapter.fragment.continueExam(exam));


            examLabel.setText(Html.fromHtml(getExamNameString(position, exam)));
            description.setText(String.format("%d questions, %s", exam.getQuestionTotal(), DateFormatHelper.formatHumanShortDate(exam.getDateTaken())));

            deleteExam.setOnClickListener((view) -> {

                // The position passed here is the one captured at bind time, and the empty second
                // callback means cancelling does nothing.
                DialogHelper.showDeleteIncompleteExamDialog(adapter.context, position, () -> {
                    adapter.fragment.deleteExam(exam);
                }, () -> {

                });


            });
        }

        // Builds the bold HTML label for the exam, falling back to its position
        private String getExamNameString(int position, Exam exam) {
            StringBuilder examNameBuilder = new StringBuilder();
            examNameBuilder.append("<b>");

            // The same question type id is looked up in both helpers, and when both match, the
            // NCBE name is used.
            NCBEExam ncbeExam = NCBEHelper.getInstance().getDataById(exam.getQuestionTypeId());
            RetakerExam retakerExam = RetakerHelper.getInstance().getDataById(exam.getQuestionTypeId());

            // With no match, the stored exam name is used if present, otherwise a positional
            // label, e.g. position 2 gives "Exam 3".
            if (ncbeExam == null && retakerExam == null) {
                if (exam.getExamName() != null) {
                    examNameBuilder.append(exam.getExamName());
                } else {
                    examNameBuilder.append("<b>Exam ").append(position + 1);
                }
            } else {
                // A matched name is appended after the positional label, e.g. name "Practice" at
                // position 0 gives "Exam 1 (Practice)".
                String examName = ncbeExam != null ? ncbeExam.getName() : retakerExam.getName();
                if (examName != null) {
                    examNameBuilder.append("<b>Exam ").append(position + 1)
                            .append(" (").append(examName).append(")");
                } else {
                    examNameBuilder.append("<b>Exam ").append(position + 1);
                }
            }
            examNameBuilder.append("</b>");
            return examNameBuilder.toString();
        }


    }

}
