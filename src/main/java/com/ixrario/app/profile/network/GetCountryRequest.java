/*
 * Volley request for the Country endpoint in IxraRioApi. It parses the body into a Country[] for
 * the success listener and sets the inherited skipResponse flag; failures go to the error
 * listener.
 */
package com.ixrario.app.profile.network;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Country;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetCountryRequest extends SecureRequest<Country[]> {
    public GetCountryRequest(Response.Listener<Country[]> listener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.Country().URL, Country[].class, listener, errorListener, 0);
        this.skipResponse = true;
    }
}
