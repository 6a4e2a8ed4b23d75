/*
 * Builds an authenticated request that sends a referral to the addresses in emailList with the
 * given message body, and hands the reply to the listener as a String. The body fields live in a
 * nested Params object, which getParamsObj returns.
 */
package com.ixrario.app.referrals.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

/**
 * Request used for adds a referral for send by the user
 */
public class AddReferralRequest extends SecureRequest<String> {

    private final Params params;

    public AddReferralRequest(Response.Listener<String> listener,
                              Response.ErrorListener errorListener,
                              String emailList,
                              String messageBody) {
        super(new IxraRioApi.Referrals.Add().URL, String.class, listener, errorListener);
        // Both values are stored exactly as the caller passes them, with no splitting or checking
        // of the email list.
        params = new Params(emailList, messageBody);
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }

    static class Params {
        /**
         * Gson writes this field under the key "emailList", so renaming the Java field does not
         * change the request body.
         */
        @SerializedName("emailList")
        String emailList;
        @SerializedName("messageBody")
        String messageBody;

        Params(String emailList, String messageBody) {
            this.emailList = emailList;
            this.messageBody = messageBody;
        }
    }
}
