/*
 * Holds one referral row: a nullable id, contact text, a code, two required flags and an optional
 * creation time. ReferralDao builds it through the seven-argument constructor in column order and
 * reads it back through the getters.
 */
package com.ixrario.app.common.daos;

import java.util.Date;

/**
 * Referral made by the user, keyed by the server id.
 */
public class Referral {

    private Long id;
    private String referredEmail;
    private String referredName;
    private String referralCode;
    /**
     * A primitive, so it is never null. ReferralDao stores it as 1 or 0 in a NOT NULL column, and
     * an instance from the no-argument constructor starts as false.
     */
    private boolean codeUsed;
    private boolean paid;
    /**
     * ReferralDao stores this as epoch milliseconds; null leaves the column NULL.
     */
    private Date dateCreated;

    public Referral(Long id, String referredEmail, String referredName, String referralCode,
            boolean codeUsed, boolean paid, Date dateCreated) {
        this.id = id;
        this.referredEmail = referredEmail;
        this.referredName = referredName;
        this.referralCode = referralCode;
        this.codeUsed = codeUsed;
        this.paid = paid;
        this.dateCreated = dateCreated;
    }

    public Referral() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReferredEmail() {
        return referredEmail;
    }

    public void setReferredEmail(String referredEmail) {
        this.referredEmail = referredEmail;
    }

    public String getReferredName() {
        return referredName;
    }

    public void setReferredName(String referredName) {
        this.referredName = referredName;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean getCodeUsed() {
        return codeUsed;
    }

    public void setCodeUsed(boolean codeUsed) {
        this.codeUsed = codeUsed;
    }

    public boolean getPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public Date getDateCreated() {
        // Returns the held Date object itself, so changing the returned Date also changes this
        // referral.
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

}
