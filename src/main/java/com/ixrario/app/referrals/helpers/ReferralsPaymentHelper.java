/*
 * Fetches referral payments from the server through the shared data-helper pattern. A lazily
 * created singleton posts the fetch onto the dispatch queue and re-posts its callbacks there. It
 * then stores the response through the DAO, clears isLoading and publishes the array on
 * loadingData. Failures emit an empty array.
 */
package com.ixrario.app.referrals.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.ReferralPayment;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.referrals.requests.GetReferralsPaymentRequest;

public class ReferralsPaymentHelper extends BaseDataHelper<ReferralPayment, Long> {
    private static ReferralsPaymentHelper instance;

    public static ReferralsPaymentHelper getInstance() {
        if (instance == null) {
            instance = new ReferralsPaymentHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "ReferralsPaymentHelper";
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private ReferralsPaymentHelper() {
        super(DbHelper.getInstance(Application.getInstance()).referralPaymentDao);
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            Utils.addRequest(new GetReferralsPaymentRequest(response -> {
                getDispatchQueue().postRunnable(() -> {
                    FLog.d(getTag(), "response referrals payments success ");
                    // A null response stores nothing and emits an empty array.
                    ReferralPayment[] payments = response != null ? response : new ReferralPayment[0];
                    // Storing an empty array writes no rows, so after a null response the cached
                    // payments stay as they were.
                    dao.insertOrReplaceInTx(payments);
                    isLoading = false;
                    // The same array that was stored is emitted, and isLoading is cleared first.
                    loadingData.onNext(payments);
                });

            }, error -> {
                getDispatchQueue().postRunnable(() -> {
                    String msg = error.getMessage();
                    FLog.e(getTag(), "occurred error while getting referrals payments: " + msg);
                    isLoading = false;
                    // Errors emit an empty array and leave the cached rows unchanged.
                    loadingData.onNext(new ReferralPayment[0]);
                });
            }));
        });
    }
}
