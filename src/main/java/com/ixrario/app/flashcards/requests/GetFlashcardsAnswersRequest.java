/*
 * Sends a GET to the flashcard answer endpoint and expects an array of FlashcardAnswer; results go
 * to listener and failures to errorListener, and the constructor also sets the inherited
 * skipResponse flag.
 */
package com.ixrario.app.flashcards.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.FlashcardAnswer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Request;
import com.android.volley.Response;

public class GetFlashcardsAnswersRequest extends SecureRequest<FlashcardAnswer[]> {
	public GetFlashcardsAnswersRequest(Response.Listener<FlashcardAnswer[]> listener, Response.ErrorListener errorListener) {
		super(new IxraRioApi.FlashcardAnswer().URL,
				FlashcardAnswer[].class,
				listener,
				errorListener,
				Request.Method.GET
		);
		skipResponse = true;
	}
}
