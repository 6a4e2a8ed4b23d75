/*
 * Carries a snapshot of a student's assignment progress for JSON output, using Gson's
 * SerializedName to fix each field's key. The constructor copies each field from an Assignment,
 * and subclasses may overwrite the public fields after calling it.
 */
package com.ixrario.app.common.dtos;

import com.ixrario.app.common.daos.Assignment;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AssignmentDto {
    @SerializedName("studentId")
    public Long studentId;

    @SerializedName("assignmentId")
    public Long assignmentId;

    @SerializedName("endDate")
    public Date endDate;

    @SerializedName("lastQuestion")
    public Long lastQuestion;

    @SerializedName("timeTaken")
    public Long timeTaken;

    @SerializedName("completed")
    public Boolean completed;

    @SerializedName("correctTotal")
    public Integer correctTotal;
    @SerializedName("assignmentAnswers")
    public String[] assignmentAnswers;

    /**
     * The assignment must be non-null because every line dereferences it; assignmentAnswers comes
     * from getAnswersArray rather than the stored answer string.
     */
    public AssignmentDto(Assignment assignment) {
        this.studentId = assignment.getStudentId();
        this.assignmentId = assignment.getAssignmentId();
        this.endDate = assignment.getEndDate();
        this.lastQuestion = assignment.getLastQuestion();
        this.timeTaken = assignment.getTimeTaken();
        this.completed = assignment.getCompleted();
        this.correctTotal = assignment.getCorrectTotal();
        this.assignmentAnswers = assignment.getAnswersArray();
    }
}
