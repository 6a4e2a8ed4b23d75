/*
 * Shows assignments as RecyclerView rows, each filled by a view holder that sets the name, a built
 * description (question count, status text, start and end dates), a status color, an optional time
 * limit and click handling chosen by the assignment's status. The owning fragment hands in the
 * list through setItems and receives row taps: completed rows go to its report method and
 * available rows to its question method. Each holder reaches the context, the fragment and the
 * date format through the adapter that created it, so all rows share one formatter.
 */
package com.ixrario.app.assignments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrario.app.R;
import com.ixrario.app.assignments.fragments.AssignmentListFragment;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.DialogHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AssignmentListAdapter extends RecyclerView.Adapter<AssignmentListAdapter.AssignmentViewHolder> {

    private final Context context;
    private final AssignmentListFragment fragment;
    private List<Assignment> assignmentList;
    /**
     * Created once in the constructor and used by every holder to format start and end dates.
     */
    DateFormat shortDateFormat;

    public AssignmentListAdapter(Context context, AssignmentListFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.assignmentList = new ArrayList<>();
        shortDateFormat = DateFormatHelper.getShortDateFormat();
    }

    /**
     * Stores the given list reference without copying it, then redraws every row; a null list
     * gives zero rows through getItemCount.
     */
    public void setItems(List<Assignment> assignments) {
        this.assignmentList = assignments;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AssignmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.assignment_li, parent, false);
        return new AssignmentViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull AssignmentViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount(), so get stays in range.
        holder.bind(assignmentList.get(position));
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setItems.
        return assignmentList == null ? 0 : assignmentList.size();
    }


    /**
     * Static nested class, so it reaches the adapter's context, fragment and formatter through the
     * explicit adapter field.
     */
    static class AssignmentViewHolder extends RecyclerView.ViewHolder {

        private final AssignmentListAdapter adapter;

        TextView assignmentName;
        ViewGroup examLayout;
        TextView assignmentDescription;
        TextView timeLimit;
        View infoIcon;
        View startIcon;

        AssignmentViewHolder(@NonNull View itemView, AssignmentListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;

            this.examLayout = itemView.findViewById(R.id.examLayout);
            this.assignmentName = itemView.findViewById(R.id.assignmentLabel);
            this.assignmentDescription = itemView.findViewById(R.id.assignmentDescription);
            this.timeLimit = itemView.findViewById(R.id.timeLimit);
            this.infoIcon = itemView.findViewById(R.id.info_icon);
            this.startIcon = itemView.findViewById(R.id.startIcon);
        }

        /**
         * Locked and Expired rows are grey and the other three statuses are black; a status
         * outside these five returns 0, which as an ARGB color is fully transparent. A null status
         * throws NullPointerException at the switch.
         */
        private int getColorForAssignmentStatus(Assignment.Status status) {
            final Resources resources = adapter.context.getResources();
            switch (status) {

                case Locked:
                case Expired:
                    return resources.getColor(R.color.text_grey);
                case Completed:
                case Available:
                case Upcoming:
                    return resources.getColor(R.color.text_black);

            }
            return 0;
        }

        /**
         * Checks the completed flag itself, so a tap opens a report only when getCompleted() is
         * true, whatever the status says.
         */
        private void showReportForAssignment(Assignment assignment) {
            if (assignment.getCompleted()) {
                adapter.fragment.showAssignmentReport(assignment.getAssignmentId());
            }
        }

        /**
         * The reverse guard: the exam opens only while getCompleted() is false.
         */
        private void showAssignmentExam(Assignment assignment) {
            if (!assignment.getCompleted()) {
                adapter.fragment.showAssignmentQuestion(assignment.getAssignmentId(), assignment.getMode());
            }
        }

        /**
         * Holders are recycled, so every bind resets visibility, enabled state, listeners, colors
         * and texts; otherwise a reused row would keep the previous assignment's handlers.
         */
        public void bind(Assignment assignment) {

            assignmentName.setText(assignment.getName());
            final String assignmentDescription = getAssignmentDescription(assignment);
            this.assignmentDescription.setText(assignmentDescription);

            final int colorForAssignmentStatus = getColorForAssignmentStatus(assignment.getAssignmentStatus());
            this.assignmentDescription.setTextColor(colorForAssignmentStatus);
            timeLimit.setTextColor(colorForAssignmentStatus);
            // Expired and Upcoming rows hide the start icon and ignore taps; Locked rows take taps
            // but only show the locked alert; Completed rows open the report; Available rows open
            // the exam. The info dialog's first callback does the same as a row tap for Completed
            // and Available, and nothing otherwise.
            switch (assignment.getAssignmentStatus()) {

                case Expired:
                case Upcoming:
                    startIcon.setVisibility(View.GONE);
                    examLayout.setEnabled(false);
                    examLayout.setOnClickListener(null);
                    infoIcon.setOnClickListener(view -> DialogHelper.showAssignmentInfoDialog(adapter.context, assignment, () -> {

                    }, () -> {

                    }));
                    break;
                case Locked:
                    startIcon.setVisibility(View.GONE);
                    examLayout.setEnabled(true);
                    examLayout.setOnClickListener(view -> DialogHelper.showDialog(adapter.context, adapter.context.getString(R.string.assignment_locked_alert), () -> {}));
                    infoIcon.setOnClickListener(view -> DialogHelper.showAssignmentInfoDialog(adapter.context, assignment, () -> {

                    }, () -> {

                    }));
                    break;
                case Completed:
                    startIcon.setVisibility(View.VISIBLE);
                    examLayout.setEnabled(true);
                    examLayout.setOnClickListener(view -> showReportForAssignment(assignment));
                    infoIcon.setOnClickListener(view -> DialogHelper.showAssignmentInfoDialog(adapter.context, assignment, () -> showReportForAssignment(assignment), () -> {

                    }));
                    break;

                case Available:
                    startIcon.setVisibility(View.VISIBLE);
                    examLayout.setEnabled(true);
                    examLayout.setOnClickListener(view -> showAssignmentExam(assignment));
                    infoIcon.setOnClickListener(view -> DialogHelper.showAssignmentInfoDialog(adapter.context, assignment, () -> showAssignmentExam(assignment), () -> {

                    }));
            }


            // Set on every bind, so the info icon stays usable even on a disabled row.
            infoIcon.setEnabled(true);
            infoIcon.setClickable(true);

            // Only mode 1 with a non-null limit shows a time; the millisecond value becomes whole
            // minutes, truncated, e.g. 5,400,000 ms gives "90 \nmin" and 150,000 ms gives "2
            // \nmin". Otherwise the text is cleared so a recycled row does not keep an old limit.
            final Long castedTimeLimit = assignment.getCastedTimeLimit();
            if (assignment.getMode() == 1 && castedTimeLimit != null) {
                final String timeLimitText = String.format(Locale.getDefault(), "%d \nmin", TimeUnit.MILLISECONDS.toMinutes(castedTimeLimit));
                timeLimit.setText(timeLimitText);
            } else {
                timeLimit.setText("");
            }

            // Joins name, description and, only when not empty, the time limit with newlines for
            // accessibility services; it reads the texts just set, so it must come after them.
            examLayout.setContentDescription(assignmentName.getText()
                    + "\n"
                    + this.assignmentDescription.getText()
                    + (timeLimit.getText().length() > 0 ? ("\n" + timeLimit.getText()) : ""));
        }

        /**
         * Builds "<count><questions text><status text>\n<start label>: <date> / <end label>:
         * <date>". For a completed assignment the locked flag picks the locked or completed text;
         * otherwise isExpired picks the expired or incomplete text. A missing date leaves nothing
         * after its label.
         */
        private String getAssignmentDescription(Assignment assignment) {
            final StringBuilder stringBuilder = new StringBuilder();

            stringBuilder
                    .append(assignment.getQuestionsTotal())
                    .append(adapter.context.getString(R.string.assignemnts_questions_description));

            if (assignment.getCompleted()) {
                if (assignment.getIsLocked()) {
                    stringBuilder.append(adapter.context.getString(R.string.assignment_locked_description));
                } else {
                    stringBuilder
                            .append(adapter.context.getString(R.string.assignment_completed_description));
                }
            } else {
                if (assignment.isExpired()) {
                    stringBuilder
                            .append(adapter.context.getString(R.string.assignment_expired_description));
                } else {
                    stringBuilder
                            .append(adapter.context.getString(R.string.assignment_incomplete_description));
                }
            }

            //add dates
            stringBuilder
                    .append("\n")
                    .append(String.format(
                            "%s: %s / %s: %s",
                            adapter.context.getString(R.string.start_date),
                            assignment.getStartDate() != null ? adapter.shortDateFormat.format(assignment.getStartDate()) : "",
                            adapter.context.getString(R.string.end_date),
                            assignment.getEndDate() != null ? adapter.shortDateFormat.format(assignment.getEndDate()) : ""));

            return stringBuilder.toString();
        }

    }


}
