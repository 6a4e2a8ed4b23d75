/*
 * Builds and starts every navigation Intent in the app from the activity passed in, and also
 * builds outgoing email, store and browser intents. The screen methods pair a target activity with
 * launch flags and, where needed, an id or payload extra. getEmailIntent assembles the mailto URI
 * with matching extras, and the support, feedback and question-report paths all go through it. A
 * missing email app is caught and shown as a toast; the store link falls back to a web URL.
 */
package com.ixrario.app.common.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixrario.app.R;
import com.ixrario.app.about.activities.AboutActivity;
import com.ixrario.app.about.activities.AboutDataActivity;
import com.ixrario.app.assignments.activities.AssignmentExamQuestionActivity;
import com.ixrario.app.assignments.activities.AssignmentListActivity;
import com.ixrario.app.assignments.activities.AssignmentPracticeQuestionActivity;
import com.ixrario.app.common.utils.JsonUtils;
import com.ixrario.app.exams.activities.ExamQuestionActivity;
import com.ixrario.app.exams.activities.ExamReportActivity;
import com.ixrario.app.exams.activities.ExamsActivity;
import com.ixrario.app.flashcards.activities.FlashcardViewActivity;
import com.ixrario.app.flashcards.activities.FlashcardsActivity;
import com.ixrario.app.main.activities.MainActivity;
import com.ixrario.app.main.helpers.EnvHelper;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.performance.activities.PastQuestionsActivity;
import com.ixrario.app.performance.activities.PerformanceActivity;
import com.ixrario.app.performance.models.PastQuestions;
import com.ixrario.app.questions.activities.PracticeQuestionsActivity;
import com.ixrario.app.questions.activities.QuestionActivity;
import com.ixrario.app.referrals.activities.ReferralsActivity;
import com.ixrario.app.settings.activities.SettingsActivity;
import com.ixrario.app.video.activities.FullScreenVideoActivity;
import com.ixrario.app.video.activities.VideoLecturesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state, so each call depends only on its arguments and the caller's context.
 */
public class IntentHelper {
    /**
     Intent Helper class is main navigation helper for whole app navigation intents
     */

    public static void showMainMenu(FragmentActivity sourceActivity){
        // The one-argument form always asks MainActivity to request a review.
        showMainMenu(sourceActivity, true);
    }

    public static void showMainMenu(FragmentActivity sourceActivity, boolean requestReview){
        Intent intent = new Intent(sourceActivity, MainActivity.class);
        // When requestReview is false no extra is attached at all, so the key is absent rather
        // than stored as false.
        if (requestReview){
            Bundle bundle = new Bundle();
            bundle.putBoolean("ARG_REQUEST_REVIEW", requestReview);
            intent.putExtras(bundle);
        }
        // NEW_TASK combined with CLEAR_TASK finishes every activity in the existing task before
        // MainActivity starts. Back therefore cannot return to the source screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        sourceActivity.startActivity(intent);


    }

    public static void showPracticeQuestions(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, PracticeQuestionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showQuestion(FragmentActivity sourceActivity, Integer questionCountLimit){
        Intent intent = new Intent(sourceActivity, QuestionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME );
        // The Integer resolves to the Serializable overload of putExtra, so a null limit is stored
        // as null rather than unboxed.
        intent.putExtra("questionCountLimit", questionCountLimit);
        sourceActivity.startActivity(intent);

    }


    public static void showPracticeExams(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, ExamsActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);


    }

