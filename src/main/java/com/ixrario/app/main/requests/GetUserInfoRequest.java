/*
 * Fetches user info with an authenticated GET, converting the body into a UserDto array. The
 * caller may supply a token type and token that overwrite the Authorization header the base class
 * builds, such as when a token is to be used before it is stored.
 */
package com.ixrario.app.main.requests;

import android.text.TextUtils;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.UserDto;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

public class GetUserInfoRequest extends SecureRequest<UserDto[]> {

    private final String overriddenTokenType;
    private final String overriddenToken;

    public GetUserInfoRequest(String overriddenTokenType, String overriddenToken,
                              Response.Listener<UserDto[]> responseListener,
                              Response.ErrorListener errorListener) {
        super(new IxraRioApi.UserInfo().URL, UserDto[].class, responseListener, errorListener, Method.GET);
        this.overriddenTokenType = overriddenTokenType;
        this.overriddenToken = overriddenToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Overrides only when both values are non-empty; otherwise the base headers pass through
        // unchanged. For example, type Bearer with token abc sets the header to Bearer abc.
        if (!TextUtils.isEmpty(overriddenTokenType) && !TextUtils.isEmpty(overriddenToken)) {
            headers.put("Authorization", overriddenTokenType + " " + overriddenToken);
        }
        return headers;
    }
}
