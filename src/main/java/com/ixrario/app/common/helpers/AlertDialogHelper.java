/*
 * Builds and shows the app's AlertDialogs: plain error and info messages, a missing-data notice
 * that returns to the main menu, a store-update prompt, a hand-orientation choice and a chained
 * app-review flow. Each method shows its dialog at once on the given context, and nothing is kept
 * between calls. The review flow starts at showFirstAppReviewDialog, whose answer opens either
 * showReviewDialog or showFeedbackDialog, and those record the final choice through UserHelper.
 */
package com.ixrario.app.common.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ixrario.app.R;
import com.ixrario.app.base.activities.BaseActivity;
import com.ixrario.app.common.Constants;
import com.ixrario.app.main.helpers.UserHelper;

import rx.functions.Action0;

public class AlertDialogHelper {
    /**
     * The positive button needs no handler body because clicking it already dismisses the dialog.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                })
                .show();
    }

    public static void showDataMissingAlert(FragmentActivity context) {
        // A null activity shows nothing and leads to no navigation.
        if (context != null) {
            // The dismiss listener runs however the dialog closes, including the yes button and a
            // back press, so the user always ends up at the main menu.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.data_missing)
                    .setMessage(R.string.no_data_no_internet_questions_message)
                    .setOnDismissListener(dialog -> IntentHelper.showMainMenu(context))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    })
                    .show();
        }
    }

    public static void showNoTitleMessage(Context context, String message){
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                })
                .show();
    }

    public static void showAppUpdateDialog(BaseActivity context, String message) {
        final Dialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                    // Opens the address stored in remote config under play_market_url; the click
                    // then dismisses the dialog, which also fires the listener set below.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(RemoteConfigHelper.getInstance().getString("play_market_url")));
                    context.startActivity(intent);
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        // Any dismissal, after the yes button or a back press, calls onBackPressed, so the screen
        // is left even when the store is never opened.
        dialog.setOnDismissListener(d -> context.onBackPressed());
        dialog.show();
    }

    public static void showLeftHandSupportAlert(FragmentActivity context, Action0 action) {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to enable Left-hand orientation?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    // The callback runs on success and on error alike, so the caller goes on
                    // whatever happens to the saved setting; the no branch does the same with
                    // right-hand.
                    UserHelper.getInstance().
                            performLocalChangesOnCurrentUser(u -> u.setHandOrientation(Constants.HandOrientation.LEFT_HAND.orientation))
                            .subscribe(b -> action.call(), e -> action.call());
                })
                .setNegativeButton("No", (dialog, which) -> {
                    UserHelper.getInstance().
                            performLocalChangesOnCurrentUser(u -> u.setHandOrientation(Constants.HandOrientation.RIGHT_HAND.orientation))
                            .subscribe(b -> action.call(), e -> action.call());
                })
                .show();
    }

    public static void showFirstAppReviewDialog(FragmentActivity context) {
        // Not cancelable, so the user has to pick one of the two answers to go on.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.first_dialog_question)
                .setPositiveButton(R.string.yes, (dialog1, which) -> showReviewDialog(context))
                .setNegativeButton(R.string.not_really, (dialog1, which) -> showFeedbackDialog(context))
                .show();
    }

    private static void showReviewDialog(FragmentActivity context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.review_dialog_question)
                .setPositiveButton(R.string.sure, (dialog1, which) -> {
                    // Marks the review as requested before leaving for the store; not now marks it
                    // declined instead.
                    UserHelper.getInstance().appReviewMarkAsRequested();
                    IntentHelper.goMarketForReview(context);
                })
                .setNegativeButton(R.string.not_now, (dialog1, which) ->
                        UserHelper.getInstance().appReviewMarkAsDeclined())
                .show();
    }

    private static void showFeedbackDialog(FragmentActivity context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.feedback_dialog_question)
                .setPositiveButton(R.string.absolutely, (dialog1, which) -> {
                    // Agreeing here also counts as a requested review, although it opens a
                    // feedback email rather than the store.
                    UserHelper.getInstance().appReviewMarkAsRequested();
                    IntentHelper.sendFeedbackEmail(context);
                })
                .setNegativeButton(R.string.not_now, (dialog1, which) -> UserHelper.getInstance().appReviewMarkAsDeclined())
                .show();
    }
}
