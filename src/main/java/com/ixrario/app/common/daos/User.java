/*
 * Holds one user's account, address, preference and flag columns as a greenDAO entity, and derives
 * access rules and date ranges from them. The balance text, hand orientation and performance type
 * are stored raw and converted on each read. Session answers are derived through
 * getSortedSessions. It takes the cached sessions list, or lazily queries it through the attached
 * DaoSession, then sorts a copy and splits it into past, current and future sessions against the
 * current time. Access checks such as canAccessFlashcards and canAccessAssignments combine those
 * groups with the balance, and __setDaoSession must run before lazy loading can work.
 */
package com.ixrario.app.common.daos;

import android.text.TextUtils;

import com.ixrario.app.common.Constants;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.models.UserSessionInfo;
import com.ixrario.app.main.dto.DefaultDates;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class User implements UserInfo {

    /**
     * Primary key, passed by getSessions to the session query, so it must be set before sessions
     * are lazily loaded.
     */
    private Long id;

    private String email;
    private String homePhone;
    private String firstName;
    private String lastName;
    private Date lastUsage;
    /**
     * Raw stored value; getHandOrientationEnum maps it through Constants.HandOrientation.fromLong
     * on every call.
     */
    private long handOrientation;
    /**
     * hasAssignments treats only values above zero as having assignments, so zero or a negative
     * count means none.
     */
    private long assignmentsCount;
    private long activeAssignmentsCount;
    private boolean hasFlashcards;
    private boolean hasMBEVideo;
    private boolean hasVideos;
    /**
     * Kept as text and parsed into a BigDecimal on every read. Null or empty means a zero balance,
     * and text BigDecimal cannot parse makes getBalance and hasOutstandingBalance throw
     * NumberFormatException.
     */
    private String outstandingBalance;
    /**
     * Returned unchanged by both getVideos and getVideoIds; nothing in this class parses it.
     */
    private String videos;
    private String address;
    private String city;
    private String zipCode;
    private Long country;
    private Long lawSchool;
    private Long region;

    private Long flashcardsBarSession;
    private Date flashcardsStart;
    private boolean flashcardsUseAllDates;

    /**
     * With optionChartStart, the range used by the SPECIFIC_DATE performance type, and returned as
     * is by the chart date getters.
     */
    private Date optionChartEnd;
    private Date optionDateModified;
    private long optionExamLengthSeconds;
    /**
     * Mapped through DefaultDates.fromLong each time getPerformanceType runs, which decides where
     * getPerformanceStartDate and getPerformanceEndDate take their dates from.
     */
    private long optionPerformanceType;
    private Date optionChartStart;
    private boolean quizExcludeOPE;
    private boolean quizExcludeAID;
    private boolean quizShowInfo;
    private boolean quizShowTimer;
    private boolean quizShowInstructions;
    private boolean quizEnableHighlight;
    private boolean subjectCivilProcedure;
    private boolean subjectConstitutionalLaw;
    private boolean subjectContracts;
    private boolean subjectCriminalLaw;
    private boolean subjectEvidence;
    private boolean subjectRealProperty;
    private boolean subjectTorts;
    private boolean androidTourShowPE;
    private boolean androidTourShowPQ;
    private boolean iosTourShowPQ;
    private boolean iosTourShowPE;
    private boolean iosTourShowFlashcards;
    private Integer androidAppVersionRequestedReview;
    private Integer iosAppVersionRequestedReview;
    private int appLaunches;
    private int appReviewDeclineCount;
    private java.util.Date appReviewLastDeclineDate;

    /**
     * Cached to-many list where null means not loaded yet. getSessions fills it on first access
     * and resetSessions clears it.
     */
    private List<UserSession> sessions;

    private List<UserActivity> activities;

    /**
     * Transient, so Java serialization skips it; __setDaoSession sets or clears it together with
     * daoSession.
     */
    private transient UserDao myDao;

    /**
     * Assigns each persisted field from its positional argument, in the same order as the field
     * declarations. sessions, activities, myDao and daoSession stay null, so sessions load lazily
     * after __setDaoSession. Many neighbouring parameters share a type, so swapping two booleans
     * or longs still compiles; callers must keep the argument order in step.
     */
    public User(Long id, String email, String homePhone, String firstName,
            String lastName, java.util.Date lastUsage, long handOrientation,
            long assignmentsCount, long activeAssignmentsCount, boolean hasFlashcards, boolean hasMBEVideo, boolean hasVideos,
            String outstandingBalance, String videos, String address, String city,
                String zipCode, Long country, Long lawSchool, Long region, Long flashcardsBarSession,
                Date flashcardsStart, boolean flashcardsUseAllDates, java.util.Date optionChartEnd, java.util.Date optionDateModified,
                long optionExamLengthSeconds, long optionPerformanceType, java.util.Date optionChartStart, boolean quizExcludeOPE,
                boolean quizExcludeAID, boolean quizShowInfo, boolean quizShowTimer, boolean quizShowInstructions, boolean quizEnableHighlight,
                boolean subjectCivilProcedure, boolean subjectConstitutionalLaw, boolean subjectContracts, boolean subjectCriminalLaw,
                boolean subjectEvidence, boolean subjectRealProperty, boolean subjectTorts, boolean androidTourShowPE, boolean androidTourShowPQ,
                boolean iosTourShowPQ, boolean iosTourShowPE, boolean iosTourShowFlashcards, Integer androidAppVersionRequestedReview,
                Integer iosAppVersionRequestedReview, int appLaunches, int appReviewDeclineCount, java.util.Date appReviewLastDeclineDate) {
        this.id = id;
        this.email = email;
        this.homePhone = homePhone;
        this.firstName = firstName;
        this.lastName = lastName;
        this.lastUsage = lastUsage;
        this.handOrientation = handOrientation;
        this.assignmentsCount = assignmentsCount;
        this.activeAssignmentsCount = activeAssignmentsCount;
        this.hasFlashcards = hasFlashcards;
        this.hasMBEVideo = hasMBEVideo;
        this.hasVideos = hasVideos;
        this.outstandingBalance = outstandingBalance;
        this.videos = videos;
        this.address = address;
        this.city = city;
        this.zipCode = zipCode;
        this.country = country;
        this.lawSchool = lawSchool;
        this.region = region;
        this.flashcardsBarSession = flashcardsBarSession;
        this.flashcardsStart = flashcardsStart;
        this.flashcardsUseAllDates = flashcardsUseAllDates;
        this.optionChartEnd = optionChartEnd;
        this.optionDateModified = optionDateModified;
        this.optionExamLengthSeconds = optionExamLengthSeconds;
        this.optionPerformanceType = optionPerformanceType;
        this.optionChartStart = optionChartStart;
        this.quizExcludeOPE = quizExcludeOPE;
        this.quizExcludeAID = quizExcludeAID;
        this.quizShowInfo = quizShowInfo;
        this.quizShowTimer = quizShowTimer;
        this.quizShowInstructions = quizShowInstructions;
        this.quizEnableHighlight = quizEnableHighlight;
        this.subjectCivilProcedure = subjectCivilProcedure;
        this.subjectConstitutionalLaw = subjectConstitutionalLaw;
        this.subjectContracts = subjectContracts;
        this.subjectCriminalLaw = subjectCriminalLaw;
        this.subjectEvidence = subjectEvidence;
        this.subjectRealProperty = subjectRealProperty;
        this.subjectTorts = subjectTorts;
        this.androidTourShowPE = androidTourShowPE;
        this.androidTourShowPQ = androidTourShowPQ;
        this.iosTourShowPQ = iosTourShowPQ;
        this.iosTourShowPE = iosTourShowPE;
        this.iosTourShowFlashcards = iosTourShowFlashcards;
        this.androidAppVersionRequestedReview = androidAppVersionRequestedReview;
        this.iosAppVersionRequestedReview = iosAppVersionRequestedReview;
        this.appLaunches = appLaunches;
        this.appReviewDeclineCount = appReviewDeclineCount;
        this.appReviewLastDeclineDate = appReviewLastDeclineDate;
    }

    /**
     * Leaves every field at its Java default (numbers zero, booleans false, references null), so
     * the entity starts detached with no sessions.
     */
    public User() {
    }

    /**
     * User must have Id set, otherwise lazy loading of its sessions won't work
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Changing the id does not drop an already cached sessions list; call resetSessions so the
     * next load queries with the new id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public java.util.Date getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage(java.util.Date lastUsage) {
        this.lastUsage = lastUsage;
    }

    public long getHandOrientation() {
        return handOrientation;
    }

    public void setHandOrientation(long handOrientation) {
        this.handOrientation = handOrientation;
    }

    /**
     * Reads the same field as hasFlashcards(); canAccessFlashcards goes through the latter.
     */
    public boolean getHasFlashcards() {
        return hasFlashcards;
    }

    public void setHasFlashcards(boolean hasFlashcards) {
        this.hasFlashcards = hasFlashcards;
    }

    public boolean getHasMBEVideo() {
        return hasMBEVideo;
    }

    public void setHasMBEVideo(boolean hasMBEVideo) {
        this.hasMBEVideo = hasMBEVideo;
    }

    public boolean getHasVideos() {
        return hasVideos;
    }

    public void setHasVideos(boolean hasVideos) {
        this.hasVideos = hasVideos;
    }

    public String getOutstandingBalance() {
        return outstandingBalance;
    }

    public void setOutstandingBalance(String outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public void setLawSchool(Long lawSchool) {
        this.lawSchool = lawSchool;
    }

    public void setRegion(Long region) {
        this.region = region;
    }

    public void setFlashcardsBarSession(Long flashcardsBarSession) {
        this.flashcardsBarSession = flashcardsBarSession;
    }

    public void setFlashcardsStart(Date flashcardsStart) {
        this.flashcardsStart = flashcardsStart;
    }

    public void setFlashcardsUseAllDates(boolean flashcardsUseAllDates) {
        this.flashcardsUseAllDates = flashcardsUseAllDates;
    }

    public java.util.Date getOptionChartEnd() {
        return optionChartEnd;
    }

    public void setOptionChartEnd(java.util.Date optionChartEnd) {
        this.optionChartEnd = optionChartEnd;
    }

    public void setAssignmentsCount(long assignmentsCount) {
        this.assignmentsCount = assignmentsCount;
    }

    public void setActiveAssignmentsCount(long activeAssignmentsCount) {
        this.activeAssignmentsCount = activeAssignmentsCount;
    }

    public void setOptionDateModified(Date optionDateModified) {
        this.optionDateModified = optionDateModified;
    }

    public void setOptionExamLengthSeconds(long optionExamLengthSeconds) {
        this.optionExamLengthSeconds = optionExamLengthSeconds;
    }

    public long getOptionPerformanceType() {
        return optionPerformanceType;
    }

    public void setOptionPerformanceType(long optionPerformanceType) {
        this.optionPerformanceType = optionPerformanceType;
    }

    public java.util.Date getOptionChartStart() {
        return optionChartStart;
    }

    public void setOptionChartStart(java.util.Date optionChartStart) {
        this.optionChartStart = optionChartStart;
    }

    public void setQuizExcludeOPE(boolean quizExcludeOPE) {
        this.quizExcludeOPE = quizExcludeOPE;
    }

    public void setQuizExcludeAID(boolean quizExcludeAID) {
        this.quizExcludeAID = quizExcludeAID;
    }

    public void setQuizShowInfo(boolean quizShowInfo) {
        this.quizShowInfo = quizShowInfo;
    }

    public void setQuizShowTimer(boolean quizShowTimer) {
        this.quizShowTimer = quizShowTimer;
    }

    public void setQuizShowInstructions(boolean quizShowInstructions) {
        this.quizShowInstructions = quizShowInstructions;
    }

    public void setQuizEnableHighlight(boolean quizEnableHighlight) {
        this.quizEnableHighlight = quizEnableHighlight;
    }

    public void setSubjectCivilProcedure(boolean subjectCivilProcedure) {
        this.subjectCivilProcedure = subjectCivilProcedure;
    }

    public void setSubjectConstitutionalLaw(boolean subjectConstitutionalLaw) {
        this.subjectConstitutionalLaw = subjectConstitutionalLaw;
    }

    public void setSubjectContracts(boolean subjectContracts) {
        this.subjectContracts = subjectContracts;
    }

    public void setSubjectCriminalLaw(boolean subjectCriminalLaw) {
        this.subjectCriminalLaw = subjectCriminalLaw;
    }

    public void setSubjectEvidence(boolean subjectEvidence) {
        this.subjectEvidence = subjectEvidence;
    }

    public void setSubjectRealProperty(boolean subjectRealProperty) {
        this.subjectRealProperty = subjectRealProperty;
    }

    public void setSubjectTorts(boolean subjectTorts) {
        this.subjectTorts = subjectTorts;
    }

    public boolean getAndroidTourShowPE() {
        return androidTourShowPE;
    }

    public void setAndroidTourShowPE(boolean androidTourShowPE) {
        this.androidTourShowPE = androidTourShowPE;
    }

    public boolean getAndroidTourShowPQ() {
        return androidTourShowPQ;
    }

    public void setAndroidTourShowPQ(boolean androidTourShowPQ) {
        this.androidTourShowPQ = androidTourShowPQ;
    }

    public boolean getIosTourShowPQ() {
        return iosTourShowPQ;
    }

    public void setIosTourShowPQ(boolean iosTourShowPQ) {
        this.iosTourShowPQ = iosTourShowPQ;
    }

    public boolean getIosTourShowPE() {
        return iosTourShowPE;
    }

    public void setIosTourShowPE(boolean iosTourShowPE) {
        this.iosTourShowPE = iosTourShowPE;
    }

    public boolean getIosTourShowFlashcards() {
        return iosTourShowFlashcards;
    }

    public void setIosTourShowFlashcards(boolean iosTourShowFlashcards) {
        this.iosTourShowFlashcards = iosTourShowFlashcards;
    }

    public void setAndroidAppVersionRequestedReview(Integer androidAppVersionRequestedReview) {
        this.androidAppVersionRequestedReview = androidAppVersionRequestedReview;
    }

    public Integer getIosAppVersionRequestedReview() {
        return iosAppVersionRequestedReview;
    }

    public void setIosAppVersionRequestedReview(Integer iosAppVersionRequestedReview) {
        this.iosAppVersionRequestedReview = iosAppVersionRequestedReview;
    }

    public void setAppLaunches(int appLaunches) {
        this.appLaunches = appLaunches;
    }

    public void setAppReviewDeclineCount(int appReviewDeclineCount) {
        this.appReviewDeclineCount = appReviewDeclineCount;
    }

    public void setAppReviewLastDeclineDate(Date appReviewLastDeclineDate) {
        this.appReviewLastDeclineDate = appReviewLastDeclineDate;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public String getHomePhone() {
        return homePhone;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getFullName() {
        // Joins both names with one space only when neither is empty, otherwise returns whichever
        // one is not empty. For "Ann" and "Lee" the result is "Ann Lee", and with lastName empty
        // it is "Ann". With both empty or null it returns lastName as stored, which may be null or
        // empty.
        return
                (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName))
                        ? TextUtils.isEmpty(firstName)
                        ? lastName
                        : firstName
                        : firstName + " " + lastName;
    }

    @Override
    public BigDecimal getBalance() {
        // Converts the stored text on each call, so "12.50" becomes a BigDecimal of 12.50 with
        // scale 2, and null or empty text gives BigDecimal.ZERO.
        return outstandingBalance != null && outstandingBalance.length() != 0
                ? new BigDecimal(outstandingBalance)
                : BigDecimal.ZERO;
    }

    @Override
    public String getVideoIds() {

        // Same raw string as getVideos, with no splitting or validation.
        return videos;
    }

    public Long getCountry() {
        return country;
    }

    public Long getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public Long getLawSchool() {
        return lawSchool;
    }

    @Override
    public Constants.HandOrientation getHandOrientationEnum() {
        // A fresh enum lookup on each call. A stored number fromLong does not recognise yields
        // whatever that method returns for it.
        return Constants.HandOrientation.fromLong(handOrientation);
    }

    @Override
    public boolean hasFlashcards() {
        return hasFlashcards;
    }

    @Override
    public boolean hasOutstandingBalance() {
        // Uses compareTo rather than equals, so a zero of any scale such as "0.00" counts as no
        // balance, while "-5" compares non-zero and counts as outstanding. A true result blocks
        // flashcards, active-session, performance and assignment access.
        return outstandingBalance != null && outstandingBalance.length() != 0
                && new BigDecimal(outstandingBalance).compareTo(BigDecimal.ZERO) != 0;
    }

    @Override
    public boolean hasMBEVideo() {
        return hasMBEVideo;
    }

    public boolean hasVideos() {
        // Because && binds tighter than ||, the retaker check runs only when both flags are false.
        // getCurrentSession is then called twice, each time re-sorting the sessions. A user with
        // both flags false still gets true when the current session reports hasRetaker.
        return hasVideos || hasMBEVideo || getCurrentSession() != null && getCurrentSession().hasRetaker();
    }

    @Override
    public boolean hasActiveSession() {
        // Re-sorts the sessions on each call, and is also false for a detached entity with no
        // cached sessions.
        return getCurrentSession() != null;
    }

    public boolean hasAssignments() {
        return assignmentsCount > 0;
    }

    @Override
    public boolean canAccessFlashcards() {
        // Needs the flashcards flag and no outstanding balance; an active session is not required
        // here.
        return hasFlashcards() && !hasOutstandingBalance();
    }

    @Override
    public boolean canAccessVideos() {
        // Unlike the other access checks, this one never consults the balance.
        return hasVideos();
    }

    @Override
    public boolean canAccessPerformance() {
        // Shares the active-session rule exactly, so changing that rule changes performance access
        // too.
        return canAccessActiveSession();
    }

    @Override
    public boolean canAccessActiveSession() {
        // A current session marked early-assignment denies access even with a zero balance. The
        // session list is sorted twice per call, once for hasActiveSession and once for the
        // early-assignment check.
        return hasActiveSession()
                && !hasOutstandingBalance()
                && !isEarlyAssignmentStudentCurrentSession();
    }

    @Override
    public boolean canAccessAssignments() {
        // A user with no running session still passes when some session lies in the future, as
        // long as assignmentsCount is positive and no balance is owed.
        return hasAssignments() && !hasOutstandingBalance()
                && (hasActiveSession() || hasFutureSession());
    }

    @Override
    public DefaultDates getPerformanceType() {
        // Converted on each call; what an unknown number maps to is decided by
        // DefaultDates.fromLong.
        return DefaultDates.fromLong(optionPerformanceType);
    }

    @Override
    public java.util.Date getPerformanceStartDate() {
        // CURRENT_SESSION and ALL_DATES return null when no matching session exists, while
        // SPECIFIC_DATE returns optionChartStart even when it is null. Any other type falls to
        // today's date from DateFormatHelper.
        switch (getPerformanceType()) {
            case CURRENT_SESSION:
                UserSessionInfo current = getCurrentSession();
                return current != null ? current.getStartDate() : null;
            case SPECIFIC_DATE:
                return optionChartStart;
            case ALL_DATES:
                UserSessionInfo earliest = getEarliestSession();
                return earliest != null ? earliest.getStartDate() : null;
            default:
                return DateFormatHelper.getTodayDate();
        }
    }

    @Override
    public java.util.Date getPerformanceEndDate() {
        // Mirrors getPerformanceStartDate. ALL_DATES takes the end date of the last session in
        // comparator order, which equals the latest end date only if the comparator orders that
        // way. The fallback is DateFormatHelper's tomorrow date.
        switch (getPerformanceType()) {
            case CURRENT_SESSION:
                UserSessionInfo current = getCurrentSession();
                return current != null ? current.getEndDate() : null;
            case SPECIFIC_DATE:
                return optionChartEnd;
            case ALL_DATES:
                UserSessionInfo latest = getLatestSession();
                return latest != null ? latest.getEndDate() : null;
            default:
                return DateFormatHelper.getTomorrowDate();
        }
    }

    @Override
    public Date getChartStartDate() {
        // Returns the stored option whatever the performance type is, unlike
        // getPerformanceStartDate.
        return optionChartStart;
    }

    @Override
    public Date getChartEndDate() {
        return optionChartEnd;
    }

    public long getAssignmentsCount() {
        return assignmentsCount;
    }

    public long getActiveAssignmentsCount() {
        return activeAssignmentsCount;
    }

    @Override
    public boolean getFlashcardsUseAllDates() {
        return flashcardsUseAllDates;
    }

    @Override
    public Date getFlashcardsStart() {
        return flashcardsStart;
    }

    @Override
    public Long getFlashcardsBarSession() {
        return flashcardsBarSession;
    }

    @Override
    public boolean hasFutureSession() {
        // getFutureSessions turns an empty group into null, hence the null check before size.
        List<UserSessionInfo> future = getFutureSessions();
        return future != null && future.size() > 0;
    }

    @Override
    public boolean isBabyCurrentSession() {
        UserSessionInfo current = getCurrentSession();
        // False when there is no current session as well as when the current one is not marked.
        return current != null && current.isBabyBar();
    }

    @Override
    public boolean isEarlyAssignmentStudentCurrentSession() {
        UserSessionInfo current = getCurrentSession();
        return current != null && current.isEarlyAssignmentStudent();
    }

    @Override
    public long getOptionExamLengthSeconds() {
        return optionExamLengthSeconds;
    }

    public Integer getAndroidAppVersionRequestedReview() {
        return androidAppVersionRequestedReview;
    }

    public int getAppLaunches() {
        return appLaunches;
    }

    public int getAppReviewDeclineCount() {
        return appReviewDeclineCount;
    }

    public java.util.Date getAppReviewLastDeclineDate() {
        return appReviewLastDeclineDate;
    }

    public Date getOptionDateModified() {
        return optionDateModified;
    }

    @Override
    public boolean getQuizExcludeOPE() {
        return quizExcludeOPE;
    }

    @Override
    public boolean getQuizExcludeAID() {
        return quizExcludeAID;
    }

    @Override
    public boolean getQuizShowInfo() {
        return quizShowInfo;
    }

    @Override
    public boolean getQuizShowTimer() {
        return quizShowTimer;
    }

    @Override
    public boolean getQuizShowInstructions() {
        return quizShowInstructions;
    }

    @Override
    public boolean getQuizEnableHighlight() {
        return quizEnableHighlight;
    }

    @Override
    public boolean getSubjectCivilProcedure() {
        return subjectCivilProcedure;
    }

    @Override
    public boolean getSubjectConstitutionalLaw() {
        return subjectConstitutionalLaw;
    }

    @Override
    public boolean getSubjectContracts() {
        return subjectContracts;
    }

    @Override
    public boolean getSubjectCriminalLaw() {
        return subjectCriminalLaw;
    }

    @Override
    public boolean getSubjectEvidence() {
        return subjectEvidence;
    }

    @Override
    public boolean getSubjectRealProperty() {
        return subjectRealProperty;
    }

    @Override
    public boolean getSubjectTorts() {
        return subjectTorts;
    }

    public List<UserSessionInfo> getAllSessions() {
        final SessionsHolder holder = getSortedSessions();
        final List<UserSessionInfo> allSessions = holder.allSessions;
        // Returns null instead of an empty list when no sessions are known, so callers such as
        // getEarliestSession test for null rather than isEmpty.
        return allSessions.isEmpty() ? null : allSessions;
    }

    @Override
    public UserSessionInfo getEarliestSession() {
        List<UserSessionInfo> all = getAllSessions();
        // First element in UserSession.COMPARATOR order; indexing cannot fail because an empty
        // list was already turned into null.
        return all == null ? null : all.get(0);
    }

    @Override
    public UserSessionInfo getLatestSession() {
        List<UserSessionInfo> all = getAllSessions();
        // Last element in comparator order, by the same null convention as getEarliestSession.
        return all == null ? null : all.get(all.size() - 1);
    }

    public List<UserSessionInfo> getFutureSessions() {
        // Keeps comparator order; an empty group becomes null, matching getAllSessions.
        List<UserSessionInfo> sessions = getSortedSessions().futureSessions;
        return sessions.isEmpty() ? null : sessions;
    }

    @Override
    public UserSessionInfo getCurrentSession() {
        final SessionsHolder holder = getSortedSessions();
        final List<UserSessionInfo> current = holder.currentSessions;
        // If several sessions span the current time, the first one in comparator order wins.
        return current.isEmpty() ? null : current.get(0);
    }

    @Override
    public UserSessionInfo getMostRecentSession() {
        // Prefers a session running now, then the first upcoming one, then the last ended one. A
        // user whose sessions have all ended gets the final entry of the past group, and null
        // comes back only when no sessions are known.
        final SessionsHolder holder = getSortedSessions();
        if (!holder.currentSessions.isEmpty()) {
            return holder.currentSessions.get(0);
        }
        if (!holder.futureSessions.isEmpty()) {
            return holder.futureSessions.get(0);
        }
        if (!holder.pastSessions.isEmpty()) {
            return holder.pastSessions.get(holder.pastSessions.size() - 1);
        }

        return null;
    }

    @Override
    public UserSessionInfo getMostRecentFutureSession() {
        final List<UserSessionInfo> futureSessions = getSortedSessions().futureSessions;
        // Same element as the head of getFutureSessions, without building a nullable list.
        return futureSessions.isEmpty() ? null : futureSessions.get(0);
    }

    /**
     * Rebuilt on every call with no caching, so each session query pays for a copy and a sort.
     * Results shift as time passes even when the sessions themselves do not change.
     */
    private SessionsHolder getSortedSessions() {
        final SessionsHolder holder = new SessionsHolder();
        final List<UserSession> sessions;
        if (this.sessions != null) {
            // Copying before sorting keeps the cached field in its loaded order, since
            // Collections.sort reorders a list in place.
            sessions = new ArrayList<>(this.sessions);
        } else if (daoSession != null) {
            //getter will set this.sessions for us
            sessions = new ArrayList<>(getSessions());
        } else {
            //detached entity without loaded sessions
            sessions = null;
        }
        // A null or empty list leaves all four groups empty, which the callers report as null or
        // false.
        if (sessions != null && !sessions.isEmpty()) {
            // One timestamp for the whole loop, so every session is placed against the same
            // instant.
            final Date now = new Date();
            // Sorting before grouping gives each group comparator order, which the first and last
            // picks in getMostRecentSession and getLatestSession depend on.
            Collections.sort(sessions, UserSession.COMPARATOR);
            for (UserSessionInfo us : sessions) {
                holder.allSessions.add(us);
                // A session is current when now equals its start or its end, since neither after
                // nor before is true on equality. Every session needs non-null start and end
                // dates, because Date.after and Date.before throw NullPointerException on null.
                if (now.after(us.getEndDate())) {
                    holder.pastSessions.add(us);
                } else if (now.before(us.getStartDate())) {
                    holder.futureSessions.add(us);
                } else {
                    holder.currentSessions.add(us);
                }
            }
        }

        return holder;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<UserSession> getSessions() {
        // The query runs outside the lock, and its result is stored only if no other thread stored
        // one first. Concurrent first calls therefore all return the winner's list, and the losing
        // query result is dropped.
        if (sessions == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Reached only when nothing is cached and no DaoSession was attached through
                // __setDaoSession.
                throw new DaoException("Entity is detached from DAO context");
            }
            UserSessionDao targetDao = daoSession.getUserSessionDao();
            List<UserSession> sessionsNew = targetDao._queryUser_Sessions(id);
            synchronized (this) {
                if(sessions == null) {
                    sessions = sessionsNew;
                }
            }
        }
        return sessions;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSessions() {
        // Only clears the cache. With a DaoSession attached the next getSessions re-queries, while
        // a detached entity then reports no sessions through getSortedSessions.
        sessions = null;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetActivities() {
        activities = null;
    }

    /** called internally by DAO */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, setting both daoSession and myDao to null. An already
        // cached sessions list stays and keeps answering session queries.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    /**
     * Every sorted session goes into allSessions and into exactly one of the other three lists, so
     * allSessions is as long as the other three combined.
     */
    private static class SessionsHolder {
        List<UserSessionInfo> allSessions = new ArrayList<>();
        List<UserSessionInfo> futureSessions = new ArrayList<>();
        List<UserSessionInfo> currentSessions = new ArrayList<>();
        List<UserSessionInfo> pastSessions = new ArrayList<>();
    }

    /**
     * Set only by __setDaoSession; getSortedSessions and getSessions read it to decide whether
     * lazy loading is possible.
     */
    private transient DaoSession daoSession;
}
