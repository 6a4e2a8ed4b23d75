/*
 * Sends a Sprout secure request to whatever URL it is given, either the first listing URL or a
 * nextPage link, and parses the reply into SproutVideoListDto.
 */
package com.ixrario.app.video.requests;

import com.ixrario.app.base.network.requests.SproutSecureRequest;
import com.ixrario.app.common.dtos.SproutVideoListDto;
import com.android.volley.Response;

public class GetSproutVideosRequest extends SproutSecureRequest<SproutVideoListDto> {

    public GetSproutVideosRequest(String url, Response.Listener<SproutVideoListDto> listener, Response.ErrorListener errorListener) {
        super(url, SproutVideoListDto.class, listener, errorListener, 0);
    }
}
