package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.VideoSubject;
import com.android.volley.Response;

/**
 * GET of video subjects from a URL the caller supplies, not one taken from IxraRioApi.
 */
public class GetVideoSubjectRequest extends SecureRequest<VideoSubject[]> {
    public GetVideoSubjectRequest(final String url, Response.Listener<VideoSubject[]> responseListener,
                                  Response.ErrorListener errorListener) {
        super(url, VideoSubject[].class, responseListener, errorListener, Method.GET);
    }
}
