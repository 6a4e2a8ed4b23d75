/*
 * Request authenticated by an API key header read from remote config instead of the user's token;
 * auth failures are reported as exceptions before the mapped error is delivered.
 */
package com.ixrario.app.base.network.requests;

import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class SproutSecureRequest<T> extends BaseRequest<T> {

  public SproutSecureRequest(String url, Class<T> clazz,
                             Response.Listener<T> listener, Response.ErrorListener errorListener, int method) {
	super(url, clazz, listener, errorListener, method);
  }

  // added it here to enable this functionality to all classes that extends this case
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
	Map<String, String> headers = super.getHeaders();
	if (headers == null) {
	  headers = new HashMap<>();
	}

	// Read each time headers are built, so a remote config change applies to later requests.
	headers.put("SproutVideo-Api-Key", RemoteConfigHelper.getInstance().getString("sprout_token"));

	return headers;
  }

  @Override
  public void deliverError(VolleyError error) {
	// BaseRequest.deliverError maps this result again before delivery.
	error = processError(error);
	FLog.e(getClass().getSimpleName() + " deliverError " + error.getLocalizedMessage());
	if (error instanceof AuthFailureError) {
	  FLog.logException(error);
	}

	super.deliverError(error);

  }

}