    public static void showExamQuestion(FragmentActivity sourceActivity, String examId){

        Intent intent = new Intent(sourceActivity, ExamQuestionActivity.class);
        // bundle.putString accepts a null examId and stores it as null.
        Bundle bundle = new Bundle();
        bundle.putString("examId", examId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        sourceActivity.startActivity(intent);
        // The calling screen finishes right after the launch, so it is not left beneath the exam
        // in the back stack.
        sourceActivity.finish();


    }

    public static void showExamReport(FragmentActivity sourceActivity, String examId){

        Intent intent = new Intent(sourceActivity, ExamReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The report screen receives a String "examId" here, while showAssignmentReport opens the
        // same activity with a Long "assignmentId" instead.
        intent.putExtra("examId", examId);
        sourceActivity.startActivity(intent);
    }

    public static void showAssignments(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, AssignmentListActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showAssignmentExamQuestions(FragmentActivity sourceActivity, Long assignmentId){

        Intent intent = new Intent(sourceActivity, AssignmentExamQuestionActivity.class);
        Bundle bundle = new Bundle();
        // putLong takes a primitive long, so a null assignmentId throws a NullPointerException at
        // this line.
        bundle.putLong("assignmentId", assignmentId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        sourceActivity.startActivity(intent);
    }

    public static void showAssignmentPracticeQuestions(FragmentActivity sourceActivity, Long assignmentId){

        Intent intent = new Intent(sourceActivity, AssignmentPracticeQuestionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("assignmentId", assignmentId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        sourceActivity.startActivity(intent);
    }

    public static void showAssignmentReport(FragmentActivity sourceActivity, Long assignmentId){

        Intent intent = new Intent(sourceActivity, ExamReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The Long resolves to the Serializable overload, so unlike the bundle puts above, a null
        // id does not throw here.
        intent.putExtra("assignmentId", assignmentId);
        sourceActivity.startActivity(intent);
    }

    public static void showFlashcards(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, FlashcardsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showFlashcardsView(FragmentActivity sourceActivity, List<Long> flashcardIds){
        Intent intent = new Intent(sourceActivity, FlashcardViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null or empty list adds no extra. Otherwise the ids are copied into an ArrayList,
        // which is Serializable and so can travel in the Intent whatever List type the caller
        // passed.
        if (flashcardIds!=null && !flashcardIds.isEmpty())
            intent.putExtra("flashcardIds", new ArrayList<>(flashcardIds));
        sourceActivity.startActivity(intent);
    }

    public static void showPerformance(FragmentActivity sourceActivity){

        Intent intent = new Intent(sourceActivity, PerformanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);

    }

    public static void showPastQuestions(FragmentActivity sourceActivity, PastQuestions pastQuestions){

        Intent intent = new Intent(sourceActivity, PastQuestionsActivity.class);
        // The model crosses to the next screen as a Gson JSON string, not as a Parcelable or
        // Serializable object.
        intent.putExtra("pastQuestions",
                JsonUtils.getGson().toJson(pastQuestions));
        sourceActivity.startActivity(intent);

    }

    public static void showVideo(FragmentActivity sourceActivity){
        android.content.Intent intent = new android.content.Intent(sourceActivity, VideoLecturesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showVideoLecture(FragmentActivity sourceActivity, Long videoLectureId){
        Intent intent = new Intent(sourceActivity, FullScreenVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("videoLectureId", videoLectureId);
        sourceActivity.startActivity(intent);
    }

    public static void showSettings(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showReferrals(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, ReferralsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showAbout(FragmentActivity sourceActivity){
        Intent intent = new Intent(sourceActivity, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sourceActivity.startActivity(intent);
    }

    public static void showAboutData(FragmentActivity sourceActivity, Integer rawResId, String urlTitle, String urlLink){
        Intent intent = new Intent(sourceActivity, AboutDataActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // rawResId, title and URL are added as separate extras, and any of them may be null.
        intent.putExtra("raw_res", rawResId);
        intent.putExtra("argTitle", urlTitle);
        intent.putExtra("argURL", urlLink);
        sourceActivity.startActivity(intent);
    }

    /**
     * The mailto URI and the extras carry the same subject and body. In the URI, newlines become
     * "<br>" and the text is percent-encoded, while the extras keep the raw text. For example,
     * subject "Hi\nthere" with no body gives "mailto:" + to + "?subject=Hi%3Cbr%3Ethere". The
     * address itself is not encoded.
     */
    public static Intent getEmailIntent(String to, String subject, String body) {

        String uriText = "mailto:" + to;

        List<String> params = new ArrayList<>();

        if (!TextUtils.isEmpty(subject))
            params.add("subject=" + Uri.encode(subject.replaceAll("\n", "<br>")));

        if (!TextUtils.isEmpty(body))
            params.add("body=" + Uri.encode(body.replaceAll("\n", "<br>")));

        // With both subject and body null or empty, the URI is just "mailto:" plus the address and
        // no extras are added.
        if (params.size() > 0)
            uriText += "?" + TextUtils.join("&", params);

        Uri uri = Uri.parse(uriText);
        // ACTION_SENDTO with a mailto URI resolves only to apps that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }

        return intent;

    }

    public static void sendSupportEmail(FragmentActivity activity){
        // Null subject and body give a bare mailto URI with no extras.
        Intent intent = getEmailIntent("support@helpdesk.example", null, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.error_toast_no_email_app, Toast.LENGTH_LONG).show();
        }
    }

    public static void sendFeedbackEmail(FragmentActivity activity){
        String subject = activity.getString(R.string.feedback_mail_subject);
        // The user's full name is appended to the subject only when a current user is known.
        if (UserHelper.getInstance().getCurrentUser()!=null)
            subject = String.format("%s %s",subject, UserHelper.getInstance().getCurrentUser().getFullName());
        // Locale.US keeps the build number formatted with ASCII digits. The OS release,
        // manufacturer and model follow on separate lines, and getEmailIntent turns those newlines
        // into "<br>" in the URI.
        String text = activity.getString(R.string.feedback_mail_body)
                + String.format(Locale.US,"LexPrep for Android %s (%d)", "2.17.0", 25069)
                + "\nOS version: " + Build.VERSION.RELEASE
                + "\nDevice: " + Build.MANUFACTURER
                + "\nModel: " + Build.MODEL;

        Intent intent = getEmailIntent("support@helpdesk.example", subject, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.error_toast_no_email_app, Toast.LENGTH_LONG).show();
        }
    }


    public static void goMarketForReview(FragmentActivity activity){
        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market: scheme opens the store app on the app's own listing, found by package
            // name.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
        }
    }

    public static void changePassword(FragmentActivity activity){
        String urlChange = EnvHelper.getInstance().getChangePasswordUrl();
        // The URL comes from EnvHelper and opens in whichever app handles ACTION_VIEW for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlChange)));
    }
}
