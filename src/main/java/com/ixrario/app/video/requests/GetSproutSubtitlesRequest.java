/*
 * Builds a Sprout secure request for one video's subtitles by putting the id into the
 * SproutApi.Subtitles URL format string. The reply is parsed into SproutSubtitleListDto. The
 * inherited skipResponse flag is set on every instance.
 */
package com.ixrario.app.video.requests;

import com.ixrario.app.base.network.requests.SproutSecureRequest;
import com.ixrario.app.common.dtos.SproutSubtitleListDto;
import com.ixrario.app.common.network.SproutApi;
import com.android.volley.Response;

public class GetSproutSubtitlesRequest extends SproutSecureRequest<SproutSubtitleListDto> {

    public GetSproutSubtitlesRequest(String id, Response.Listener<SproutSubtitleListDto> listener, Response.ErrorListener errorListener) {
        super(String.format(SproutApi.Subtitles.URL, id), SproutSubtitleListDto.class, listener, errorListener, 0);
        skipResponse = true;
    }
}
