/*
 * Builds an authenticated GET for flashcards, either without parameters or, with the second
 * constructor, with a date string sent as the since query parameter. The reply is converted into a
 * GetFlashcardsResponse.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.responses.GetFlashcardsResponse;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class GetFlashcardsRequest extends SecureRequest<GetFlashcardsResponse> {

    public GetFlashcardsRequest(Response.Listener<GetFlashcardsResponse> responseListener,
                                Response.ErrorListener errorListener) {
        super(new IxraRioApi.FlashCards().URL, GetFlashcardsResponse.class, responseListener, errorListener,
                Method.GET);
        skipResponse = true;
    }

    public GetFlashcardsRequest(Response.Listener<GetFlashcardsResponse> responseListener,
                                Response.ErrorListener errorListener, String modifyDate) {
        // The URL is the endpoint, a question mark, then the Params object encoded by
        // BaseRequest.encodeParameters.
        super(new IxraRioApi.FlashCards().URL + "?" + BaseRequest.encodeParameters(new Params(modifyDate)),
                GetFlashcardsResponse.class, responseListener, errorListener, Method.GET);
        skipResponse = true;
    }

    /**
     * Carries the date string for query encoding; the SerializedName annotation sets the parameter
     * key to since.
     */
    static class Params {
        @SerializedName("since")
        String since;

        Params(String since) {
            this.since = since;
        }
    }
}
