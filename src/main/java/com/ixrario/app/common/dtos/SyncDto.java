/*
 * Bundles the payload for one sync call: an answer list plus either an exam or a reduced
 * assignment. Each constructor sets the answers and at most one of the other two fields, leaving
 * the rest null.
 */
package com.ixrario.app.common.dtos;

import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Exam;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncDto {

    @SerializedName("test")
    public Exam test;

    @SerializedName("studentAssignment")
    public SyncAssignmentDto studentAssignment;

    @SerializedName("answers")
    public List<Answer> answers;

    public SyncDto(SyncAssignmentDto assignment, List<Answer> answers) {
        this.studentAssignment = assignment;
        this.answers = answers;
    }

    /**
     * Only the answers are set here; test and studentAssignment stay null.
     */
    public SyncDto(List<Answer> answers) {
        this.answers = answers;
    }

    public SyncDto(Exam exam, List<Answer> answers) {
        this.test = exam;
        this.answers = answers;
    }

}
