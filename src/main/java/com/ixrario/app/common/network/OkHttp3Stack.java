/*
 * Runs each Volley request as one blocking OkHttp call. It derives a client carrying the request's
 * timeout, copies the headers, method and body into an OkHttp request, and wraps the status,
 * headers and body stream in Volley's HttpResponse.
 */
package com.ixrario.app.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley stack that sends requests through the app's shared OkHttpClient (cookies, TLS, logging).
 * A DELETE sends its body, which Volley's own stack drops, and a POST, PUT or PATCH without a body
 * sends an empty one, which OkHttp requires. The request's timeout applies, 0 meaning none.
 */
public class OkHttp3Stack extends BaseHttpStack {

    private final OkHttpClient client;

    public OkHttp3Stack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder starts from the shared client's settings, so this per-call timeout leaves the
        // shared client unchanged. A timeout of 0 means none.
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copying into one map lets an entry in additionalHeaders replace a request header of the
        // same name.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces rather than appends, so each name is sent once.
            builder.header(header.getKey(), header.getValue());
        }

        String method = getMethodName(request.getMethod());
        // GET and HEAD never carry a body, even if getBody returns one, because OkHttp rejects a
        // body for those methods.
        byte[] body = method.equals("GET") || method.equals("HEAD") ? null : request.getBody();
        if (body == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH"))) {
            body = new byte[0];
        }
        builder.method(method, body == null ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), body));

        // execute blocks the calling Volley thread, and a network failure surfaces as IOException
        // for Volley to handle.
        Response response = callClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // The body stream is left open for Volley to read. contentLength is -1 when the length is
        // unknown.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }

    private static String getMethodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                // Any code outside these eight, such as Volley's DEPRECATED_GET_OR_POST, ends
                // here.
                throw new IllegalStateException("Unknown method type " + method);
        }
    }
}
