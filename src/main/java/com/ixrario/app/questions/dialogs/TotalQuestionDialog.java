/*
 * Builds a dialog from a custom layout that shows three answered counts, each paired with its
 * label in one content description for screen readers. newInstance stores the counts both in
 * fields and in the arguments. onCreateDialog reads them back from the arguments, inflates the
 * layout, fills the three blocks and wires the close button to dismiss the dialog. onDismiss then
 * runs the callback and dismisses the dialog interface.
 */
package com.ixrario.app.questions.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrario.app.R;

import rx.functions.Action0;

/**
 * Shows answered-question counts for this login, today and in total. actionDismiss runs whenever
 * the dialog closes, unless the fragment was recreated and the callback was lost.
 */
public class TotalQuestionDialog extends DialogFragment {

    private int todayCount;
    private int totalCount;
    private int thisLoginCount;
    /**
     * Holds the inflated layout; only onCreateDialog reads it.
     */
    private View dialogView;
    private Action0 actionDismiss;

    /**
     * Counts are kept in the arguments so they survive recreation; the callback is set directly on
     * its field and is skipped in onDismiss when it is null after recreation.
     */
    public static TotalQuestionDialog newInstance(
            final Action0 actionDismiss,
            final int thisLoginCount,
            final int todayCount,
            final int totalCount ) {
        final TotalQuestionDialog dialog = new TotalQuestionDialog();
        dialog.actionDismiss = actionDismiss;
        dialog.thisLoginCount = thisLoginCount;
        dialog.todayCount = todayCount;
        dialog.totalCount = totalCount;
        final Bundle args = new Bundle();
        args.putInt("thisLoginCount", thisLoginCount);
        args.putInt("todayCount", todayCount);
        args.putInt("totalCount", totalCount);
        dialog.setArguments(args);
        return dialog;
    }



    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Reading the counts from the arguments lets a recreated fragment show the same numbers;
        // without arguments, the fields keep whatever newInstance assigned.
        final Bundle args = getArguments();
        if (args != null) {
            thisLoginCount = args.getInt("thisLoginCount");
            todayCount = args.getInt("todayCount");
            totalCount = args.getInt("totalCount");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Inflated with a null root because the AlertDialog gives the view its parent once setView
        // is applied.
        this.dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.total_question_dialog, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        //This Login
        final LinearLayout thisLoginBlock = dialogView.findViewById(R.id.thisLoginBlock);
        final TextView thisLoginLabel  = dialogView.findViewById(R.id.thisLoginText);
        final TextView thisLoginText = dialogView.findViewById(R.id.this_login_count);
        thisLoginText.setText(String.valueOf(thisLoginCount));
        // The block is read as one unit: the label, a newline, then the count with Answered
        // appended.
        thisLoginBlock.setContentDescription(
                thisLoginLabel.getText() + "\n" + thisLoginText.getText() + "Answered"
        );

        //Today
        final LinearLayout todayBlock = dialogView.findViewById(R.id.todayBlock);
        final TextView todayLabel = dialogView.findViewById(R.id.todayText);
        final TextView todayText = dialogView.findViewById(R.id.today_count);
        todayText.setText(String.valueOf(todayCount));
        todayBlock.setContentDescription(
                todayLabel.getText() + "\n" + todayText.getText() + "Answered"
        );

        //Total
        final LinearLayout totalBlock = dialogView.findViewById(R.id.totalBlock);
        final TextView totalLabel  = dialogView.findViewById(R.id.totalText);
        final TextView totalText = dialogView.findViewById(R.id.total_count);
        totalText.setText(String.valueOf(totalCount));
        totalBlock.setContentDescription(
                totalLabel.getText() + "\n" + totalText.getText() + "Answered"
        );

        View closeBtn = dialogView.findViewById(R.id.close_button);
        // This dismisses the AlertDialog that the DialogFragment manages, so the fragment's
        // onDismiss below still runs and calls the callback.
        closeBtn.setOnClickListener((view) -> {
            dialog.dismiss();
        });

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every way the dialog closes, because the DialogFragment listens for the
        // dialog's dismissal; the superclass cleanup comes before the callback.
        super.onDismiss(dialog);
        if (actionDismiss != null) {
            actionDismiss.call();
        }
        dialog.dismiss();
    }
}
