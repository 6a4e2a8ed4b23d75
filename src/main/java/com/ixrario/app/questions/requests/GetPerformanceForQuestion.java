/*
 * Builds an authenticated GET request for one question's performance. The question id and flag are
 * wrapped in Params, encoded by BaseRequest.encodeParameters and appended after "?" to the
 * endpoint URL. The response is parsed into a PerformanceForQuestion and passed to the listener,
 * and errors go to the error listener.
 */
package com.ixrario.app.questions.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.questions.dto.PerformanceForQuestion;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class GetPerformanceForQuestion extends SecureRequest<PerformanceForQuestion> {
    public GetPerformanceForQuestion(
            Response.Listener<PerformanceForQuestion> listener,
            Response.ErrorListener errorListener,
            long questionId,
            boolean isBabyBar
    ) {
        super(
                new IxraRioApi.Performance.PerformanceForQuestion().URL + "?" +
                        BaseRequest.encodeParameters(new Params(questionId, isBabyBar)),
                PerformanceForQuestion.class,
                listener,
                errorListener,
                Method.GET
        );
    }

    public static class Params {
        @SerializedName("questionId") Long questionId;
        @SerializedName("isBabyBar") Boolean isBabyBar;

        public Params (
                final Long questionId,
                final Boolean isBabyBar
        ) {
            this.questionId = questionId;
            this.isBabyBar = isBabyBar;
        }
    }
}
