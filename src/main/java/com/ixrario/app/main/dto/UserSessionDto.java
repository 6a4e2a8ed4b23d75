/*
 * Carries one user's bar session as read from JSON and exposes it through the UserSessionInfo
 * getters. Its applyToEntity copies the values onto a UserSession entity, and COMPARATOR orders
 * sessions by start date.
 */
package com.ixrario.app.main.dto;

import com.ixrario.app.common.daos.UserSession;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserSessionInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Date;

public class UserSessionDto implements UserSessionInfo {
    /**
     * Sessions with no start date sort before any dated session, and two undated sessions compare
     * equal, so sorting [dated, undated] gives [undated, dated].
     */
    public static final Comparator<? super UserSessionDto> COMPARATOR = (left, right) -> {
        if (left.startDate!=null && right.startDate!=null)
            return left.startDate.compareTo(right.startDate);

        if (left.startDate==null && right.startDate==null) return 0;
        if (left.startDate==null) return -1; //treat null dates as "earlier" so put them first
        return 1;
    };

    @SerializedName("barExamState")
    public Long barExamState;

    @SerializedName("barSessionID")
    public Long barSessionID;

    @SerializedName("endDate")
    public Date endDate;

    @SerializedName("id")
    public Long id;

    @SerializedName("isBabyBarStudent")
    public Integer isBabyBarStudent;

    @SerializedName("isEarlyAssignmentStudent")
    public Boolean isEarlyAssignmentStudent;

    @SerializedName("retaker")
    public Boolean retaker;

    @SerializedName("startDate")
    public Date startDate;

    @SerializedName("userID")
    public Long userID;

    @Override
    public long getBarId() {
        // Returns a primitive long, so barSessionID must be set, because unboxing a null Long
        // throws NullPointerException.
        return barSessionID;
    }

    @Override
    public long getExamState() {
        // Like getBarId, this unboxes the field, so barExamState must be set.
        return barExamState;
    }

    @Override
    public boolean isBabyBar() {
        // Any nonzero value counts as true, for example 1 gives true while 0 or null gives false.
        return isBabyBarStudent !=null && isBabyBarStudent!=0;
    }

    @Override
    public boolean isEarlyAssignmentStudent() {
        return isEarlyAssignmentStudent!=null && isEarlyAssignmentStudent;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public boolean hasRetaker() {
        return retaker!=null && retaker;
    }

    /**
     * Logs and returns without changes on a null entity or an id mismatch. Otherwise it overwrites
     * every field, including setting the dates to null when they are absent.
     */
    public void applyToEntity (UserSession entity) {
        if (entity == null) {
            FLog.e("UserSessionDto", "entity to apply to is null");
            return;
        }

        if (entity.getId() != this.id) {
            FLog.e("UserSessionDto", "trying to apply on entity with wrong id " + entity.getId());
            return;
        }

        entity.setBarId(barSessionID);
        entity.setExamState(barExamState);
        entity.setStartDate(startDate);
        entity.setEndDate(endDate);
        // Goes through the interface getters so that null flags are stored as false, the same as
        // the retaker line below.
        entity.setIsBabyBar(isBabyBar());
        entity.setIsEarlyAssignmentStudent(isEarlyAssignmentStudent());
        entity.setRetaker(retaker!=null && retaker);
    }
}
