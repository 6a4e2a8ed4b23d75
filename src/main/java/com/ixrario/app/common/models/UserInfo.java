/*
 * Read-only view of a user: identity and balance, date ranges for charts, performance and
 * flashcards, quiz and subject option flags, and a group of session lookups and access checks. The
 * interface only declares methods, so every value and rule comes from whichever class implements
 * it. Several lookups return UserSessionInfo, whose dates and flags are read through that
 * interface.
 */
package com.ixrario.app.common.models;

import com.ixrario.app.common.Constants;
import com.ixrario.app.main.dto.DefaultDates;

import java.math.BigDecimal;
import java.util.Date;

public interface UserInfo {
    Long getId();
    String getFirstName();
    String getLastName();
    String getEmail();
    String getFullName();
    BigDecimal getBalance();
    /**
     * Chart and performance ranges are separate start/end pairs, and getPerformanceType returns a
     * DefaultDates value alongside the performance pair.
     */
    Date getChartStartDate();
    Date getChartEndDate();
    Date getPerformanceStartDate();
    Date getPerformanceEndDate();
    DefaultDates getPerformanceType();
    Date getFlashcardsStart();
    boolean getFlashcardsUseAllDates();
    Long getFlashcardsBarSession();

    boolean getQuizEnableHighlight();
    boolean getQuizShowInfo();
    boolean getQuizShowInstructions();
    boolean getQuizShowTimer();
    boolean getQuizExcludeOPE();
    boolean getQuizExcludeAID();
    boolean getSubjectCivilProcedure();
    boolean getSubjectConstitutionalLaw();
    boolean getSubjectContracts();
    boolean getSubjectCriminalLaw();
    boolean getSubjectEvidence();
    boolean getSubjectRealProperty();
    boolean getSubjectTorts();
    /**
     * The exam length is a primitive long in seconds, so unlike the boxed Long getters it can
     * never be null.
     */
    long getOptionExamLengthSeconds();

    Constants.HandOrientation getHandOrientationEnum();
    boolean hasFlashcards();

    /**
     * This returns a boxed Long, so a result of null is possible by type and callers must allow
     * for it.
     */
    Long getLawSchool();
    boolean hasFutureSession();
    UserSessionInfo getEarliestSession();
    UserSessionInfo getMostRecentFutureSession();
    boolean isEarlyAssignmentStudentCurrentSession();
    UserSessionInfo getCurrentSession();
    boolean hasActiveSession();
    boolean canAccessAssignments();
    boolean canAccessPerformance();
    boolean canAccessFlashcards();
    boolean canAccessActiveSession();
    UserSessionInfo getLatestSession();
    UserSessionInfo getMostRecentSession();
    boolean isBabyCurrentSession();
    boolean hasOutstandingBalance();
    boolean hasMBEVideo();
    boolean canAccessVideos();
    String getVideoIds();
}
