/*
 * Sends one locally stored FlashcardAnswer to the flashcard answer endpoint and expects the stored
 * answer back. The constructor copies the answer's field values into UuidParams once, and
 * getParamsObj returns that object as the body. Later setter calls on the answer therefore do not
 * change what is sent.
 */
package com.ixrario.app.flashcards.requests;

import com.ixrario.app.base.models.SyncParam;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PostFlashcardAnswerRequest extends SecureRequest<FlashcardAnswer> {

	private final UuidParams uuidParams;

	public PostFlashcardAnswerRequest(Response.Listener<FlashcardAnswer> listener, Response.ErrorListener errorListener, FlashcardAnswer answer) {
		// No method argument is passed here, unlike UpdateFlashcardAnswerRequest, which passes PUT
		// to the same URL.
		super(new IxraRioApi.FlashcardAnswer().URL,
				FlashcardAnswer.class,
				listener,
				errorListener
		);

		uuidParams = new UuidParams(answer);
	}

	@Override
	protected Object getParamsObj() {
		return uuidParams;
	}

	static class UuidParams {
		@SerializedName("syncFlashCardAnswer")
		SyncParam syncFlashCardAnswer;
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

		UuidParams(FlashcardAnswer answer) {
			// The answer goes out identified by its local id wrapped in SyncParam, not by a server
			// id.
			syncFlashCardAnswer = new SyncParam(answer.getLocalId());
			flashCardNum = answer.getFlashCardNum();
			answers = answer.getAnswers();
			answerDate = answer.getAnswerDate();
			userId = answer.getUserID();
			studySessionId = answer.getStudySessionId();
		}
	}

}
