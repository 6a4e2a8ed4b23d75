/*
 * Base for the app's JSON requests: subclasses supply a parameter object through getParamsObj,
 * which becomes a UTF-8 JSON body for non-GET methods or form parameters for GET. Every request
 * carries fixed client headers and a shared retry policy. Failures go through processError, which
 * turns HTTP status codes into the app's error types, before GsonRequest's delivery folds
 * connectivity failures into NoConnectionError.
 */
package com.ixrario.app.base.network.requests;

import com.ixrario.app.BuildConfig;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.network.IxraRioApiHelper;
import com.ixrario.app.common.network.errors.BadRequestErrorsFactory;
import com.ixrario.app.common.network.errors.InternalServerError;
import com.ixrario.app.common.network.errors.MethodNotAllowedError;
import com.ixrario.app.common.network.errors.NotFoundError;
import com.ixrario.app.common.network.errors.ServiceUnavailableError;
import com.ixrario.app.main.helpers.EnvHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends GsonRequest<T> {

  private static final String PROTOCOL_CHARSET = "utf-8";

  private static final String PROTOCOL_CONTENT_TYPE = String
		  .format("application/json; charset=%s", PROTOCOL_CHARSET);

  /**
   * Kept so the body and content type methods can tell GET requests apart.
   */
  private final int httpMethod;


  public BaseRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                     Response.ErrorListener errorListener) {
	// Requests built without a method default to POST.
	this(url, clazz, listener, errorListener, Method.POST);
  }

  public BaseRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                     Response.ErrorListener errorListener, int httpMethod) {
	super(url, clazz, listener, errorListener, httpMethod);
	this.httpMethod = httpMethod;

	// Timeout, retry count and backoff come from IxraRioApiHelper, replacing Volley's default
	// policy for every subclass.
	setRetryPolicy(new DefaultRetryPolicy(IxraRioApiHelper.getTimeoutMs(),
			IxraRioApiHelper.getMaxNumRetries(), IxraRioApiHelper.getBackoffMultiplier()));
  }

  @Override
  protected Map<String, String> getParams() throws AuthFailureError {

	String paramsAsJson = null;
	// A null object gives a null JSON string, which Gson turns into a null map, so no form
	// parameters are sent.
	Object paramsObject = getParamsObj();
	if (paramsObject != null) {
	  paramsAsJson = gson.toJson(paramsObject);
	}

	// generate map from json
	return gson.fromJson(paramsAsJson, Map.class);
  }

  @Override
  public void deliverError(VolleyError error) {
	// Mapping happens before GsonRequest's own connectivity check, which may still replace the
	// result.
	VolleyError processed = processError(error);

	super.deliverError(processed);
  }


  /**
   * Checks run in a fixed order: connection and parse errors pass through untouched, auth failures
   * are rebuilt from their body, errors without a response pass through, and only then is the
   * status code mapped. For example a 406 becomes an AuthFailureError, a 400 goes to
   * BadRequestErrorsFactory, and an unlisted code such as 409 is returned unchanged.
   */
  protected VolleyError processError(VolleyError volleyError) {
	if (volleyError instanceof NoConnectionError) {
	  return volleyError;
	}
	if (volleyError instanceof ParseError) {
	  return volleyError;
	}
	if (volleyError instanceof AuthFailureError) {
	  // rebuild the AuthFailureError with the response body as its message
	  return processAuthError(volleyError, volleyError.networkResponse);
	}

	NetworkResponse networkResponse = volleyError.networkResponse;

	if (networkResponse == null) {
	  return volleyError;
	}

	try {
	  // The body is logged for every error that reaches status mapping, whatever its code.
	  FLog.e(this, new String(networkResponse.data,
			  HttpHeaderParser.parseCharset(networkResponse.headers)));
	} catch (UnsupportedEncodingException e) {
	  e.printStackTrace();
	}

	int responseCode = volleyError.networkResponse.statusCode;

	if (responseCode == 503) {
	  return new ServiceUnavailableError(volleyError.networkResponse);
	} else if (responseCode == 406) {
	  return processAuthError(volleyError, volleyError.networkResponse);
	} else if (responseCode == 405) {
	  return new MethodNotAllowedError(volleyError.networkResponse);
	} else if (responseCode == 500) {
	  return new InternalServerError(volleyError.networkResponse);
	} else if (responseCode == 404) {
	  return new NotFoundError(volleyError.networkResponse);
	} else if (responseCode == 400) {
	  volleyError = BadRequestErrorsFactory.createErrorInstance(volleyError, gson);
	}
	return volleyError;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {

	// GsonRequest returns a fresh map; the null check covers a parent that returns null.
	Map<String, String> headers = super.getHeaders();
	if (headers == null) {
	  headers = new HashMap<>();
	}

	// Subclasses call this and add their own headers on top of these three.
	headers.put("apiVersion", EnvHelper.getInstance().getApiVersion());
	headers.put("clientID", "Android");
	headers.put("UserAgent", "IxraRio/Android");
	return headers;
  }

  /**
   * Builds an AuthFailureError whose message is the response body without surrounding quotes.
   *
   * @param volleyError returned if the body cannot be decoded
   * @param networkResponse response carrying the error body
   * @return the new AuthFailureError, or the original error
   */
  private VolleyError processAuthError(VolleyError volleyError, NetworkResponse networkResponse) {
	try {
	  String response = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
	  // an ugly hack to get rid of the useless double quotes
	  if (!response.isEmpty()) {
		if (response.charAt(0) == '"') {
		  response = response.substring(1);
		}
		// The second emptiness check matters for a body that is one quote character: the first
		// strip leaves an empty string. A body of "Token expired" in quotes becomes Token expired.
		if (!response.isEmpty() && response.charAt(response.length() - 1) == '"') {
		  response = response.substring(0, response.length() - 1);
		}
	  }
	  return new AuthFailureError(response);
	} catch (UnsupportedEncodingException e) {
	  e.printStackTrace();
	}
	return volleyError;
  }

  @Override
  public String getBodyContentType() {
	// GET requests keep Volley's form-encoded content type, matching the form body built from
	// getParams.
	if (isGetRequest()) {
	  return super.getBodyContentType();
	}
	return PROTOCOL_CONTENT_TYPE;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
	// GET defers to GsonRequest, which logs the params and lets Volley build the body from
	// getParams.
	if (isGetRequest()) {
	  return super.getBody();
	}

	String paramsString = null;

	Object paramsObj = getParamsObj();

	if (paramsObj != null) {
	  paramsString = gson.toJson(paramsObj);
	}

	if (BuildConfig.DEBUG_LOG_ENABLED) {
	  FLog.d(getClass().getSimpleName() + " body: " + paramsString);
	}

	// Without a parameter object no body is sent at all.
	if (paramsString == null) {
	  return null;
	}

	try {
	  return paramsString.getBytes(PROTOCOL_CHARSET);
	} catch (UnsupportedEncodingException uee) {
	  FLog.e(String
			  .format("Unsupported Encoding while trying to get the bytes of %s using %s", paramsString,
					  PROTOCOL_CHARSET));
	  VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramsString,
			  PROTOCOL_CHARSET);
	  return null;
	}
  }

  /**
   * Flattens an object into URL-encoded pairs by round-tripping it through JSON into a map of
   * strings; an object with a = "1" and b = "x y" gives a=1&b=x+y, because URLEncoder writes
   * spaces as plus signs.
   */
  protected static String encodeParameters(Object collection) {
	String json = null;
	if (collection != null) {
	  json = gson.toJson(collection);
	}

	Type type = new TypeToken<Map<String, String>>() {
	}.getType();

	Map<String, String> params = gson.fromJson(json, type);

	return encodeParameters(params, PROTOCOL_CHARSET);
  }

  /**
   * Converts Map to URL encoded string.
   */
  protected static String encodeParameters(Map<String, String> params, String paramsEncoding) {
	StringBuilder encodedParams = new StringBuilder();
	try {
	  int i = 0;
	  for (Map.Entry<String, String> entry : params.entrySet()) {
		encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
		encodedParams.append('=');
		encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
		// An ampersand goes between pairs but not after the last, by comparing the running index
		// with size minus one; two entries give a=1&b=2.
		if (i != params.entrySet().size() - 1) {
		  encodedParams.append('&');
		}
		i++;
	  }
	  return encodedParams.toString();
	} catch (UnsupportedEncodingException uee) {
	  // An unknown encoding surfaces as an unchecked exception, since callers do not declare a
	  // checked one.
	  throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
	}
  }

  private boolean isGetRequest() {
	return httpMethod == Method.GET;
  }

  /**
   * Subclasses override this to supply their parameters; the default null means no body and no
   * form parameters.
   */
  protected Object getParamsObj() {
	return null;
  }


}
