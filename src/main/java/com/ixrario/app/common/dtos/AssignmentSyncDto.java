/*
 * Extends the assignment snapshot with the list of answers and an option to report the assignment
 * as completed.
 */
package com.ixrario.app.common.dtos;

import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssignmentSyncDto extends AssignmentDto {
    @SerializedName("answers")
    public List<Answer> answers;

    public AssignmentSyncDto(Assignment assignment, List<Answer> assignmentAnswers, boolean forceCompleted) {
        super(assignment);
        this.answers = assignmentAnswers;
        // When forceCompleted is true, the || short-circuits and the assignment's own flag is not
        // read at all.
        this.completed = forceCompleted || assignment.getCompleted();
    }
}
