/*
 * Issues an authenticated GET to the assignments endpoint with no query parameters and hands the
 * reply to the listener parsed as an Assignment array.
 */
package com.ixrario.app.assignments.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetStudentAssignmentsRequest extends SecureRequest<Assignment[]> {
    public GetStudentAssignmentsRequest(
            Response.Listener<Assignment[]> responseListener,
            Response.ErrorListener errorListener) {
        super(new IxraRioApi.Assignments().URL, Assignment[].class, responseListener, errorListener, Method.GET);
    }
}
