/*
 * Volley error subtype that only passes its network response to the Volley base class.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class MethodNotAllowedError extends VolleyError {

	public MethodNotAllowedError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

}
