/*
 * Fetches questions with an authenticated GET, optionally passing a since date as a query
 * parameter, and parses the reply by hand. The body is streamed as an object holding a data array
 * of question DTOs, each converted to a Question, followed by a lastChangedDate string; both end
 * up in a GetQuestionsResponse. Decoding and I/O failures become Volley parse errors.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.GsonRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.dtos.QuestionDto;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.responses.GetQuestionsResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class GetQuestionsRequest extends SecureRequest<GetQuestionsResponse> {

    public GetQuestionsRequest(Response.Listener<GetQuestionsResponse> responseListener,
                               Response.ErrorListener errorListener) {
        super(new IxraRioApi.Questions().URL, GetQuestionsResponse.class, responseListener, errorListener,
                Method.GET);
        skipResponse = true;
    }

    public GetQuestionsRequest(Response.Listener<GetQuestionsResponse> responseListener,
                               Response.ErrorListener errorListener, String modifyDate) {
        // The since value is encoded through Params and appended after a question mark; the reply
        // is parsed the same way as for the unparameterized constructor.
        super(new IxraRioApi.Questions().URL + "?" + BaseRequest.encodeParameters(new Params(modifyDate)),
                GetQuestionsResponse.class, responseListener, errorListener, Method.GET);
        skipResponse = true;
    }

    static class Params {
        @SerializedName("since")
        String since;

        Params(String since) {
            this.since = since;
        }
    }

    @Override
    protected Response<GetQuestionsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            GetQuestionsResponse result = parseQuestionsResponse(response);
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
     * Keys are matched by position, not looked up: the body must give data first and
     * lastChangedDate second. For example, a body with two data entries and a lastChangedDate
     * string yields a response holding two Question objects and that string.
     */
    private GetQuestionsResponse parseQuestionsResponse(final NetworkResponse response) throws IOException {
        String field;

        // Load data
        JsonReader jsonReader = new JsonReader(new InputStreamReader(
                new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCharset(response.headers)));
        List<Question> questions = new LinkedList<>();
        jsonReader.beginObject();

        field = jsonReader.nextName();
        // If the first key is not data, the list stays empty and its value is left unread.
        if (field.equals("data")) {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                QuestionDto currentQuestionDto = GsonRequest.gson.fromJson(jsonReader, QuestionDto.class);
                // Each DTO is turned into a Question through its constructor, so the response list
                // holds Question objects, not DTOs.
                Question currentQuestion = new Question(currentQuestionDto);
                questions.add(currentQuestion);
            }
            jsonReader.endArray();
        }

        String lastChangedDate = null;
        field = jsonReader.nextName();
        // The date is read only when the second key is named lastChangedDate; otherwise the field
        // stays null. Anything after this value is not read before the reader is closed.
        if (field.equals("lastChangedDate") && jsonReader.hasNext()) {
            lastChangedDate = jsonReader.nextString();
        }
        jsonReader.close();

        GetQuestionsResponse result = new GetQuestionsResponse();
        result.data = questions;
        result.lastChangedDate = lastChangedDate;
        return result;
    }
}
