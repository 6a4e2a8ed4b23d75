/*
 * Sends a changed FlashcardAnswer to the flashcard answer endpoint with PUT and expects the answer
 * back. Params copies the answer's server id and values when the request is built, and
 * getParamsObj returns Params as the body.
 */
package com.ixrario.app.flashcards.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateFlashcardAnswerRequest extends SecureRequest<FlashcardAnswer> {

	private final Params params;

	public UpdateFlashcardAnswerRequest(Response.Listener<FlashcardAnswer> listener, Response.ErrorListener errorListener, FlashcardAnswer answer) {
		super(new IxraRioApi.FlashcardAnswer().URL,
				FlashcardAnswer.class,
				listener,
				errorListener,
				Request.Method.PUT
		);

		params = new Params(answer);
	}

	@Override
	protected Object getParamsObj() {
		return params;
	}

	static class Params {
		/**
		 * The body carries getId() directly, instead of the SyncParam built from the local id that
		 * PostFlashcardAnswerRequest uses.
		 */
		@SerializedName("id")
		Long id;
		@SerializedName("flashCardNum")
		Long flashCardNum;
		@SerializedName("answers")
		Long answers;
		@SerializedName("answerDate")
		Date answerDate;
		@SerializedName("userId")
		Long userId;
		@SerializedName("studySessionId")
		Long studySessionId;

		Params(FlashcardAnswer answer) {
			id = answer.getId();
			flashCardNum = answer.getFlashCardNum();
			answers = answer.getAnswers();
			answerDate = answer.getAnswerDate();
			userId = answer.getUserID();
			studySessionId = answer.getStudySessionId();
		}
	}

}
