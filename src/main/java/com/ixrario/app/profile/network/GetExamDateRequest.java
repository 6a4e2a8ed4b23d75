/*
 * Volley request for the BarExamDate endpoint in IxraRioApi. The body is parsed into a
 * BarExamDate[] for the success listener, and failures reach the error listener.
 */
package com.ixrario.app.profile.network;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.BarExamDate;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetExamDateRequest extends SecureRequest<BarExamDate[]> {
    public GetExamDateRequest(Response.Listener<BarExamDate[]> listener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.BarExamDate().URL, BarExamDate[].class, listener, errorListener, 0);
    }
}
