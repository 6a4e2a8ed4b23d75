/*
 * Sends one user answer for an assignment, plus a completion flag, to the assignments endpoint as
 * an authenticated PUT, and parses the reply as an AssignmentSyncDto. The body object is built
 * once in the constructor and exposed through the getParamsObj override.
 */
package com.ixrario.app.assignments.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.dtos.AssignmentDto;
import com.ixrario.app.common.dtos.AssignmentSyncDto;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class UpdateAssignmentRequest extends SecureRequest<AssignmentSyncDto> {
    private final AssignmentDto params;

    public UpdateAssignmentRequest(
            Response.Listener<AssignmentSyncDto> responseListener,
            Response.ErrorListener errorListener,
            Assignment assignment,
            Answer userAnswer,
            boolean isComplete) {
        super(
                new IxraRioApi.Assignments().URL,
                AssignmentSyncDto.class,
                responseListener,
                errorListener,
                Method.PUT
        );

        // The sync DTO takes a list, so the single answer is wrapped in a one-element list; a null
        // answer still becomes one null entry.
        List<Answer> userAnswers = new ArrayList<Answer>();
        userAnswers.add(userAnswer);
        params = new AssignmentSyncDto(assignment, userAnswers, isComplete);
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }
}
