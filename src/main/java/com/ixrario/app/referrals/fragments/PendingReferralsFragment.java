/*
 * Lists referrals whose code has not been used yet, with pull-to-refresh. reloadData filters the
 * synced referrals and fills the adapter. It then sets the state controller to content, or to the
 * empty view when nothing is pending. Errors are logged and also end in the empty state.
 */
package com.ixrario.app.referrals.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrario.app.R;
import com.ixrario.app.base.fragments.BaseFragment;
import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.UiStateController;
import com.ixrario.app.referrals.adapters.PendingReferralAdapter;
import com.ixrario.app.referrals.helpers.ReferralHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingReferralsFragment extends BaseFragment {
    PendingReferralAdapter referralsAdapter;
    UiStateController uiStateController;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static Fragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.referrals_f_pending);
        PendingReferralsFragment fragment = new PendingReferralsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView referralsList = view.findViewById(R.id.referralsList);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        TextView emptyUi = view.findViewById(R.id.empty_ui);
        // Setting the empty view's text here means one state covers both "no pending referrals"
        // and a failed load.
        emptyUi.setText(R.string.empty_pending_referrals);

        uiStateController = new UiStateController.Builder()
                .withLoadingUi(view.findViewById(R.id.loading_ui))
                .withContentUi(referralsList)
                .withEmptyUi(emptyUi)
                .withErrorUi(view.findViewById(R.id.error_ui))
                .withAppearAnimation(R.anim.new_fade_in)
                .withDisappearAnimation(R.anim.new_fade_out)
                .build();

        referralsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        referralsList.setAdapter(referralsAdapter = new PendingReferralAdapter(getContext()));

        swipeRefreshLayout.setOnRefreshListener(this::reloadData);

        // Called last because reloadData uses the state controller, refresh layout and adapter
        // created above.
        reloadData();
    }

    @Override
    protected String getLogTag() {
        return "PendingReferralsFragment";
    }

    private void reloadData(){
        // Shows the loading state and refresh spinner first. Both the success path and the error
        // path clear them.
        uiStateController.setUiStateLoading();
        swipeRefreshLayout.setRefreshing(true);
        // Keeps only synced referrals whose code is unused. The opposite filter feeds the claimed
        // screen.
        ReferralHelper.getInstance().getSyncedDataObservable().map(items->{
            List<Referral> pendingReferrals = new ArrayList<>();
            for (Referral item : items) {
                if(!item.getCodeUsed()) {
                    pendingReferrals.add(item);
                }
            }
                return pendingReferrals;
        }).subscribe(items->{
            // Drops results that arrive after the fragment's view is gone.
            if(getView() == null) {
                return;
            }
            referralsAdapter.setItems(items);
            // With no pending referrals the adapter holds no rows, so the empty view replaces the
            // list.
            if(items.isEmpty()) {
                uiStateController.setUiStateEmpty();
            } else {
                uiStateController.setUiStateContent();
            }
            swipeRefreshLayout.setRefreshing(false);
        }, e->{
            if(getView() == null) {
                return;
            }
            // Clears the rows from any earlier load, so stale referrals cannot reappear behind the
            // empty state.
            referralsAdapter.setItems(Collections.emptyList());
            FLog.logException(e);
            uiStateController.setUiStateEmpty();
            swipeRefreshLayout.setRefreshing(false);
        });
    }
}
