/*
 * Authenticated GET of the user's exams from a fixed endpoint, with the body converted into an
 * Exam array and skipResponse set by the constructor.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetUserExamsRequest extends SecureRequest<Exam[]> {

    public GetUserExamsRequest(Response.Listener<Exam[]> responseListener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.UserExams().URL, Exam[].class, responseListener, errorListener, Method.GET);
        skipResponse = true;
    }
}
