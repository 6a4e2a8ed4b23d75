/*
 * Sends a flashcard note for a user to the answers note endpoint and expects the saved
 * FlashcardAnswersNote back. The constructor copies the note's fields into Params, together with a
 * userID that is passed in separately. getParamsObj returns Params as the body for SecureRequest
 * to send.
 */
package com.ixrario.app.flashcards.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.FlashcardAnswersNote;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PostFlashcardNote extends SecureRequest<FlashcardAnswersNote> {

	private final Params params;

	public PostFlashcardNote(Response.Listener<FlashcardAnswersNote> listener, Response.ErrorListener errorListener, Long userID, FlashcardAnswersNote note) {
		super(new IxraRioApi.FlashcardAnswersNote().URL,
				FlashcardAnswersNote.class,
				listener,
				errorListener
		);

		params = new Params(userID, note);
	}

	@Override
	protected Object getParamsObj() {
		return params;
	}

	static class Params {
		/**
		 * The key here is userID, while the answer requests use userId.
		 */
		@SerializedName("userID")
		Long userID;
		@SerializedName("studySessionId")
		Long studySessionId;
		@SerializedName("flashCardNum")
		Long flashCardNum;
		@SerializedName("notes")
		String notes;
		@SerializedName("answerDate")
		Date answerDate;
		@SerializedName("flag")
		Boolean flag;
		@SerializedName("flashcardSessionId")
		Long flashcardSessionId;

		Params(Long userID, FlashcardAnswersNote note) {
			// The user id comes from the caller, not from the note.
			this.userID = userID;
			studySessionId = note.getStudySessionId();
			flashCardNum = note.getFlashCardNum();
			notes = note.getNotes();
			answerDate = note.getAnswerDate();
			flag = note.getFlag();
			flashcardSessionId = note.getFlashcardSessionId();
		}
	}

}
