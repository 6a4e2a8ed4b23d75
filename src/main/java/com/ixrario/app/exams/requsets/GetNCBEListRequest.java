/*
 * Secure request to the NCBE list endpoint whose response body is parsed into an NCBEExam array
 * and passed to the success listener. It passes the integer 0 to the base class, as the retaker
 * list request does.
 */
package com.ixrario.app.exams.requsets;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.NCBEExam;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetNCBEListRequest extends SecureRequest<NCBEExam[]> {

    public GetNCBEListRequest(Response.Listener<NCBEExam[]> successListener,
                              Response.ErrorListener errorListener) {
        super(
                new IxraRioApi.NCBEList().URL,
                NCBEExam[].class,
                successListener,
                errorListener,
                0
        );
    }

}
