/*
 * Authenticated GET of the legal subject list from its fixed endpoint, with the body converted
 * into a Subject array for the listener; no query parameters are sent.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetLegalSubjectsRequest extends SecureRequest<Subject[]> {
    public GetLegalSubjectsRequest(Response.Listener<Subject[]> responseListener,
                                   Response.ErrorListener errorListener) {
        super(
                new IxraRioApi.LegalSubject().URL,
                Subject[].class,
                responseListener,
                errorListener,
                Method.GET);
    }
}
