/*
 * Sends a user's stored options to the user-options URL with PUT and parses the reply as a
 * UserOptionsDto. The constructor copies the fields into Params from User getters, and
 * getParamsObj hands that object to the base class as the request parameters. Several fields are
 * renamed on the way out, so the Java field name, the getter name and the external name can all
 * differ. The payload groups seven subject selections, quiz display flags, guided-tour flags for
 * both iOS and Android, flashcard settings, chart date range settings, and app-review version
 * markers. All fields are boxed types, so each carries whatever the getter returned, null
 * included.
 */
package com.ixrario.app.questions.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.DefaultDates;
import com.ixrario.app.main.dto.UserOptionsDto;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateUserOptionsRequest extends SecureRequest<UserOptionsDto> {
    /**
     * Snapshot of the user's options taken at construction.
     */
    private final Params params;

    public UpdateUserOptionsRequest(
            User user,
            final Response.Listener<UserOptionsDto> listener,
            final Response.ErrorListener errorListener) {
        super(
                new IxraRioApi.UserOptions().URL,UserOptionsDto.class, listener, errorListener, Method.PUT
        );
        params = new Params(user);
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }

    static class Params {
        @SerializedName("constitutionalLaw") Boolean constitutionalLaw;
        @SerializedName("contracts") Boolean contracts;
        @SerializedName("criminalLaw") Boolean criminalLaw;
        @SerializedName("evidence") Boolean evidence;
        @SerializedName("realProperty") Boolean realProperty;
        @SerializedName("torts") Boolean torts;
        @SerializedName("civilProcedure") Boolean civilProcedure;
        @SerializedName("showTimer") Boolean showTimer;
        /**
         * The external name is isHighlighterEnabled, while the Java field is highlighterEnabled.
         */
        @SerializedName("isHighlighterEnabled") Boolean highlighterEnabled;
        @SerializedName("showQuestion") Boolean showQuestion;
        @SerializedName("showPQInstructions") Boolean showPQInstructions;
        @SerializedName("excludeOPE") Boolean excludeOPE;
        /**
         * The external name uses "Aid" with lower-case letters, unlike the Java field excludeAID.
         */
        @SerializedName("excludeAid") Boolean excludeAID;
        @SerializedName("showIosPracticeQuestionsTour") Boolean showIosPracticeQuestionsTour;
        @SerializedName("showIosExamTour") Boolean showIosExamTour;
        @SerializedName("showIosFlashcardTour") Boolean showIosFlashcardTour;
        @SerializedName("showAndroidPracticeQuestionsTour") Boolean showAndroidPracticeQuestionsTour;
        @SerializedName("showAndroidExamTour") Boolean showAndroidExamTour;
        @SerializedName("flashCardBarSession") Long flashCardBarSession;
        /**
         * Holds a DefaultDates value, not a number, even though the external name ends in Id; the
         * constructor converts it from a long.
         */
        @SerializedName("defaultDatesId") DefaultDates defaultDatesId;
        @SerializedName("chartStartDate") Date chartStartDate;
        @SerializedName("chartEndDate") Date chartEndDate;
        /**
         * The external name keeps the lower-case f and upper-case C exactly as written.
         */
        @SerializedName("fCViewAllDates") Boolean fCViewAllDates;
        @SerializedName("flashStartDate") Date flashStartDate;
        /**
         * Integer values; the external names pair one entry for the Android app and one for the
         * iOS app.
         */
        @SerializedName("androidAppVersionRequestedReview") Integer androidAppVersionRequestedReview;
        @SerializedName("iosAppVersionRequestedReview") Integer iosAppVersionRequestedReview;

        Params(final User user) {
            this.constitutionalLaw = user.getSubjectConstitutionalLaw();
            this.contracts = user.getSubjectContracts();
            this.criminalLaw = user.getSubjectCriminalLaw();
            this.evidence = user.getSubjectEvidence();
            this.realProperty = user.getSubjectRealProperty();
            this.torts = user.getSubjectTorts();
            this.civilProcedure = user.getSubjectCivilProcedure();
            this.showTimer = user.getQuizShowTimer();
            // Comes from the quiz enable-highlight getter and goes out as isHighlighterEnabled.
            this.highlighterEnabled = user.getQuizEnableHighlight();
            // showQuestion is fed by getQuizShowInfo, not by a getter named after the question.
            this.showQuestion = user.getQuizShowInfo();
            this.showPQInstructions = user.getQuizShowInstructions();
            this.excludeOPE = user.getQuizExcludeOPE();
            this.excludeAID = user.getQuizExcludeAID();
            // The iOS tour flags are copied as well, so this request writes both platforms' tour
            // settings together.
            this.showIosPracticeQuestionsTour = user.getIosTourShowPQ();
            this.showIosExamTour = user.getIosTourShowPE();
            this.showIosFlashcardTour = user.getIosTourShowFlashcards();
            this.showAndroidPracticeQuestionsTour = user.getAndroidTourShowPQ();
            this.showAndroidExamTour = user.getAndroidTourShowPE();
            this.flashCardBarSession = user.getFlashcardsBarSession();
            // Converts the stored long performance type with DefaultDates.fromLong before it is
            // sent.
            this.defaultDatesId = DefaultDates.fromLong(user.getOptionPerformanceType());
            this.chartStartDate = user.getOptionChartStart();
            this.chartEndDate = user.getOptionChartEnd();
            // The flashcard use-all-dates flag travels under fCViewAllDates.
            this.fCViewAllDates = user.getFlashcardsUseAllDates();
            this.flashStartDate = user.getFlashcardsStart();
            this.androidAppVersionRequestedReview = user.getAndroidAppVersionRequestedReview();
            this.iosAppVersionRequestedReview = user.getIosAppVersionRequestedReview();
        }
    }
}
