/*
 * Authenticated GET of the legal topic list from its fixed endpoint, the body converted into a
 * Topic array for the listener.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetLegalTopicsRequest extends SecureRequest<Topic[]> {
    public GetLegalTopicsRequest(Response.Listener<Topic[]> responseListener, Response.ErrorListener errorListener) {
        super(
                new IxraRioApi.LegalTopics().URL,
                Topic[].class,
                responseListener,
                errorListener,
                Method.GET
        );
    }
}
