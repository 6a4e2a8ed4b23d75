/*
 * Builds an authenticated request for the user's referrals, taking its URL from the Performance
 * API group, and parses the reply into a Referral array, using the extra-argument overload and
 * setting skipResponse.
 */
package com.ixrario.app.referrals.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

/**
 * Request user for gets user referrals
 */
public class GetReferralsRequest extends SecureRequest<Referral[]> {

    public GetReferralsRequest(Response.Listener<Referral[]> listener,
                               Response.ErrorListener errorListener) {
        super(new IxraRioApi.Performance.Referrals().URL, Referral[].class, listener, errorListener, 0);
        skipResponse = true;
    }
}
