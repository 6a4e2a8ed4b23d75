/*
 * Secure request to the retaker list endpoint whose response body is parsed into a RetakerExam
 * array. It has the same shape as the NCBE list request, down to the 0 passed to the base class.
 */
package com.ixrario.app.exams.requsets;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.RetakerExam;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetRetakerListRequest extends SecureRequest<RetakerExam[]> {

    public GetRetakerListRequest(Response.Listener<RetakerExam[]> successListener, Response.ErrorListener errorListener) {
        super(
                new IxraRioApi.RetakerList().URL,
                RetakerExam[].class,
                successListener,
                errorListener,
                0
        );
    }


}
