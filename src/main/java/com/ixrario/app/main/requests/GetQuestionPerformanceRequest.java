/*
 * Authenticated GET of the user's general question performance from its fixed endpoint, the body
 * converted into a QuestionPerformanceDto; no parameters are sent.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.QuestionPerformanceDto;
import com.android.volley.Response;

public class GetQuestionPerformanceRequest extends SecureRequest<QuestionPerformanceDto> {

    public GetQuestionPerformanceRequest(Response.Listener<QuestionPerformanceDto> responseListener,
                                         Response.ErrorListener errorListener) {
        super(new IxraRioApi.Performance.UserGeneralPerformance().URL, QuestionPerformanceDto.class,
                responseListener, errorListener, Method.GET);
    }
}
