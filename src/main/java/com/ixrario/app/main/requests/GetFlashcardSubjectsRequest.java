/*
 * Authenticated GET of the flashcard subject list from its fixed endpoint; the base request
 * converts the body into a FlashcardSubject array for the listener.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.FlashcardSubject;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

public class GetFlashcardSubjectsRequest extends SecureRequest<FlashcardSubject[]> {
    public GetFlashcardSubjectsRequest(Response.Listener<FlashcardSubject[]> responseListener,
                                       Response.ErrorListener errorListener) {
        super(
                new IxraRioApi.FlashcardSubject().URL,
                FlashcardSubject[].class,
                responseListener,
                errorListener,
                Method.GET);
    }
}
