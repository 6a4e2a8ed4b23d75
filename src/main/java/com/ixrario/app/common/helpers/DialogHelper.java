/*
 * Builds and shows the app's alert dialogs. Most of them inflate the base_d layout, write text
 * into its dialog_message view (and sometimes into its delete_label view as a title) and wire the
 * buttons to RxJava callbacks supplied by the caller. Every method is static and holds no state,
 * so what each button does is decided by the caller. Where a cancel listener is set, closing with
 * back or a touch outside is routed to one of the button callbacks. showPermissionDialog returns
 * its dialog unshown, while showQuestionsTimerAlert and showDialogForActions return the dialog
 * already shown so the caller can dismiss it.
 */
package com.ixrario.app.common.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrario.app.R;
import com.ixrario.app.assignments.helpers.AssignmentInfoBindHelper;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.SproutVideo;
import com.ixrario.app.common.utils.ActionDialogElement;

import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class DialogHelper {

    /**
     * positiveCallback runs both on OK and on cancel (back or a touch outside), so the caller is
     * called back however the user closes the dialog. The shown dialog is returned so the caller
     * can also dismiss it without any callback.
     */
    public static AlertDialog showQuestionsTimerAlert(Context applicationContext, Action0 positiveCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
        View alertLayout = LayoutInflater.from(applicationContext).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);
        messageView.setText(R.string.are_you_here);

        builder.setView(alertLayout);

        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            positiveCallback.call();
        });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(i -> {
            positiveCallback.call();
        });
        dialog.show();
        return dialog;
    }

    /**
     * Cancelling counts as a refusal: the cancel listener calls negativeCallback, the same as the
     * Cancel button.
     */
    public static void showQuestionReportDialog(Context context, Long questionId, Action0 positiveCallback, Action0 negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);
        TextView titleView = alertLayout.findViewById(R.id.delete_label);

        messageView.setText(R.string.question_report_alert_message);
        // The title is built by string concatenation, e.g. questionId 42 gives "Feedback for
        // Question #42", and a null id prints as "#null".
        titleView.setText("Feedback for Question #" + questionId);
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        builder.setView(alertLayout);
        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            positiveCallback.call();
        });
        builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
            negativeCallback.call();
        });
        Dialog dialog = builder.create();
        dialog.setOnCancelListener((i) -> {
            negativeCallback.call();
        });
        dialog.show();
    }

    /**
     * message is a string resource id that is resolved here. The positive button carries the pause
     * label, and cancelling by back or outside runs negativeCallback like the Cancel button.
     */
    public static void showStopExamDialog(Context context, Action0 positiveCallback, Action0 negativeCallback, int message) {
        String messageText = context.getResources().getString(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);

        messageView.setText(messageText);

        builder.setView(alertLayout);
        builder.setPositiveButton(R.string.common_label_pause, (dialog, which) -> {
            positiveCallback.call();
        });
        builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
            negativeCallback.call();
        });
        Dialog dialog = builder.create();
        dialog.setOnCancelListener((i) -> {
            negativeCallback.call();
        });
        dialog.show();
    }

    /**
     * Same shape as showStopExamDialog but with a submit-labelled positive button; cancelling also
     * runs negativeCallback.
     */
    public static void showSubmitExamDialog(Context context, Action0 positiveCallback, Action0 negativeCallback, int message) {
        String messageText = context.getResources().getString(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);

        messageView.setText(messageText);

        builder.setView(alertLayout);
        builder.setPositiveButton(R.string.submit, (dialog, which) -> {
            positiveCallback.call();
        });
        builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
            negativeCallback.call();
        });
        Dialog dialog = builder.create();
        dialog.setOnCancelListener((i) -> {
            negativeCallback.call();
        });
        dialog.show();
    }

    /**
     * No cancel listener is set here, so closing with back or a touch outside runs neither
     * callback.
     */
    public static void showDeleteCompletedExamDialog(Context context, Action0 positiveCallback, Action0 negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);

        messageView.setText(R.string.complete_exam_delete_message);

        builder.setView(alertLayout);
        builder.setPositiveButton(R.string.delete_button_text, (dialog, which) -> {
            positiveCallback.call();
        });
        builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
            negativeCallback.call();
        });
        builder.create().show();
    }

    /**
     * index is zero-based and shown one-based: index 0 fills the message's format placeholder with
     * 1. As in the completed-exam dialog, cancelling runs no callback.
     */
    public static void showDeleteIncompleteExamDialog(Context context, int index, Action0 positiveCallback, Action0 negativeCallback) {
        String message = context.getResources().getString(R.string.incomlete_exam_delete_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);

        messageView.setText(String.format(message,index+1));

        builder.setView(alertLayout);
        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            positiveCallback.call();
        });
        builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
            negativeCallback.call();
        });
        builder.create().show();
    }

    /**
     * Shows an assignment's details, bound by AssignmentInfoBindHelper. It has a report or start
     * button whose visibility depends on the assignment status, plus a close button.
     */
    public static void showAssignmentInfoDialog(Context context, Assignment assignment,
                                                Action0 reportButtonAction, Action0 closeButtonAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.assignment_info_alert, null);

        AssignmentInfoBindHelper.setDialogDataForAssignment(alertLayout, assignment);

        builder.setView(alertLayout);

        // The dialog is created before the buttons are wired so that their click lambdas can
        // capture it and dismiss it after running the caller's action.
        AlertDialog dialog = builder.create();

        Button reportButton = alertLayout.findViewById(R.id.assignment_report_button);


        // Available relabels the button as a start button and then falls into Completed, which
        // makes it visible and wires it. Completed keeps the layout's own label, and any other
        // status hides the button.
        switch (assignment.getAssignmentStatus()){
            case Available:
                reportButton.setText(R.string.start_assignemnt);
                // falls through: available assignments also show the button
            case Completed:
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setOnClickListener(view -> {
                    reportButtonAction.call();
                    dialog.dismiss();
                });
                break;

            default:
                reportButton.setVisibility(View.GONE);
        }

        // The close button runs closeButtonAction before dismissing; closing by back instead runs
        // no callback because no cancel listener is set.
        alertLayout.findViewById(R.id.assignment_report_close_button).setOnClickListener(view -> {
            closeButtonAction.call();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Lets the user pick a video quality from sproutVideo's resolution list and passes the chosen
     * string to action1.
     */
    public static void showDownloadVideoDialog(Context applicationContext, SproutVideo sproutVideo, Action1<String> action1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);

        View alertLayout = LayoutInflater.from(applicationContext).inflate(R.layout.base_d, null);

        TextView titleView = alertLayout.findViewById(R.id.delete_label);
        titleView.setText(R.string.download_video);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);
        messageView.setText("You can download this video and watch it later when you have no internet connection.\n\n" +
                "You can remove the saved video from your mobile device later by clicking the X to the right of the video name." +
                " This will conserve space on you phone or tablet.\n\n" +
                "Please choose video stream quality:");
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // The inflated layout is set as a custom title rather than as the content view, so the
        // adapter's list of resolutions appears beneath it.
        builder.setCustomTitle(alertLayout);

        // Back and touches outside do not close this dialog; only a list choice or the Cancel
        // button does.
        builder.setCancelable(false);
        builder.setOnCancelListener(dialog -> {
            dialog.dismiss();
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(applicationContext, R.layout.common_li_simple,
                R.id.common_li_label, sproutVideo.getVideoResolutions());

        // which is the tapped adapter position, and the adapter was built from the same
        // getVideoResolutions list, so it indexes that list directly; e.g. tapping the second row
        // passes element 1. The dialog is dismissed before the action runs.
        builder.setAdapter(adapter, (dialog, which) -> {
            dialog.dismiss();
            action1.call(sproutVideo.getVideoResolutions().get(which));
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show. The Integer arguments
     * are string resource ids that are unboxed when passed to setText and the button setters, so a
     * null one throws NullPointerException. Both actions receive the DialogInterface, so they can
     * dismiss it or act on it.
     */
    public static Dialog showPermissionDialog(Context context, Integer title, Integer message, Integer positiveButton, Action1<DialogInterface> positiveAction, Integer negativeButton, Action1<DialogInterface> negativeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView titleView = alertLayout.findViewById(R.id.delete_label);
        titleView.setText(title);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);
        messageView.setText(message);

        builder.setView(alertLayout);

        builder.setPositiveButton(positiveButton, (dialog, which) -> {
            positiveAction.call(dialog);
        });
        builder.setNegativeButton(negativeButton, (dialog, which) -> {
            negativeAction.call(dialog);
        });
        return builder.create();
    }

    /**
     * Shows a message with a single OK button that runs callback; dismissing by back runs nothing.
     */
    public static void showDialog(Context context, String message, Action0 callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View alertLayout = LayoutInflater.from(context).inflate(R.layout.base_d, null);

        TextView messageView = alertLayout.findViewById(R.id.dialog_message);
        messageView.setText(message);

        builder.setView(alertLayout);
        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            callback.call();
        });
        builder.create().show();
    }

    /**
     * Shows a plain list of labels and returns the shown dialog. Tapping a row runs that element's
     * action with the dialog and then dismisses it.
     */
    public static Dialog showDialogForActions(List<ActionDialogElement> elements, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);

        // Labels are added in list order, so the adapter position received as which equals the
        // element's index in elements.
        Observable.from(elements)
                .forEach(label -> {
                    arrayAdapter.add(label.getLabel());
                });
        return builder.setAdapter(arrayAdapter, (dialog, which) -> {
            elements.get(which).getAction().call(dialog);
            dialog.dismiss();
        }).show();
    }

    /**
     * Titles the dialog by filling the question_number_complete format string with questionNumber.
     * Each of the three buttons runs its own action and then dismisses the dialog; back runs no
     * action.
     */
    public static void showDialogQuestionNumberComplete(Context context, Integer questionNumber,
                                                        Action0 reviewButtonAction, Action0 stopNowButtonAction, Action0 nextQuestionButtonAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.question_number_complete, null);

        builder.setView(alertLayout);

        AlertDialog dialog = builder.create();

        TextView titleView = alertLayout.findViewById(R.id.title);
        String title = context.getResources().getString(R.string.question_number_complete, questionNumber);
        titleView.setText(title);

        alertLayout.findViewById(R.id.review_button).setOnClickListener(view -> {
            reviewButtonAction.call();
            dialog.dismiss();
        });
        alertLayout.findViewById(R.id.stop_now_button).setOnClickListener(view -> {
            stopNowButtonAction.call();
            dialog.dismiss();
        });
        alertLayout.findViewById(R.id.next_question_button).setOnClickListener(view -> {
            nextQuestionButtonAction.call();
            dialog.dismiss();
        });
        dialog.show();
    }
}
