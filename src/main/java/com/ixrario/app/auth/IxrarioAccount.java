/*
 * Wraps the app's single device account and keeps the session tokens and email as AccountManager
 * user data on it. Every static getter and setter first looks up the account through getInstance,
 * which also refreshes the static isLogged flag; setters then overwrite that flag from the value
 * they store. performLogout clears each feature helper's state and removes all accounts of the
 * type asynchronously. Unless the reason is SSU_MIGRATED, it then restarts AuthActivity as a fresh
 * task.
 */
package com.ixrario.app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixrario.app.R;
import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.auth.activities.AuthActivity;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.AnalyticsHelper;
import com.ixrario.app.common.helpers.DownloadHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.LegalTopicHelper;
import com.ixrario.app.common.helpers.SproutVideoSubtitleHelper;
import com.ixrario.app.exams.helpers.NCBEHelper;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswerHelper;
import com.ixrario.app.flashcards.helpers.FlashcardAnswersNoteHelper;
import com.ixrario.app.flashcards.helpers.FlashcardSubjectHelper;
import com.ixrario.app.flashcards.helpers.FlashcardsHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.profile.helpers.CountryHelper;
import com.ixrario.app.profile.helpers.ExamDateHelper;
import com.ixrario.app.profile.helpers.LawSchoolHelper;
import com.ixrario.app.profile.helpers.RegionHelper;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;
import com.ixrario.app.video.helpers.SproutVideoHelper;
import com.ixrario.app.video.helpers.VideoLectureHelper;
import com.ixrario.app.video.helpers.VideoSubjectHelper;

@SuppressLint("ParcelCreator") // Avoid fake Parcelable warning.
public class IxrarioAccount extends Account {
    /**
     * Read from a string resource when the class is initialized, so Application.getInstance() must
     * already return the running application before this class is first used.
     */
    public static final String TYPE = Application.getInstance().getBaseContext().getString(R.string.g_account_type);

    /**
     * Cached login state returned by isLogged(context, true); it starts false and is set by
     * getInstance, the setters and performLogout.
     */
    private static boolean isLogged;
    /**
     * Guards performLogout against being entered again while its body runs; it is reset before
     * that method returns.
     */
    private static boolean logoutInProgress;
    public IxrarioAccount(String name) {
        super(name, TYPE);
    }
    // Retrieves an Account for a device or returns null if no Account exists.
    public static Account getInstance(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accountList = accountManager.getAccountsByType(TYPE);
        // With several accounts of the type, the first one AccountManager lists is used; either
        // way isLogged is refreshed as a side effect.
        if (0 == accountList.length) {
            isLogged = false;
            return null;
        }
        isLogged = true;
        return accountList[0];
    }

    public static boolean isLogged(Context context, boolean cached) {

        // cached true skips the AccountManager query and may be stale; false queries the accounts
        // and also updates the cached flag through getInstance.
        if(cached)
            return isLogged;
        else
            return (getInstance(context) != null);

    }

