/*
 * Volley error subtype that only passes its network response to the Volley base class.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class InternalServerError extends VolleyError {

	public InternalServerError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

}
