/*
 * Maps a JSON payload of a user's app options onto a local User entity. Gson fills the public
 * fields by their serialized names, then applyToEntity copies them over only when the User is
 * non-null and its id equals userID. A first group of values is written on every call. The
 * remaining options are written only when the remote modifiedDate is newer than the User's stored
 * one, or when the User has no stored one yet.
 */
package com.ixrario.app.main.dto;

import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.helpers.FLog;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserOptionsDto {

    @SerializedName("androidAppVersionRequestedReview")
    public Integer androidAppVersionRequestedReview;

    @SerializedName("chartEndDate")
    public Date chartEndDate;

    @SerializedName("chartStartDate")
    public Date chartStartDate;

    @SerializedName("civilProcedure")
    public Boolean civilProcedure;

    @SerializedName("constitutionalLaw")
    public Boolean constitutionalLaw;

    @SerializedName("contracts")
    public Boolean contracts;

    @SerializedName("criminalLaw")
    public Boolean criminalLaw;

    @SerializedName("customizedTimer")
    public Long customizedTimer;

    /**
     * Holds a DefaultDates value rather than a raw number, and its id is what gets stored on the
     * entity.
     */
    @SerializedName("defaultDatesId")
    public DefaultDates defaultDatesId;

    /**
     * The JSON key "isHighlighterEnabled" differs from the field name, so renaming either side
     * breaks the mapping.
     */
    @SerializedName("isHighlighterEnabled")
    public Boolean enableHighlight;

    @SerializedName("evidence")
    public Boolean evidence;

    /**
     * The JSON key is "excludeAid", with a lowercase "id", while the field is excludeAID.
     */
    @SerializedName("excludeAid")
    public Boolean excludeAID;

    @SerializedName("excludeOPE")
    public Boolean excludeOPE;

    @SerializedName("fCViewAllDates")
    public Boolean fCViewAllDates;

    @SerializedName("flashCardBarSession")
    public Long flashCardBarSession;

    @SerializedName("flashStartDate")
    public Date flashStartDate;

    @SerializedName("hasVideos")
    public Boolean hasVideos;

    @SerializedName("iosAppVersionRequestedReview")
    public Integer iosAppVersionRequestedReview;

    /**
     * Sent as an integer flag: applyToEntity treats any nonzero value as true and both null and 0
     * as false.
     */
    @SerializedName("isFlashCards")
    public Integer isFlashCards;

    @SerializedName("modifiedDate")
    public Date modifiedDate;

    @SerializedName("realProperty")
    public Boolean realProperty;

    @SerializedName("showAndroidExamTour")
    public Boolean showAndroidExamTour;

    @SerializedName("showAndroidPracticeQuestionsTour")
    public Boolean showAndroidPracticeQuestionsTour;

    @SerializedName("showIosExamTour")
    public Boolean showIosExamTour;

    @SerializedName("showIosFlashcardTour")
    public Boolean showIosFlashcardTour;

    @SerializedName("showIosPracticeQuestionsTour")
    public Boolean showIosPracticeQuestionsTour;

    @SerializedName("showPQInstructions")
    public Boolean showPQInstructions;

    @SerializedName("showQuestion")
    public Boolean showQuestion;

    @SerializedName("showTimer")
    public Boolean showTimer;

    @SerializedName("torts")
    public Boolean torts;

    @SerializedName("userID")
    public Long userID;


    /**
     * Logs an error and changes nothing when the User is null or its id does not match userID.
     * Null Boolean fields become false through the "!= null &&" pattern.
     */
    public void applyToEntity(User user) {
        if (user == null) {
            FLog.e("UserOptionsDto", "entity to apply to is null");
            return;
        }

        if (!user.getId().equals(userID)) {
            FLog.e("UserOptionsDto", "trying to apply on entity with wrong id " + user.getId());
            return;
        }

        //
        // first set fields that are always applied,
        // no matter the last modified date
        //
        user.setHasFlashcards(isFlashCards != null && isFlashCards != 0);
        // These values are written even when the timestamp check below later skips the rest, so
        // they always follow the remote side.
        user.setHasVideos(hasVideos != null && hasVideos);
        user.setFlashcardsBarSession(flashCardBarSession);
        // With no customizedTimer, the exam length falls back to 108 seconds.
        user.setOptionExamLengthSeconds(customizedTimer!=null ? customizedTimer : 108L);
        user.setIosAppVersionRequestedReview(iosAppVersionRequestedReview);

        //
        // now check if dates on client entity is newer than on remote
        //
        if (user.getOptionDateModified()!=null && (modifiedDate == null || !user.getOptionDateModified().before(modifiedDate))) {
            // Reached when the local modified date is set and the remote one is null or not
            // earlier than it. For example, equal timestamps skip the apply, a remote date one
            // minute later applies it, and a local date of null always applies it.
            FLog.i("UserOptionsDto", "options on remote are older than local, skipped apply");
            return;
        }
        //
        // if we got here, remote options are newer or no options were applied yet
        // so apply fields and update last modified date
        //
        user.setFlashcardsStart(flashStartDate);
        user.setFlashcardsUseAllDates(fCViewAllDates != null && fCViewAllDates);
        user.setOptionChartEnd(chartEndDate);
        user.setOptionChartStart(chartStartDate);
        // Storing the remote timestamp means a later payload with the same or an older
        // modifiedDate is skipped by the check above.
        user.setOptionDateModified(modifiedDate);

        // A missing defaultDatesId is stored as the ALL_DATES id rather than as null.
        user.setOptionPerformanceType(defaultDatesId==null ? DefaultDates.ALL_DATES.id : defaultDatesId.id );

        user.setQuizExcludeOPE(excludeOPE != null && excludeOPE);
        user.setQuizExcludeAID(excludeAID != null && excludeAID);
        user.setQuizShowInfo(showQuestion != null && showQuestion);
        user.setQuizShowTimer(showTimer != null && showTimer);
        user.setQuizShowInstructions(showPQInstructions != null && showPQInstructions);
        user.setQuizEnableHighlight(enableHighlight != null && enableHighlight);

        user.setSubjectCivilProcedure(civilProcedure != null && civilProcedure);
        user.setSubjectConstitutionalLaw(constitutionalLaw != null && constitutionalLaw);
        user.setSubjectContracts(contracts != null && contracts);
        user.setSubjectCriminalLaw(criminalLaw != null && criminalLaw);
        user.setSubjectEvidence(evidence != null && evidence);
        user.setSubjectRealProperty(realProperty != null && realProperty);
        user.setSubjectTorts(torts != null && torts);

        user.setAndroidTourShowPE(showAndroidExamTour != null && showAndroidExamTour);
        user.setAndroidTourShowPQ(showAndroidPracticeQuestionsTour != null && showAndroidPracticeQuestionsTour);
        user.setIosTourShowPQ(showIosPracticeQuestionsTour != null && showIosPracticeQuestionsTour);
        user.setIosTourShowPE(showIosExamTour != null && showIosExamTour);
        user.setIosTourShowFlashcards(showIosFlashcardTour != null && showIosFlashcardTour);
        // Unlike the iOS review version, the Android one is written only when the timestamp check
        // passes.
        user.setAndroidAppVersionRequestedReview(androidAppVersionRequestedReview);
    }
}
