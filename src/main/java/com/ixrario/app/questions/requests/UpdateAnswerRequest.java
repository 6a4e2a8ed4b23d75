/*
 * Sends an edited Answer to the same answers URL as the create request, but explicitly with PUT.
 * The constructor snapshots the answer into Params, and getParamsObj returns that snapshot to the
 * base class. Unlike the create payload, Params carries the answer's id and has no syncId or
 * assignmentId field. The server's reply is parsed as an Answer and passed to the listener.
 */
package com.ixrario.app.questions.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateAnswerRequest extends SecureRequest<Answer> {
    private final Params params;

    public UpdateAnswerRequest(
            final Response.Listener<Answer> listener,
            final Response.ErrorListener errorListener,
            final Answer answer) {
        super(
                new IxraRioApi.Answers().URL, Answer.class, listener, errorListener, Method.PUT
        );
        // Built after super returns; the values are copied at this point, so later changes to the
        // Answer are not sent.
        params = new Params(answer);
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }

    static class Params {
        @SerializedName("id") Long id;
        @SerializedName("student") Long student;
        @SerializedName("questionNumber") Long questionNumber;
        @SerializedName("answer1") String answer1;
        @SerializedName("answerTime") Long answerTime;
        @SerializedName("legalTopic") Long legalTopic;
        @SerializedName("correct") Long correct;
        @SerializedName("legalSubject") Long legalSubject;
        @SerializedName("answerDate") Date answerDate;
        @SerializedName("testID") Long testID;
        @SerializedName("flagged") Boolean flagged;
        @SerializedName("isBabyBar") Boolean isBabyBar;

        Params(final Answer answer) {
            // The answer's id identifies which answer the PUT updates; no local id is sent.
            this.id = answer.getId();
            this.student = answer.getStudent();
            this.questionNumber = answer.getQuestionNumber();
            this.answer1 = answer.getAnswer1();
            this.answerTime = answer.getAnswerTime();
            this.legalTopic = answer.getLegalTopic();
            this.correct = answer.getCorrect();
            this.legalSubject = answer.getLegalSubject();
            this.answerDate = answer.getAnswerDate();
            this.testID = answer.getTestID();
            this.flagged = answer.getFlagged();
            this.isBabyBar = answer.getIsBabyBar();
        }
    }
}
