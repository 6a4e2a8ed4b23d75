/*
 * Turns a Volley error into one of the typed errors by reading the response body as JSON that
 * carries a server error code. With no response, an unreadable body or no matching code, it
 * returns the given error unchanged.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class BadRequestErrorsFactory {

	public static VolleyError createErrorInstance(VolleyError volleyError, Gson gson) {

		NetworkResponse networkResponse = volleyError.networkResponse;
		if (networkResponse != null) {
			String json;

			try {
				// Decodes the bytes with the charset taken from the response headers.
				json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
				ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
				if (errorResponse != null && errorResponse.message != null) {
					return errorResponse.message.getErrorInstance();
				}

			}
			catch (UnsupportedEncodingException | JsonSyntaxException e) {
				e.printStackTrace();
			}

		}

		return volleyError;
	}

}
