/*
 * Holds one bar session of a user: the server id, the owning user id, the bar id, the exam state,
 * start and end dates and three flags, with accessors and a start-date comparator. The id and the
 * other primitive fields always hold a value. A session built with the no-argument constructor
 * therefore has id 0 and all flags false until they are set. setUser copies only the user's id
 * into userId.
 */
package com.ixrario.app.common.daos;

import com.ixrario.app.common.models.UserSessionInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * Bar session of a user, keyed by the server id. The id is a primitive long, so callers
 * compare it by value.
 */
public class UserSession implements UserSessionInfo {

    /** Orders sessions by start date, earliest first; a null date counts as earliest. */
    public static final Comparator<? super UserSession> COMPARATOR =
            Comparator.comparing(UserSession::getStartDate, Comparator.nullsFirst(Comparator.naturalOrder()));

    /**
     * A primitive key set by the caller; it holds a number even before the row is stored.
     */
    private long id;
    /**
     * Nullable link to the owning user; UserSessionDao filters on it when it lists a user's
     * sessions.
     */
    private Long userId;
    private long barId;
    /**
     * A long, stored in a NOT NULL integer column.
     */
    private long examState;
    /**
     * Null when the start is not known; COMPARATOR places such sessions first.
     */
    private Date startDate;
    private Date endDate;
    private boolean isBabyBar;
    private boolean isEarlyAssignmentStudent;
    /**
     * Read through hasRetaker rather than an is-getter.
     */
    private boolean retaker;

    public UserSession(long id, Long userId, long barId, long examState, Date startDate,
            Date endDate, boolean isBabyBar, boolean isEarlyAssignmentStudent, boolean retaker) {
        this.id = id;
        this.userId = userId;
        this.barId = barId;
        this.examState = examState;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isBabyBar = isBabyBar;
        this.isEarlyAssignmentStudent = isEarlyAssignmentStudent;
        this.retaker = retaker;
    }

    public UserSession() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getBarId() {
        return barId;
    }

    public void setBarId(long barId) {
        this.barId = barId;
    }

    public long getExamState() {
        return examState;
    }

    public void setExamState(long examState) {
        this.examState = examState;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isBabyBar() {
        return isBabyBar;
    }

    public void setIsBabyBar(boolean isBabyBar) {
        this.isBabyBar = isBabyBar;
    }

    public boolean isEarlyAssignmentStudent() {
        return isEarlyAssignmentStudent;
    }

    public void setIsEarlyAssignmentStudent(boolean isEarlyAssignmentStudent) {
        this.isEarlyAssignmentStudent = isEarlyAssignmentStudent;
    }

    public boolean hasRetaker() {
        return retaker;
    }

    public void setRetaker(boolean retaker) {
        this.retaker = retaker;
    }

    /** Sets userId to the id of the given user. */
    public void setUser(User user) {
        // A null user clears the link instead of throwing.
        this.userId = user != null ? user.getId() : null;
    }

}
