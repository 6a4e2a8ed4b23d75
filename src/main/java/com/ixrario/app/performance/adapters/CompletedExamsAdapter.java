/*
 * Lists completed exams in a RecyclerView, one row per exam, showing a bold title and a line with
 * the question count, percentage score and date taken. setItems swaps in a new list and redraws
 * every row. Each holder reaches back through its adapter for the context, the shared date format
 * and the owning ExamReportsFragment. A tap asks that fragment to show the exam report. A long
 * press leads through a confirm dialog to the fragment's deleteExam.
 */
package com.ixrario.app.performance.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.NCBEExam;
import com.ixrario.app.common.daos.RetakerExam;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.DialogHelper;
import com.ixrario.app.common.utils.ActionDialogElement;
import com.ixrario.app.exams.helpers.NCBEHelper;
import com.ixrario.app.exams.helpers.RetakerHelper;
import com.ixrario.app.performance.fragments.ExamReportsFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompletedExamsAdapter extends RecyclerView.Adapter<CompletedExamsAdapter.CompleteExamViewHolder> {
    private final Context context;
    ExamReportsFragment fragment;
    List<Exam> examList;
    /**
     * Created once per adapter and shared by every holder for the date text.
     */
    DateFormat mediumDateFormat;

    public CompletedExamsAdapter(Context context, ExamReportsFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.examList = new ArrayList<>();
        mediumDateFormat = DateFormatHelper.getMediumDateFormat();
    }

    /**
     * Replaces the list reference without copying and redraws all rows. A null list shows as empty
     * because getItemCount checks for it.
     */
    public void setItems(List<Exam> exams) {
        examList = exams;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CompleteExamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.performance_li_exam, parent, false);
        return new CompleteExamViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull CompleteExamViewHolder holder, int position) {
        Exam exam = examList.get(position);
        holder.bind(position, exam);
    }

    @Override
    public int getItemCount() {
        if (examList == null)
            return 0;
        return examList.size();
    }

    public static class CompleteExamViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CompletedExamsAdapter adapter;
        TextView examLabel;
        TextView description;

        View examLayout;

        public CompleteExamViewHolder(@NonNull View itemView, CompletedExamsAdapter adapter) {
            super(itemView);
            this.itemView = itemView;
            this.adapter = adapter;
            examLabel = itemView.findViewById(R.id.examLabel);
            description = itemView.findViewById(R.id.examDescription);
            examLayout = itemView.findViewById(R.id.examLayout);
        }

        /**
         * Sets fresh listeners on every bind, so a recycled row acts on the exam now bound to it
         * and not on an earlier one.
         */
        public void bind(int index, Exam exam) {
            examLayout.setOnClickListener((v) -> {
                adapter.fragment.showExamReport(exam);
            });

            examLabel.setText(Html.fromHtml(getExamNameString(index, exam)));

            // A missing correct count is treated as zero. The percentage uses integer division and
            // rounds down: 7 correct of 9 gives 700 / 9 = 77. A missing or zero total shows 0
            // instead of dividing by zero.
            int score = exam.getCorrectTotal() == null ? 0 : exam.getCorrectTotal();

            description.setText(String.format(Locale.getDefault(), "%d questions / %d%%, %s", exam.getQuestionTotal(),
                    exam.getQuestionTotal() == null || exam.getQuestionTotal() == 0 ? 0 : score * 100 / exam.getQuestionTotal(),
                    exam.getDateTaken() != null ? adapter.mediumDateFormat.format(exam.getDateTaken()) : ""));


            // A long press offers a single delete action, and deletion runs only through the
            // confirm dialog's first callback. Returning true consumes the press, so the tap
            // listener does not also fire.
            examLayout.setOnLongClickListener(v -> {
                List<ActionDialogElement> items = new ArrayList<>();
                items.add(new ActionDialogElement(adapter.context.getString(R.string.delete_button_text), (v2) -> {
                    DialogHelper.showDeleteCompletedExamDialog(adapter.context, () -> {
                        adapter.fragment.deleteExam(exam);
                    }, () -> {

                    });
                }));
                DialogHelper.showDialogForActions(items, adapter.context);
                return true;
            });
        }

        /**
         * Builds the HTML title. A stored exam name is used first. Otherwise the question type id
         * is looked up among NCBE exams, then retaker exams, with NCBE preferred when both match.
         * If neither matches or there is no id, the title is "Exam" plus the 1-based position, so
         * index 0 gives Exam 1.
         */
        private String getExamNameString(int counter, Exam exam) {
            StringBuilder builder = new StringBuilder();
            builder.append("<b>");
            if (exam.getExamName() == null) {
                if (exam.getQuestionTypeId() != null) {
                    NCBEExam ncbeExam = NCBEHelper.getInstance().getDataById(exam.getQuestionTypeId());
                    RetakerExam retakerExam = RetakerHelper.getInstance().getDataById(exam.getQuestionTypeId());
                    if (ncbeExam == null && retakerExam == null)
                        builder.append("<b>Exam ").append(counter + 1);
                    else {
                        String name = ncbeExam != null ? ncbeExam.getName() : retakerExam.getName();
                        builder.append("<b>").append(name);
                    }
                } else
                    builder.append("<b>Exam ").append(counter + 1);
            } else builder.append(exam.getExamName());
            return builder.append("</b>").toString();
        }
    }
}
