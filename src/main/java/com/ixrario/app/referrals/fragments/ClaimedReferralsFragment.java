/*
 * Shows the current user's claimed referrals together with their commission payments, with
 * pull-to-refresh. reloadData runs two loads and zips them into one value: referrals whose code
 * was used, and payments belonging to the signed-in user. On the main thread it hands both lists
 * to the adapter and switches the screen from loading to content. A failure is logged and shown as
 * two empty sections.
 */
package com.ixrario.app.referrals.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.daos.ReferralPayment;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.referrals.adapters.ClaimedReferralsAdapter;
import com.ixrario.app.referrals.helpers.ReferralHelper;
import com.ixrario.app.referrals.helpers.ReferralsPaymentHelper;
import com.ixrario.app.referrals.model.ClaimedReferralsVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ClaimedReferralsFragment extends BaseFragment {
    ClaimedReferralsAdapter referralsAdapter;
    UiStateController uiStateController;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stores the layout resource in the arguments under the layoutIdArg key. No other arguments
     * are set.
     */
    public static Fragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.referrals_f_claimed);
        ClaimedReferralsFragment fragment = new ClaimedReferralsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView referralsList = view.findViewById(R.id.referralsList);
        referralsList.setAdapter(referralsAdapter = new ClaimedReferralsAdapter(getActivity()));
        referralsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(referralsList)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        // Runs last because it uses the adapter, refresh layout and state controller set up above.
        reloadData();
    }

    @Override
    protected String getLogTag() {
        return "ClaimedReferralsFragment";
    }

    private void reloadData() {
        swipeRefreshLayout.setRefreshing(true);
        uiStateController.setUiStateLoading();
        // zip emits only once both sources have emitted, pairing the referral list with the
        // payment list into a ClaimedReferralsVo. If either source fails, the error handler runs
        // instead.
        Observable.zip(
                ReferralHelper.getInstance().getSyncedDataObservable().map(items -> {
                    List<Referral> claimedReferrals = new ArrayList<>();
                    for (Referral referral : items) {
                        // Keeps only referrals whose code has been used. The pending screen shows
                        // the rest.
                        if (referral.getCodeUsed()) {
                            claimedReferrals.add(referral);
                        }
                    }
                    return claimedReferrals;
                }),
                UserHelper.getInstance().getCurrentUserRx(true)
                        .toObservable().flatMap(this::loadRefPayment),
                ClaimedReferralsVo::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                            // Results can arrive after the fragment's view is destroyed, and they
                            // are dropped then.
                            if(getView() == null) {
                                return;
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            loadView(vo.referrals, vo.referralPayments);
                        },
                        e -> {
                            if(getView() == null) {
                                return;
                            }
                            FLog.logException(e);
                            swipeRefreshLayout.setRefreshing(false);
                            // On failure the content state is still shown, with each section
                            // reduced to its empty placeholder.
                            loadView(Collections.emptyList(), Collections.emptyList());
                        });
    }

    /**
     * Given the signed-in user, loads all referral payments and keeps those whose user id equals
     * the user's id. An empty result makes the adapter show the payments placeholder.
     */
    private Observable<List<ReferralPayment>> loadRefPayment(UserInfo userInfo) {
        return ReferralsPaymentHelper.getInstance()
                .getDataSafeObservable()
                .map(items -> {
                    List<ReferralPayment> referralPayments = new ArrayList<>();
                    for (ReferralPayment item : items) {
                        if (userInfo.getId().equals(item.getUserId())) {
                            referralPayments.add(item);
                        }
                    }
                    return referralPayments;
                });
    }

    /**
     * Fills the adapter before switching to the content state, so the list appears already
     * populated.
     */
    private void loadView(List<Referral> referrals, List<ReferralPayment> referralPayments) {
        referralsAdapter.setItems(referrals, referralPayments);
        uiStateController.setUiStateContent();
    }
}
