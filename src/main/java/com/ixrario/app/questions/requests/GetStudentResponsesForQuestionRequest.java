/*
 * Builds an authenticated GET request for the recorded student answers to one question. The
 * question id and flag are encoded as a query string and appended after "?" to the
 * answer-statistic URL. The response body is parsed as an array of AnswerStatisticDto, one element
 * per entry the server returns, and handed to the listener.
 */
package com.ixrario.app.questions.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.questions.dto.AnswerStatisticDto;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class GetStudentResponsesForQuestionRequest extends SecureRequest<AnswerStatisticDto[]> {
    public GetStudentResponsesForQuestionRequest(
            Response.Listener<AnswerStatisticDto[]> listener,
            Response.ErrorListener errorListener,
            long questionId,
            boolean isBabyBar
    ) {
        super(
                new IxraRioApi.Questions.AnswerStatistic().URL + "?" + BaseRequest.encodeParameters(new Params(questionId, isBabyBar)),
                AnswerStatisticDto[].class,
                listener,
                errorListener,
                Method.GET
        );
    }
    /**
     * Same shape as the other per-question requests: a boxed question id and flag under the
     * external names questionId and isBabyBar.
     */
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
