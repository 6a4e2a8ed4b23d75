/*
 * Volley error subtype that holds the network response given to it.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ServiceUnavailableError extends VolleyError {

	public ServiceUnavailableError(NetworkResponse response) {
		super(response);
	}

}
