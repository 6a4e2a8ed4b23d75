/*
 * Fills the assignment info dialog for one assignment: name, question count, mode, date range,
 * time limit and performance percentage. Each row gets a content description that joins its header
 * text and value text with a newline, so accessibility services read the row as one item. The time
 * limit and performance values are set only when they apply; otherwise the value views keep their
 * existing text, and that text also goes into the description.
 */
package com.ixrario.app.assignments.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrario.app.R;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.helpers.DateFormatHelper;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AssignmentInfoBindHelper {
    // Fills the assignment info dialog with the values and content descriptions of the given assignment
    public static void setDialogDataForAssignment(View v, Assignment assignment) {
        TextView assignmentTitle = v.findViewById(R.id.assignment_info_title);
        assignmentTitle.setText(assignment.getName());

        ViewGroup assignmentQuestionsLayout = v.findViewById(R.id.assignment_info_questions);
        TextView assignmentQuestionsHeader = v.findViewById(R.id.assignment_info_questions_header);
        TextView assignmentQuestionsValue = v.findViewById(R.id.assignment_info_questions_value);
        assignmentQuestionsValue.setText(String.format(Locale.US, "%d", assignment.getQuestionsTotal()));
        // Each description reads the header and value text back from the views, so it follows
        // whatever those views show at this point.
        assignmentQuestionsLayout.setContentDescription(assignmentQuestionsHeader.getText() + "\n" + assignmentQuestionsValue.getText());

        ViewGroup assignmentModeLayout = v.findViewById(R.id.assignment_info_mode);
        TextView assignmentModeHeader = v.findViewById(R.id.assignment_info_mode_header);
        TextView assignmentModeValue = ((TextView) v.findViewById(R.id.assignment_info_mode_value));
        assignmentModeValue.setText(assignment.getModeName());
        assignmentModeLayout.setContentDescription(assignmentModeHeader.getText() + "\n" + assignmentModeValue.getText());

        ViewGroup timePeriodLayout = v.findViewById(R.id.assignment_info_dates);
        TextView timePeriodHeader = v.findViewById(R.id.assignment_info_dates_header);
        TextView timePeriodValue = v.findViewById(R.id.assignment_info_dates_value);

        // The visible range leaves out the year, while the spoken description below uses the short
        // date format instead.
        timePeriodValue.setText(String.format(Locale.ENGLISH,
                "%s - %s",
                DateFormatHelper.formatDateWithoutYear(assignment.getStartDate()),
                DateFormatHelper.formatDateWithoutYear(assignment.getEndDate())));

        DateFormat dateFormat = DateFormatHelper.getShortDateFormat();
        String timePeriodContentDescription = String.format(Locale.ENGLISH,
                "%s - %s",
                dateFormat.format(assignment.getStartDate()),
                dateFormat.format(assignment.getEndDate()));

        timePeriodLayout.setContentDescription(timePeriodHeader.getText() + "\n" + timePeriodContentDescription);

        ViewGroup timeLimitLayout = v.findViewById(R.id.assignment_info_time_limit);
        TextView timeLimitHeader = v.findViewById(R.id.assignment_info_time_limit_header);
        TextView timeLimitValue = v.findViewById(R.id.assignment_info_time_limit_value);
        Long timeLimit = assignment.getCastedTimeLimit();

        // The limit is shown only for mode 1 with a non-null limit. It is converted from
        // milliseconds and truncated, so 90000 ms shows "1 min".
        if (assignment.getMode() == 1 && timeLimit != null) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(timeLimit);
            String timeLimitString = String.format(Locale.getDefault(), "%d min", minutes);
            timeLimitValue.setText(timeLimitString);
        }
        timeLimitLayout.setContentDescription(timeLimitHeader.getText() + "\n" + timeLimitValue.getText());

        ViewGroup performanceLayout = v.findViewById(R.id.assignment_info_performance);
        TextView performanceHeader = v.findViewById(R.id.assignment_info_performance_header);
        TextView performanceValue = v.findViewById(R.id.assignment_info_performance_value);
        String performance = calculatePerformance(assignment);

        if (performance != null) {
            performanceValue.setText(performance);
        }
        performanceLayout.setContentDescription(performanceHeader.getText() + "\n" + performanceValue.getText());
    }

    /**
     * Returns null, leaving the view's text untouched, when the question total is missing or zero,
     * when the assignment is locked, or when it is not completed. The zero check also rules out
     * dividing by zero.
     */
    private static String calculatePerformance(Assignment assignment) {
        if (assignment.getQuestionsTotal() != null && assignment.getQuestionsTotal() != 0) {
            if (assignment.getIsLocked()) return null;

            if (assignment.getCompleted() != null && assignment.getCompleted()) {
                NumberFormat format = NumberFormat.getPercentInstance();
                // The cast forces floating-point division. For example, 3 correct out of 4 gives
                // 0.75, which the percent format shows as "75%" in a US locale.
                return format.format((double) assignment.getCorrectTotal() / assignment.getQuestionsTotal());
            }
        }
        return null;
    }

}
