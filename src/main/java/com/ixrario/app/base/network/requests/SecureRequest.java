/*
 * Adds the account's token as an Authorization header and handles auth failures. With no logged-in
 * user it may log out and drops the error; otherwise it refreshes the token and re-queues the same
 * request once, falling back to delivering the error or logging out.
 */
package com.ixrario.app.base.network.requests;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.ApplicationLifecycleHelper;
import com.ixrario.app.main.helpers.OktaHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public abstract class SecureRequest<T> extends BaseRequest<T> {

  /**
   * Per request instance, so a request is re-queued at most once after a successful refresh.
   */
  private boolean reloginRetried;

  public SecureRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
	super(url, clazz, listener, errorListener);
  }

  public SecureRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, int httpMethod) {
	super(url, clazz, listener, errorListener, httpMethod);
  }

  // added it here to enable this functionality to all classes that extends this case
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
	Map<String, String> headers = super.getHeaders();
	if (headers == null) {
	  headers = new HashMap<>();
	}

	String tokenType = com.ixrario.app.auth.IxrarioAccount.getTokenType();
	String accessToken = com.ixrario.app.auth.IxrarioAccount.getAccessToken();

	// Without both parts the header is left out, and the request still goes out without it.
	if (tokenType != null && accessToken != null) {
	  headers.put("Authorization", tokenType + " " + accessToken);
	} else {
	  FLog.e(getClass(), "token not found");
	}

	return headers;
  }


  @Override
  public void deliverError(VolleyError error) {
	Application mApplication = Application.getInstance();
	VolleyError rawError = error;
	error = processError(error);
	FLog.e(getClass(), "deliverError " + error.getLocalizedMessage());
	if (error instanceof AuthFailureError) {
	  if (!com.ixrario.app.auth.IxrarioAccount.isLogged(mApplication, false)) {
		FLog.e(getClass(), "deliverError: Account.getInstance() is null!");
		// Logout happens only while the app is visible; either way the error listener is not
		// called on this path.
		if (ApplicationLifecycleHelper.getInstance().isAppVisible()) {
		  com.ixrario.app.auth.IxrarioAccount.performLogout(mApplication, "USER_NULL");
		}
		FLog.logException(new Exception("user is null while performing request " + getClass().getSimpleName()));
		return;
	  }

	  // Being logged in does not guarantee an account instance; without one the error falls
	  // through to normal delivery.
	  if (com.ixrario.app.auth.IxrarioAccount.getInstance(Application.getInstance()) != null) {
		FLog.i(getClass(), "attempting re-login");
		// retry the request after a token refresh, or log out if that fails
		OktaHelper.getInstance().refreshTokenIfRequired().subscribe(userInfo -> {
		  if (userInfo != null && !reloginRetried) {
			reloginRetried = true;
			Utils.addRequest(this);
		  } else if (userInfo != null) {
			// the raw error, since BaseRequest maps it again and a mapped auth error has no response
			SecureRequest.super.deliverError(rawError);
		  } else {
			com.ixrario.app.auth.IxrarioAccount.performLogout(Application.getInstance(), "RELOGIN_FAILED");
		  }
		}, throwable -> {
		  // With no connection the original error reaches the caller; any other refresh failure
		  // logs the user out.
		  if (throwable instanceof NoConnectionError) {
			SecureRequest.super.deliverError(rawError);
		  } else {
			com.ixrario.app.auth.IxrarioAccount.performLogout(Application.getInstance(), "RELOGIN_FAILED");
		  }
		});
		// Delivery is left to the refresh callbacks, so nothing is delivered synchronously here.
		return;
	  } else {
		FLog.i(getClass(), "no account for re-login");
	  }
	}

	// Non-auth errors, and auth errors with no account instance, go through BaseRequest, which
	// runs processError on them a second time.
	super.deliverError(error);

  }
}
