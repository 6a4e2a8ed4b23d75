/*
 * Volley request for the LawSchool endpoint in IxraRioApi. The body is parsed into a LawSchool[]
 * for the success listener, and failures reach the error listener.
 */
package com.ixrario.app.profile.network;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.LawSchool;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetLawSchoolRequest extends SecureRequest<LawSchool[]> {
    public GetLawSchoolRequest(Response.Listener<LawSchool[]> listener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.LawSchool().URL, LawSchool[].class, listener, errorListener, 0);
    }
}
