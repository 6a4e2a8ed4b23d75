/*
 * Keeps the user's referrals in step between the server and a local DAO, and sends add and resend
 * requests. getDataFromServer runs on the dispatch queue and re-posts its callbacks there. It
 * caches the response, clears isLoading and publishes the result on loadingData.
 * getSyncedDataObservable instead returns an Observable that fetches on subscription and falls
 * back to cached rows on failure. The add and resend calls report their outcome through toasts.
 */
package com.ixrario.app.referrals.helpers;

import android.view.Gravity;
import android.widget.Toast;

import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.referrals.requests.AddReferralRequest;
import com.ixrario.app.referrals.requests.GetReferralsRequest;
import com.ixrario.app.referrals.requests.ResendReferralRequest;
import com.android.volley.ServerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ReferralHelper extends BaseDataHelper<Referral, Long> {
    private static ReferralHelper instance;

    public static ReferralHelper getInstance() {
        // The single instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ReferralHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "ReferralHelper";
    }

    public ReferralHelper() {
        super(DbHelper.getInstance(Application.getInstance()).referralDao);
    }


    @Override
    public void getDataFromServer() {
        // Both the request and its callbacks run through the dispatch queue, so isLoading, the DAO
        // and loadingData are touched from that queue.
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            Utils.addRequest(new GetReferralsRequest(response -> {
                getDispatchQueue().postRunnable(() -> {
                    FLog.d(getTag(), "response referrals success ");
                    if (response != null) {
                        // insertOrReplaceInTx writes all rows in one transaction and replaces rows
                        // with the same key instead of duplicating them.
                        dao.insertOrReplaceInTx(response);
                        isLoading = false;
                        // isLoading is cleared before emitting, so a subscriber reacting to the
                        // value already sees loading as finished.
                        loadingData.onNext(response);
                    } else {
                        isLoading = false;
                        // A null response still emits an empty array, so listeners waiting on
                        // loadingData always receive a value.
                        loadingData.onNext(new Referral[0]);
                    }
                });

            }, error -> {
                getDispatchQueue().postRunnable(() -> {
                    String msg = error.getMessage();
                    FLog.e(getTag(), "occurred error while getting referrals: " + msg);
                    isLoading = false;
                    // A failure also emits an empty array, so by value alone subscribers cannot
                    // tell a failure from an empty referral list.
                    loadingData.onNext(new Referral[0]);
                });
            }));
        });
    }


    public Observable<List<Referral>> getSyncedDataObservable() {
        // Observable.create defers the request until subscription, and each subscriber triggers
        // its own request. Callbacks run on whatever thread the request delivers on, not the
        // dispatch queue.
        return Observable.create(subscriber -> {
            Utils.addRequest(new GetReferralsRequest(response -> {
                FLog.d(getTag(), "response referrals success ");

                List<Referral> referrals = new ArrayList<>();
                if (response != null) {
                    dao.insertOrReplaceInTx(response);
                    // A null response leaves the list empty, but the Observable still emits it and
                    // completes.
                    referrals.addAll(Arrays.asList(response));
                }

                subscriber.onNext(referrals);
                subscriber.onCompleted();
            }, error -> {
                String msg = error.getMessage();
                FLog.e(getTag(), "occurred error while getting referrals : " + msg);

                // fall back to cached referrals when the server request fails
                List<Referral> referrals = getDataFromDataBase();

                // The fallback applies only when the cache has rows. For example, offline with
                // three cached referrals emits those three, while offline with none passes the
                // request error to onError.
                if (!referrals.isEmpty()) {
                    subscriber.onNext(referrals);
                    subscriber.onCompleted();
                } else {

                    subscriber.onError(error);
                }
            }));
        });
    }

    public Observable<Boolean> addReferral(String email, String name) {
        // The request is sent as soon as this method is called. The BehaviorSubject replays the
        // latest result to a subscriber that arrives after the response, and it never completes.
        BehaviorSubject<Boolean> dataObservable = BehaviorSubject.create();

        Utils.addRequest(new AddReferralRequest(response -> {
            FLog.d(getTag(), "response add referral success ");

            // The server's response text is shown as the toast message as it is.
            Toast toast = Toast.makeText(Application.getInstance(), response, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            dataObservable.onNext(true);
        }, error ->
        {
            String msg = error.getMessage();
            FLog.e(getTag(), "occurred error while adding referral: " + msg);

            // A ServerError is only logged as an exception, while any other failure shows a
            // network error toast. Both paths emit false.
            if (error instanceof ServerError) {

                FLog.logException(error);

            } else {
                Toast toast = Toast.makeText(Application.getInstance(), R.string.error_network_connection, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            dataObservable.onNext(false);
        }, email, name));
        // asObservable hides the subject, so callers can only read results and cannot push values.
        return dataObservable.asObservable();
    }

    /**
     * Sends the referral id, the email template string and the address. The result is reported
     * only by toast, and nothing is returned or stored.
     */
    public void resendReferral(String referralId, String email) {
        Utils.addRequest(new ResendReferralRequest(response -> {
            FLog.d(getTag(), "response resend referral success ");
            Toast.makeText(Application.getInstance(), response, Toast.LENGTH_SHORT).show();

        }, error -> {
            String msg = error.getMessage();
            FLog.e(getTag(), "occurred error while resending referral: " + msg);
            Toast.makeText(Application.getInstance(), R.string.error_network_connection, Toast.LENGTH_SHORT).show();
        }, referralId, Application.getInstance().getString(R.string.email_template), email));

    }
}
