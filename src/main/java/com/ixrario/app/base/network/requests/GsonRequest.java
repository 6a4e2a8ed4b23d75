/*
 * Volley request that decodes a JSON response into the given class with one shared Gson instance
 * and hands the result to the listener. Error delivery folds timeouts, network errors and I/O
 * causes into a single NoConnectionError.
 */
package com.ixrario.app.base.network.requests;

import com.ixrario.app.BuildConfig;
import com.ixrario.app.common.adapters.GsonDateAdapter;
import com.ixrario.app.common.factories.AssignmentTypeAdapterFactory;
import com.ixrario.app.common.factories.FlashcardAnswerTypeAdapterFactory;
import com.ixrario.app.common.helpers.FLog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

  /**
   * Shared by all requests and subclasses; special float values such as NaN are written out
   * instead of making serialization fail.
   */
  protected final static Gson gson = new GsonBuilder()
		  .serializeSpecialFloatingPointValues()
		  .registerTypeAdapter(Date.class, new GsonDateAdapter())
		  .registerTypeAdapterFactory(new FlashcardAnswerTypeAdapterFactory())
		  .registerTypeAdapterFactory(new AssignmentTypeAdapterFactory())
		  .create();

  private final Class<T> clazz;
  /**
   * When true, the response body is parsed without being logged.
   */
  protected boolean skipResponse;
  private final Response.Listener<T> listener;

  public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
					 Response.ErrorListener errorListener, int method) {
	super(method, url, errorListener);
	this.clazz = clazz;
	this.listener = listener;

	FLog.i(getClass().getSimpleName(), "URL: " + url);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
	// A new empty map on each call, which subclasses fill with their own headers.
	Map<String, String> params = new HashMap<>();
	return params;
  }

  @Override
  protected void deliverResponse(T response) {
	listener.onResponse(response);
  }

  @Override
  public void deliverError(VolleyError error) {
	if (BuildConfig.DEBUG_LOG_ENABLED) {
	  FLog.e(this, " data: " + error.toString());
	}
	// NoConnectionError is itself a NetworkError, so it is rebuilt too; the original cause is lost
	// apart from the debug log.
	if ((error.getCause() instanceof IOException) || error instanceof TimeoutError || error instanceof NetworkError) {
	  error = new NoConnectionError(new Throwable("No internet connection"));
	}
	super.deliverError(error);
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
	if (BuildConfig.DEBUG_LOG_ENABLED) {
	  FLog.d(getClass().getSimpleName(), "params: " + getParams());
	}
	return super.getBody();
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
	try {
	  // Decodes with the charset named in the response headers; an empty body parses to null and
	  // is still delivered as a success.
	  String json = new String(
			  response.data, HttpHeaderParser.parseCharset(response.headers));
	  if (!skipResponse) {
		FLog.i(getClass().getSimpleName(), "response: " + json);
	  }
	  return Response.success(
			  gson.fromJson(json, clazz),
			  HttpHeaderParser.parseCacheHeaders(response));
	} catch (UnsupportedEncodingException e) {
	  // Both a decoding failure and malformed JSON become ParseError, which BaseRequest passes
	  // through unchanged.
	  return Response.error(new ParseError(e));
	} catch (JsonSyntaxException e) {
	  return Response.error(new ParseError(e));
	}
  }
}
