/*
 * Volley error subtype that holds the network response given to it.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class NotFoundError extends VolleyError {

	public NotFoundError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

}