    /**
     * Like each setter below, it stores the value only when an account exists and sets isLogged
     * from whether this value is empty, overriding what getInstance just set. Storing an empty
     * token type therefore marks the user logged out, although the account stays.
     */
    public static void setTokenType(String tokenType) {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            am.setUserData(account, "user_custom_token_type", tokenType);
            isLogged = !TextUtils.isEmpty(tokenType);
        } else {
            isLogged = false;
        }
    }

    public static void setAccessToken(String accessToken) {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            am.setUserData(account, "user_custom_access_token", accessToken);
            isLogged = !TextUtils.isEmpty(accessToken);
        } else {
            isLogged = false;
        }
    }

    public static void setIdToken(String idToken) {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            am.setUserData(account, "user_custom_id_token", idToken);
            isLogged = !TextUtils.isEmpty(idToken);
        } else {
            isLogged = false;
        }
    }

    public static void setTokenExpirationTime(Long tokenExpirationTime) {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        // A null time is not stored and marks the user logged out even with an account present; a
        // non-null Long always gives non-empty text such as 3600, so isLogged becomes true.
        if (account != null && tokenExpirationTime != null) {
            am.setUserData(account, "user_custom_token_expiration_time", tokenExpirationTime.toString());
            isLogged = !TextUtils.isEmpty(tokenExpirationTime.toString());
        } else {
            isLogged = false;
        }
    }

    public static void setRefreshToken(String refreshToken) {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            am.setUserData(account, "user_custom_refresh_token", refreshToken);
            isLogged = !TextUtils.isEmpty(refreshToken);
        } else {
            isLogged = false;
        }
    }

    public static void setUserEmail(String email) {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            am.setUserData(account, "user_email", email);
            isLogged = !TextUtils.isEmpty(email);
        } else {
            isLogged = false;
        }
    }


    /**
     * Each getter returns null when no account exists, and otherwise the stored text, which is
     * null for a key never set; the expiration time comes back as the decimal string its setter
     * wrote.
     */
    public static String getTokenType() {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            return am.getUserData(account, "user_custom_token_type");
        } else {
            return null;
        }
    }

    public static String getAccessToken() {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            return am.getUserData(account, "user_custom_access_token");
        } else {
            return null;
        }
    }

    public static String getIdToken() {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            return am.getUserData(account, "user_custom_id_token");
        } else {
            return null;
        }
    }

    public static String getTokenExpirationTime() {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            return am.getUserData(account, "user_custom_token_expiration_time");
        } else {
            return null;
        }
    }

    public static String getRefreshToken() {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            return am.getUserData(account, "user_custom_refresh_token");
        } else {
            return null;
        }
    }

    public static String getUserEmail() {
        AccountManager am = AccountManager.get(Application.getInstance());
        Account account = getInstance(Application.getInstance());
        if (account != null) {
            return am.getUserData(account, "user_email");
        } else {
            return null;
        }
    }

    /**
     * Only refreshes the cached isLogged flag from the current account list; the returned account
     * is discarded.
     */
    public static void onAccountChanged(Context context){
        getInstance(context);
    }

    /**
     * reason must be non-null, since equalsIgnoreCase is called on it after logging. Steps run in
     * order: the cached flag is cleared, helpers drop their data while the account still exists,
     * accounts are removed, and then the login screen may be launched.
     */
    public static void performLogout(Context context, String reason) {
        AnalyticsHelper.logLogout(reason);
        FLog.i("IxrarioAccount performLogout: logoutInProgress: " + String.valueOf(logoutInProgress));
        // The flag is set and cleared within the same call, so it only turns away a nested call
        // made while this body runs.
        if(logoutInProgress == false) {
            logoutInProgress = true;
            isLogged = false;
            clearUserData();

            AccountManager accountManager = AccountManager.get(context);
            Account[] accountList = accountManager.getAccountsByType(TYPE);
            for (Account loggedAccount : accountList) {
                // Removal is asynchronous: the callback runs later on the main looper and only
                // logs the result, so accounts may still exist when this method returns.
                accountManager.removeAccount(loggedAccount, new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        try {
                            FLog.v("Account Removed -> " + future.getResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                            FLog.logException(e);
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            }

            // A case-insensitive match on SSU_MIGRATED skips the restart; any other reason opens
            // AuthActivity with extraStartApp set.
            if(reason.equalsIgnoreCase("SSU_MIGRATED") == false) {
                Intent i = new Intent(context, AuthActivity.class);
                i.putExtra("extraStartApp", true);
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK finishes the task's existing activities so the auth screen becomes
                // its root.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
            logoutInProgress = false;
        }
    }

    /**
     * Calls onLogout on each listed helper singleton in turn; none of the calls is guarded, so an
     * exception from one stops the rest.
     */
    public static void clearUserData() {
        DownloadHelper.getInstance().onLogout();
        UserHelper.getInstance().onLogout();
        AnswerHelper.getInstance().onLogout();
        QuestionHelper.getInstance().onLogout();
        UserExamsHelper.getInstance().onLogout();
        FlashcardSubjectHelper.getInstance().onLogout();
        FlashcardsHelper.getInstance().onLogout();
        FlashcardAnswerHelper.getInstance().onLogout();
        FlashcardAnswersNoteHelper.getInstance().onLogout();
        LegalSubjectHelper.getInstance().onLogout();
        LegalTopicHelper.getInstance().onLogout();
        VideoSubjectHelper.getInstance().onLogout();
        VideoLectureHelper.getInstance().onLogout();
        SproutVideoHelper.getInstance().onLogout();
        SproutVideoSubtitleHelper.getInstance().onLogout();
        AssignmentHelper.getInstance().onLogout();
        RegionHelper.getInstance().onLogout();
        CountryHelper.getInstance().onLogout();
        LawSchoolHelper.getInstance().onLogout();
        ExamDateHelper.getInstance().onLogout();
        NCBEHelper.getInstance().onLogout();
    }
}
