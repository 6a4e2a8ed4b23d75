/*
 * Builds an authenticated GET request for the answers endpoint, adding an assignmentId query
 * parameter, and hands the JSON reply to the listener parsed as an Answer array.
 */
package com.ixrario.app.assignments.requests;

import android.net.Uri;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

import java.util.Locale;

public class GetAssignmentAnswersRequest extends SecureRequest<Answer[]> {
    public GetAssignmentAnswersRequest(
            Long assignmentId,
            Response.Listener<Answer[]> responseListener,
            Response.ErrorListener errorListener) {
        super(buildUrl(assignmentId), Answer[].class, responseListener, errorListener, Method.GET);
    }

    private static String buildUrl(Long assignmentId) {
        Uri uri = Uri.parse(new IxraRioApi.Answers().URL);
        uri = uri.buildUpon()
                .appendQueryParameter("assignmentId", String.format(Locale.US, "%d", assignmentId))
                .build();
        return uri.toString();
    }
}
