/*
 * Fetches the answer list with an authenticated GET and parses the body by hand, streaming a
 * top-level JSON array element by element into an Answer array instead of using the base class's
 * whole-body conversion. parseNetworkResponse wraps that parsing and turns decoding and I/O
 * failures into Volley parse errors for the error listener.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.GsonRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class GetAnswersRequest extends SecureRequest<Answer[]> {

    public GetAnswersRequest(Response.Listener<Answer[]> responseListener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.Answers().URL, Answer[].class, responseListener, errorListener, Method.GET);
        skipResponse = true;
    }

    @Override
    protected Response<Answer[]> parseNetworkResponse(NetworkResponse response) {
        try {
            Answer[] result = parseAnswerResponse(response);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Decodes the bytes with the charset named in the response headers and reads one Answer per
     * array element through the shared Gson instance, so the whole JSON text is never built as one
     * tree.
     */
    private Answer[] parseAnswerResponse(final NetworkResponse response) throws IOException {
        // Load data
        JsonReader jsonReader = new JsonReader(new InputStreamReader(
                new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCharset(response.headers)));
        List<Answer> answers = new LinkedList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            Answer currentAnswer = GsonRequest.gson.fromJson(jsonReader, Answer.class);
            answers.add(currentAnswer);
        }
        jsonReader.endArray();
        jsonReader.close();
        // The array is sized to the list, so three parsed elements give a length-three Answer
        // array and an empty JSON array gives a zero-length one.
        return answers.toArray(new Answer[answers.size()]);
    }
}
