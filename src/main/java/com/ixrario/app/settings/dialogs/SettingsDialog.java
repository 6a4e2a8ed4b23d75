/*
 * Shows a settings dialog with a font-scale seek bar, a highlighter switch and an optional timer
 * switch. newInstance fills the fields, and onCreateDialog restores the three flags from saved
 * state when present, then inflates the layout and wires the controls. Each committed seek bar
 * change writes the font multiplier to SharedPrefsHelper straight away. onDismiss then reads both
 * switches, compares the final progress with the opening value and passes the three results to the
 * dismiss callback.
 */
package com.ixrario.app.settings.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.ixrario.app.R;
import com.ixrario.app.common.SharedPrefsHelper;
import com.ixrario.app.common.helpers.SeekBarHelper;
import com.ixrario.app.common.utils.FontUtils;

import java.util.Locale;

import rx.functions.Action3;

public class SettingsDialog extends DialogFragment {
    private Boolean isVisibleTimer = false;
    private Boolean enableHighlighter = false;
    private Boolean showTimer = false;
    private TextView textScaleValue;
    private SeekBar seekbar;
    private View dialogView;
    private TextView scaleShower;
    /**
     * Base text size of the preview in sp, measured once in onCreateDialog; every preview size is
     * this value times the percentage.
     */
    private float currentScale = 0;
    private int seekBarProgress;
    /**
     * Progress at the moment the dialog opened, kept so onDismiss can tell whether the scale
     * changed.
     */
    private int startSeekBarProgress;
    /**
     * Not written to saved state, so after recreation this stays null and onDismiss skips the
     * callback.
     */
    private Action3<Boolean, Boolean, Boolean> actionDismiss;
    private static final String KEY_VISIBLE_TIMER = "isVisibleTimer";
    private static final String KEY_ENABLE_HIGHLIGHTER = "enableHighlighter";
    private static final String KEY_SHOW_TIMER = "showTimer";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Boolean.TRUE.equals maps a null field to false instead of throwing on unboxing.
        outState.putBoolean(KEY_VISIBLE_TIMER, Boolean.TRUE.equals(isVisibleTimer));
        outState.putBoolean(KEY_ENABLE_HIGHLIGHTER, Boolean.TRUE.equals(enableHighlighter));
        outState.putBoolean(KEY_SHOW_TIMER, Boolean.TRUE.equals(showTimer));
    }

    /**
     * Dismiss result: highlighter enabled, timer shown, font scale changed.
     */
    public interface SettingsDialogResultListener extends Action3<Boolean, Boolean, Boolean> {
    }

    /**
     * Values go into plain fields, not fragment arguments; this factory sets them and the flags are
     * restored from saved state after recreation. All three flags must be non-null because they are
     * unboxed in onCreateDialog.
     */
    public static SettingsDialog newInstance(Boolean isVisibleTimer, Boolean enableHighlighter, Boolean showTimer, Action3<Boolean, Boolean, Boolean> actionDismiss) {
        SettingsDialog dialog = new SettingsDialog();
        dialog.isVisibleTimer = isVisibleTimer;
        dialog.actionDismiss = actionDismiss;
        dialog.enableHighlighter = enableHighlighter;
        dialog.showTimer = showTimer;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values override those set by newInstance; a missing key falls back to false.
        if (savedInstanceState != null) {
            isVisibleTimer = savedInstanceState.getBoolean(KEY_VISIBLE_TIMER, false);
            enableHighlighter = savedInstanceState.getBoolean(KEY_ENABLE_HIGHLIGHTER, false);
            showTimer = savedInstanceState.getBoolean(KEY_SHOW_TIMER, false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.settings_dialog, null);
        builder.setView(dialogView);
        seekbar = dialogView.findViewById(R.id.seekBar);
        textScaleValue = dialogView.findViewById(R.id.seekBar_value);
        scaleShower = dialogView.findViewById(R.id.scale_shower);

        // Stores the multiplier as a whole percentage, so 1.25 becomes 125; the cast drops any
        // fraction.
        startSeekBarProgress = (int) (SharedPrefsHelper.getInstance().getFontMultiplier() * 100);
        seekBarProgress = startSeekBarProgress;
        seekbar.setProgress(seekBarProgress);
        textScaleValue.setText(String.format(Locale.getDefault(), "%d%%", seekBarProgress));
        // Converts the preview's pixel size to sp by dividing by scaledDensity, and does so before
        // FontUtils is applied to that view.
        currentScale = scaleShower.getTextSize() / getContext().getResources().getDisplayMetrics().scaledDensity;
        FontUtils.setScalableTextSize(scaleShower);

        SeekBarHelper.setMimMaxSeekBar(
                seekbar,
                getResources().getInteger(R.integer.font_size_min),
                getResources().getInteger(R.integer.font_size_max),
                1,
                seekBarProgress,
                newProgress -> {
                    // Live preview only: it updates the label and preview size, but touches
                    // neither the stored progress nor the preferences.
                    textScaleValue.setText(String.format("%s %%", newProgress));

                    // With a 16 sp base and progress 150, the preview becomes 16 × 1.5 = 24 sp.
                    float actualScale = currentScale * ((float) newProgress / 100);
                    scaleShower.setTextSize(TypedValue.COMPLEX_UNIT_SP, actualScale);

                },
                changeProgress -> {
                    // Records the committed value for onDismiss and saves it at once as a
                    // multiplier, so 120 is stored as 1.2 even if the dialog is later closed some
                    // other way.
                    seekBarProgress = changeProgress;
                    SharedPrefsHelper.getInstance().setFontMultiplier(((float) changeProgress / 100));
                }
        );
        ((SwitchCompat) dialogView.findViewById(R.id.enableHighlighterSwitch)).setChecked(enableHighlighter);
        ((SwitchCompat) dialogView.findViewById(R.id.displayTimerSwitch)).setChecked(showTimer);
        // Hides the whole timer row when the timer is not available, but onDismiss still reads the
        // hidden switch's checked state.
        if (!isVisibleTimer) dialogView.findViewById(R.id.displayTimerSwitchBlock).setVisibility(View.GONE);

        //set accessibility for timer switch
        TextView switchLabel = dialogView.findViewById(R.id.displayTimerText);
        SwitchCompat switchButton = dialogView.findViewById(R.id.displayTimerSwitch);
        // Gives the row one spoken description of label plus ON or OFF; the listener below
        // rebuilds it whenever the switch toggles.
        dialogView.findViewById(R.id.displayTimerSwitchBlock).setContentDescription(
                switchLabel.getText() + "\n" + (switchButton.isChecked() ? "ON" : "OFF")
        );
        // Advertises a click action on the row so accessibility services offer to activate it.
        dialogView.findViewById(R.id.displayTimerSwitchBlock).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        });
        ((SwitchCompat) dialogView.findViewById(R.id.displayTimerSwitch)).setOnCheckedChangeListener((compoundButton, b) -> {
            CharSequence label = switchLabel.getText();
            String state = switchButton.isChecked() ? "ON" : "OFF";
            dialogView.findViewById(R.id.displayTimerSwitchBlock).setContentDescription(label + "\n" + state);
        });


        //set accessibility for highlighter switch
        TextView highlighterSwitchLabel = dialogView.findViewById(R.id.highlighterSwitchText);
        SwitchCompat highlighterSwitchButton = dialogView.findViewById(R.id.enableHighlighterSwitch);
        dialogView.findViewById(R.id.highlighterSwitchBlock).setContentDescription(
                highlighterSwitchLabel.getText() + "\n" + (highlighterSwitchButton.isChecked() ? "ON" : "OFF")
        );
        dialogView.findViewById(R.id.highlighterSwitchBlock).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        });

        ((SwitchCompat) dialogView.findViewById(R.id.enableHighlighterSwitch)).setOnCheckedChangeListener((compoundButton, b) -> {
            CharSequence label = highlighterSwitchLabel.getText();
            String state = highlighterSwitchButton.isChecked() ? "ON" : "OFF";
            dialogView.findViewById(R.id.highlighterSwitchBlock).setContentDescription(label + "\n" + state);
        });

        // The dialog is created before the close button is wired so the click lambda can capture
        // it.
        AlertDialog dialog = builder.create();

        dialogView.findViewById(R.id.question_settings_close_button).setOnClickListener(view -> dialog.dismiss());
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Reads the switches from the retained dialogView rather than from the fields, so the
        // reported flags reflect the last on-screen state.
        boolean enableHighlighter = ((SwitchCompat) dialogView.findViewById(R.id.enableHighlighterSwitch)).isChecked();
        boolean showTimer = ((SwitchCompat) dialogView.findViewById(R.id.displayTimerSwitch)).isChecked();
        // True only if the final progress differs from the opening value: 100 to 120 reports true,
        // while 100 to 120 and back to 100 reports false.
        boolean scaleChanged = !(startSeekBarProgress == seekBarProgress);
        if (actionDismiss != null) {
            actionDismiss.call(enableHighlighter, showTimer, scaleChanged);
        }
        dialogInterface.dismiss();
    }
}
