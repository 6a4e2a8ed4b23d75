/*
 * Fetches a document as plain text with a Volley GET. The relative path is resolved against the
 * environment's base URL, and the response body is decoded as UTF-8 with cache metadata taken from
 * the response headers.
 */
package com.ixrario.app.about.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.main.helpers.EnvHelper;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

public class GetHTMLRequest extends BaseRequest<String> {
    public GetHTMLRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, String relativePath) {
        super(fixURL(relativePath), String.class, listener, errorListener, Request.Method.GET);
    }

    private static String fixURL(final String path) {
        final String baseURL = EnvHelper.getInstance().getBaseUrl();
        return baseURL.substring(0, baseURL.lastIndexOf("/")) + path;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8, whatever charset the Content-Type header names.
        return Response.success(
                new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }
}
