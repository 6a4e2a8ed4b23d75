/*
 * Each constant is one row of an About screen, with a title, an optional link, an optional live
 * URL and a flag marking section headers. getAll returns the rows in display order, and each
 * header row starts a section. Only rows built with a raw resource id get a select action, which
 * opens that bundled document through IntentHelper. The other rows keep a null action.
 */
package com.ixrario.app.about.models;

import androidx.fragment.app.FragmentActivity;

import com.ixrario.app.R;
import com.ixrario.app.common.helpers.IntentHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

public enum AboutItem {
    APP_VERSION(getVersion(), null, null,null, false),
    PREPARATION_VIDEO("Watch preparation video",null, "https://youtu.be/y6dMvFXQPS0",null , false),
    LEGAL_HEADER("Legal",null, null,null, true),
    TERMS_AND_CONDITIONS("Terms & Conditions", R.raw.terms_of_use, "https://www.studyapp.example/terms-and-conditions", null, false),
    PRIVACY_POLICY("Privacy Policy", R.raw.privacy_policy, "https://www.studyapp.example/policy", null, false),

    HAVE_QUESTIONS_HEADER("Have Questions?",null, null,null, true),
    FREQUENTLY_ASKED_QUESTIONS("Frequently Asked Questions",null, "https://support.studyapp.example/hc/en-us",null , false),
    EMAIL_SUPPORT("Email Support",null, "mailto:support@studyapp.example",null , false),
    CALL_SUPPORT("Call Support",null, "tel:555-010-0100",null , false);

    public final String title;
    public final Action1<FragmentActivity> selectAction;

    public final String url;
    public final String liveURL;
    public final boolean isHeader;

    AboutItem(String title, Integer resID, String url, String liveURL, boolean isHeader) {
        this.title = title;
        this.url = url;
        this.liveURL = liveURL;
        this.isHeader = isHeader;
        // The action captures resID, title and liveURL, so it is non-null only for
        // TERMS_AND_CONDITIONS and PRIVACY_POLICY. Every constant here passes a null liveURL.
        this.selectAction = resID != null ?
                (ctx) -> IntentHelper.showAboutData(ctx, resID, title, liveURL) : null;
    }

    /**
     * Locale.US fixes the digit format whatever the device locale is, which gives "StudyApp for
     * Android 2.17.0 (25069)".
     */
    private static String getVersion() {
        return String.format(Locale.US, "StudyApp for Android %s (%d)", "2.17.0", 25069);
    }

    /**
     * The order of this list, not the declaration order, decides the display order. Arrays.asList
     * gives a fixed-size list, so callers that try to add or remove rows get
     * UnsupportedOperationException.
     */
    public static List<AboutItem> getAll() {
        return Arrays.asList(
                APP_VERSION,
                PREPARATION_VIDEO,

                LEGAL_HEADER,
                TERMS_AND_CONDITIONS,
                PRIVACY_POLICY,

                HAVE_QUESTIONS_HEADER,
                FREQUENTLY_ASKED_QUESTIONS,
                EMAIL_SUPPORT,
                CALL_SUPPORT
        );
    }
}
