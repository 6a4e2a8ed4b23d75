/*
 * Sends a single Answer to the answers endpoint through the authenticated base request. No HTTP
 * method is passed, so the base class default applies, unlike the update request, which passes
 * PUT. The constructor copies the answer's fields into UuidParams, and getParamsObj hands that
 * object to the base class as the request parameters. The server's reply is parsed back into an
 * Answer for the listener. The client-side local id goes out as syncId, and no server id is
 * included.
 */
package com.ixrario.app.questions.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PostAnswerRequest extends SecureRequest<Answer> {
    private final UuidParams uuidParams;
    public PostAnswerRequest(
                             Response.Listener<Answer> listener,
                             Response.ErrorListener errorListener,
                             Answer answer
    ) {
        super(
             new IxraRioApi.Answers().URL,
             Answer.class,
             listener,
             errorListener
        );

        // Fields are read from the Answer once, here; calling setters on the Answer after
        // construction does not change what this request sends.
        uuidParams = new UuidParams(answer);
    }

    @Override
    protected Object getParamsObj() {
        // Returns the snapshot made in the constructor rather than reading the Answer again.
        return uuidParams;
    }

    static class UuidParams {
        @SerializedName("syncId") String syncId;
        @SerializedName("student") Long student;
        @SerializedName("questionNumber") Long questionNumber;
        @SerializedName("answer1") String answer1;
        @SerializedName("answerTime") Long answerTime;
        @SerializedName("legalTopic") Long legalTopic;
        @SerializedName("legalSubject") Long legalSubject;
        @SerializedName("correct") Long correct;
        @SerializedName("answerDate") Date answerDate;
        @SerializedName("assignmentId") Long assignmentId;
        @SerializedName("testID") Long testID;
        @SerializedName("flagged") Boolean flagged;
        @SerializedName("isBabyBar") Boolean isBabyBar;

        UuidParams(Answer answer) {
            // The local id goes out under the name syncId; this is the only identifier in the
            // payload.
            this.syncId = answer.getLocalId();
            this.student = answer.getStudent();
            this.questionNumber = answer.getQuestionNumber();
            this.answer1 = answer.getAnswer1();
            this.answerTime = answer.getAnswerTime();
            this.legalTopic = answer.getLegalTopic();
            this.legalSubject = answer.getLegalSubject();
            this.correct = answer.getCorrect();
            this.answerDate = answer.getAnswerDate();
            // The getter spells it assignmentID, while the field and external name use
            // assignmentId.
            this.assignmentId = answer.getAssignmentID();
            this.testID = answer.getTestID();
            this.flagged = answer.getFlagged();
            this.isBabyBar = answer.getIsBabyBar();
        }
    }
}
