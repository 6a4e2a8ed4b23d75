/*
 * Builds an authenticated GET request for the timing data of one question. The question id and
 * flag become an encoded query string after "?" on the timings URL. The parsed TimingForQuestion
 * goes to the listener, and failures go to the error listener.
 */
package com.ixrario.app.questions.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.questions.dto.TimingForQuestion;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class GetTimingForQuestion extends SecureRequest<TimingForQuestion> {
    public GetTimingForQuestion(
            Response.Listener<TimingForQuestion> listener,
            Response.ErrorListener errorListener,
            long questionId,
            boolean isBabyBar
    ) {
        super(
                new IxraRioApi.Performance.TimingsForQuestion().URL + "?" +
                        BaseRequest.encodeParameters(new Params(questionId, isBabyBar)),
                TimingForQuestion.class,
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
