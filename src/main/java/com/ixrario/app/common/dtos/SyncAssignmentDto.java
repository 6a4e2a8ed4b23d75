/*
 * Reduces an Assignment to its id, completion flag and time taken for sync uploads. The fields are
 * private, so only the static factory or Gson reflection sets them.
 */
package com.ixrario.app.common.dtos;

import com.ixrario.app.common.daos.Assignment;
import com.google.gson.annotations.SerializedName;

public class SyncAssignmentDto {

    @SerializedName("assignmentId")
    private Long assignmentId;

    @SerializedName("completed")
    private Boolean completed;

    @SerializedName("timeTaken")
    private Long timeTaken;

    public SyncAssignmentDto() {
    }

    /**
     * A null assignment gives null instead of an empty DTO, so callers must expect null back.
     */
    public static SyncAssignmentDto fromAssignment(Assignment assignment) {
        if (assignment == null) {
            return null;
        }
        SyncAssignmentDto syncAssignment = new SyncAssignmentDto();
        syncAssignment.assignmentId = assignment.getAssignmentId();
        syncAssignment.completed = assignment.getCompleted();
        syncAssignment.timeTaken = assignment.getTimeTaken();
        return syncAssignment;
    }


}
