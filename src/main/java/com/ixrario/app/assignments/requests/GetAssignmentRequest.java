/*
 * Builds an authenticated GET request for the assignments endpoint, adding an assignmentId query
 * parameter, and hands the reply to the listener parsed as one Assignment.
 */
package com.ixrario.app.assignments.requests;

import android.net.Uri;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

import java.util.Locale;

public class GetAssignmentRequest extends SecureRequest<Assignment> {
    public GetAssignmentRequest(
            Long assignmentId,
            Response.Listener<Assignment> responseListener,
            Response.ErrorListener errorListener) {
        super(buildUrl(assignmentId), Assignment.class, responseListener, errorListener, Method.GET);
    }

    private static String buildUrl(Long assignmentId) {
        Uri uri = Uri.parse(new IxraRioApi.Assignments().URL);
        uri = uri.buildUpon()
                .appendQueryParameter("assignmentId", String.format(Locale.US, "%d", assignmentId))
                .build();
        return uri.toString();
    }
}
