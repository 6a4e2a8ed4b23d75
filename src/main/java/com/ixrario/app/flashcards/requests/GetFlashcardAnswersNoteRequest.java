/*
 * Sends a GET to the flashcard answers note endpoint and expects an array of FlashcardAnswersNote;
 * results go to listener and failures to errorListener, and the constructor also sets the
 * inherited skipResponse flag.
 */
package com.ixrario.app.flashcards.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.FlashcardAnswersNote;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Request;
import com.android.volley.Response;

public class GetFlashcardAnswersNoteRequest extends SecureRequest<FlashcardAnswersNote[]> {
	public GetFlashcardAnswersNoteRequest(Response.Listener<FlashcardAnswersNote[]> listener, Response.ErrorListener errorListener) {
		super(new IxraRioApi.FlashcardAnswersNote().URL,
				FlashcardAnswersNote[].class,
				listener,
				errorListener,
				Request.Method.GET
		);
		skipResponse = true;
	}
}
