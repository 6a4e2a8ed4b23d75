/*
 * Asks the VideoLectures endpoint for the lecture list through the secure request base and parses
 * the reply into a VideoLecture array, which VideoLectureHelper stores.
 */
package com.ixrario.app.video.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetVideoLecturesRequest extends SecureRequest<VideoLecture[]> {

    public GetVideoLecturesRequest(Response.Listener<VideoLecture[]> listener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.VideoLectures().URL, VideoLecture[].class, listener, errorListener, 0);
    }

}
