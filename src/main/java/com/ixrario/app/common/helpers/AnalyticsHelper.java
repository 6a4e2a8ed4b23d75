/*
 * Reports user and session events: it sets the crash-report user id, builds a JSON-style text
 * summary of a user's settings and sends login, logout and timeout events to FLog.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.BuildConfig;
import com.ixrario.app.common.models.UserInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.TimeoutException;

public class AnalyticsHelper {

     public static void logUserInfo(UserInfo userInfo) {
          // Nothing is sent when the build flag is off or no user is given.
          if (BuildConfig.CRASHLYTICS_LOG_ENABLED && userInfo != null) {
               FirebaseCrashlytics.getInstance().setUserId(userInfo.getId().toString());
          }
     }

    public static String userLogData(UserInfo userInfo) {
        if (userInfo == null) {
            // A missing user still gives a parsable object, with a null id.
            return "{\"userId\": null}";
        }

        // Each %b prints false for a null Boolean, and each %s prints the word null inside the
        // quotes, so a missing email becomes "email": "null".
        return String.format("{\"userId\": \"%s\", \"email\": \"%s\", \"firstName\": \"%s\", " +
                "\"hasFlashcards\": %b, \"hasActiveSession\": %b, " +
                "\"excludeOPE\": %b, \"excludeAID\": %b, \"showInfo\": %b, \"showTimer\": %b, " +
                "\"enableHighlight\": %b, \"subCivilProcedure\": %b, \"subConstitutionalLaw\": %b, " +
                "\"subContracts\": %b, \"subCriminalLaw\": %b, \"subEvidence\": %b, " +
                "\"subRealProperty\": %b, \"subTorts\": %b}",
                userInfo.getId(), userInfo.getEmail(), userInfo.getFirstName(), userInfo.hasFlashcards(),
                userInfo.hasActiveSession(), userInfo.getQuizExcludeOPE(),
                userInfo.getQuizExcludeAID(), userInfo.getQuizShowInfo(),
                userInfo.getQuizShowTimer(), userInfo.getQuizEnableHighlight(),
                userInfo.getSubjectCivilProcedure(), userInfo.getSubjectConstitutionalLaw(),
                userInfo.getSubjectContracts(), userInfo.getSubjectCriminalLaw(),
                userInfo.getSubjectEvidence(), userInfo.getSubjectRealProperty(),
                userInfo.getSubjectTorts());
    }

    public static void logLogin(String method, Boolean result) {
        FLog.i("AnalyticsHelper", "Logged in by " + method + " successful " + result);
    }

    public static void logLogout(String method) {
        FLog.i("AnalyticsHelper", "Logged out by " + method);
    }

    public static void logTimeout(String callName, long timer) {
        // Wrapping the timeout in a TimeoutException reports it as an exception; callName login
        // with 5000 gives "login timeout for 5000 ms".
        FLog.logException(new TimeoutException(callName + " timeout for " + timer + " ms"));
    }
}
