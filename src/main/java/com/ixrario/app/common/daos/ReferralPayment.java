/*
 * Carries one referral payment: an id, the paying user's id, when it was paid and the amount. All
 * fields are nullable wrapper types, so a missing value maps to a NULL column in
 * ReferralPaymentDao.
 */
package com.ixrario.app.common.daos;

import java.util.Date;

/**
 * Payment for referrals, keyed by the server id.
 */
public class ReferralPayment {

    private Long id;
    private Long userId;
    private Date datePaid;
    /**
     * A Double, stored as a floating-point REAL, so amounts such as 0.1 are not held exactly.
     */
    private Double amountPaid;

    public ReferralPayment(Long id, Long userId, Date datePaid, Double amountPaid) {
        this.id = id;
        this.userId = userId;
        this.datePaid = datePaid;
        this.amountPaid = amountPaid;
    }

    public ReferralPayment() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getDatePaid() {
        return datePaid;
    }

    public void setDatePaid(Date datePaid) {
        this.datePaid = datePaid;
    }

    public Double getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Double amountPaid) {
        this.amountPaid = amountPaid;
    }

}
