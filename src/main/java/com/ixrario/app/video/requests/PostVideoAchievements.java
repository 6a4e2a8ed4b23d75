/*
 * Sends a video id to the video player achievements endpoint through the secure request base. The
 * constructor wraps the id in AchievementsParam, and getParamsObj returns that object so the
 * parent request can send it as parameters. The reply is parsed into the fieldless
 * VideoAchievementsResponse.
 */
package com.ixrario.app.video.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.video.models.VideoAchievementsResponse;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class PostVideoAchievements extends SecureRequest<VideoAchievementsResponse> {

    /**
     * Created once in the constructor and returned unchanged by every getParamsObj call.
     */
    private final AchievementsParam param;

    public PostVideoAchievements(Response.Listener<VideoAchievementsResponse> listener,
                                 Response.ErrorListener errorListener, Long videoId) {
        super(new IxraRioApi.VideoPlayerAchievements().URL, VideoAchievementsResponse.class, listener, errorListener);
        this.param = new AchievementsParam(videoId);
    }

    @Override
    protected Object getParamsObj() {
        return param;
    }

    static class AchievementsParam {

        /**
         * Gson writes this field under the key VideoId, so an id of 42 becomes {"VideoId":42}.
         */
        @SerializedName("VideoId")
        Long videoId;

        public AchievementsParam(Long videoId) {
            this.videoId = videoId;
        }
    }

}
