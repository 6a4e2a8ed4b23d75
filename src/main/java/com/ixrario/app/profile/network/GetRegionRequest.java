/*
 * Volley request for the Region endpoint in IxraRioApi. It parses the body into a Region[] for the
 * listener, and failures reach the error listener.
 */
package com.ixrario.app.profile.network;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Region;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetRegionRequest extends SecureRequest<Region[]> {
    public GetRegionRequest(Response.Listener<Region[]> listener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.Region().URL, Region[].class, listener, errorListener, 0);
    }
}
