/*
 * Sends a request to the timing performance achievements URL with no parameters of its own, using
 * the four-argument parent constructor. The reply maps onto an empty type, so listeners learn only
 * of success or error.
 */
package com.ixrario.app.performance.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.performance.models.TimingPerformanceAchievementsResponse;
import com.android.volley.Response;

public class PostTimingPerformanceAchievements extends SecureRequest<TimingPerformanceAchievementsResponse>
{
    public PostTimingPerformanceAchievements( Response.Listener<TimingPerformanceAchievementsResponse> responseListener,
                                           Response.ErrorListener errorListener )
    {
        // No query string is added, unlike the benchmark requests, which pass a fifth argument.
        super(   new IxraRioApi.TimingPerformanceAchievements().URL,
                 TimingPerformanceAchievementsResponse.class,
                 responseListener,
                 errorListener );
    }
}
