/*
 * Builds an authenticated request that resends one referral, identified by its referral code, to a
 * single email address with a message body, and delivers the reply as a String. The three values
 * are held in a nested Params object, which getParamsObj returns.
 */
package com.ixrario.app.referrals.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

/**
 * Request user to resend a referral
 */
public class ResendReferralRequest extends SecureRequest<String> {

    private final Params params;

    public ResendReferralRequest(Response.Listener<String> listener,
                                 Response.ErrorListener errorListener,
                                 String email,
                                 String messageBody,
                                 String referralCode) {
        super(new IxraRioApi.Referrals.Resend().URL, String.class, listener, errorListener);
        // Unlike the add request, this takes a single email rather than a list, plus the referral
        // code.
        params = new Params(email, messageBody, referralCode);
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }

    static class Params {
        @SerializedName("email")
        String email;
        @SerializedName("messageBody")
        String messageBody;
        @SerializedName("referralCode")
        String referralCode;

        Params(String email, String messageBody, String referralCode) {
            this.email = email;
            this.messageBody = messageBody;
            this.referralCode = referralCode;
        }
    }
}
