/*
 * Builds an authenticated GET-style request to the referral payments endpoint whose listener
 * receives the reply parsed as a ReferralPayment array, using the constructor overload with an
 * extra integer argument and setting skipResponse.
 */
package com.ixrario.app.referrals.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.ReferralPayment;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;

/**
 * Request used for gets referrals payments
 */
public class GetReferralsPaymentRequest extends SecureRequest<ReferralPayment[]> {

    public GetReferralsPaymentRequest(Response.Listener<ReferralPayment[]> listener, Response.ErrorListener errorListener) {
        super(new IxraRioApi.ReferralsPayment().URL, ReferralPayment[].class, listener, errorListener, 0);
        skipResponse = true;
    }
}
