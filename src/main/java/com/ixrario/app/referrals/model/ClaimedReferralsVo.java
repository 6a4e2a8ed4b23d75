/*
 * Carries a referral list together with a payment list as one value. Its fields are public and
 * mutable, and the constructor keeps the lists exactly as passed.
 */
package com.ixrario.app.referrals.model;

import com.ixrario.app.common.daos.Referral;
import com.ixrario.app.common.daos.ReferralPayment;

import java.util.List;

public class ClaimedReferralsVo {
    public List<Referral> referrals;
    public List<ReferralPayment> referralPayments;

    public ClaimedReferralsVo(List<Referral> referrals, List<ReferralPayment> referralPayments) {
        this.referrals = referrals;
        this.referralPayments = referralPayments;
    }
}
