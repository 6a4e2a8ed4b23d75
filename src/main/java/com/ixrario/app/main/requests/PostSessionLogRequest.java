/*
 * Sends a list of user activity records to the session log endpoint as an authenticated POST and
 * expects an empty reply. The list is stored by reference and returned from getParamsObj, which
 * supplies the request body.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.base.network.responses.EmptyResponse;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.UserActivityRequestDto;
import com.android.volley.Response;

import java.util.List;

public class PostSessionLogRequest extends SecureRequest<EmptyResponse> {

    private final List<UserActivityRequestDto> params;

    public PostSessionLogRequest(List<UserActivityRequestDto> params, Response.Listener<EmptyResponse> responseListener,
                                 Response.ErrorListener errorListener) {
        super(new IxraRioApi.SessionLog().URL, EmptyResponse.class, responseListener, errorListener, Method.POST);
        this.params = params;
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }
}
