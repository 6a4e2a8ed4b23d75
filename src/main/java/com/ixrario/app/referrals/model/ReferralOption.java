/*
 * Enumerates the referral menu entries, each with a title, an icon resource and a factory for its
 * screen, and declaration order sets the menu order. Titles are computed once, when the enum class
 * initializes, from remote config and app resources, so later changes are not picked up.
 */
package com.ixrario.app.referrals.model;

import androidx.fragment.app.Fragment;

import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.ixrario.app.referrals.fragments.ReferFragment;
import com.ixrario.app.referrals.fragments.ReferralHistoryFragment;

import rx.functions.Func0;

public enum ReferralOption {
    REFER_FRIEND(RemoteConfigHelper.getInstance().getReferMenuTitle(),
            R.drawable.ic_refer, ReferFragment::getInstance),
    REFERRAL_HISTORY(Application.getInstance().getString(R.string.view_referral_history),
            R.drawable.ic_referral_history, ReferralHistoryFragment::getInstance),
    ;

    // region Vars
    public final String title;
    public final int iconId;
    /**
     * Invoked each time an entry is tapped. For the history entry it returns a new
     * ReferralHistoryFragment.
     */
    public final Func0<Fragment> fragmentFunc;

    ReferralOption(String title, int iconId, Func0<Fragment> fragmentFunc) {
        this.title = title;
        this.iconId = iconId;
        this.fragmentFunc = fragmentFunc;
    }
    // endregion

}
