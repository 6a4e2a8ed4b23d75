/*
 * Maps a SeekBar's zero-based integer progress onto a stepped range from min to max, so callers
 * deal only in real values. Each progress change and each end of a drag goes to its own callback
 * as min plus progress times step.
 */
package com.ixrario.app.common.helpers;

import android.widget.SeekBar;

import rx.functions.Action1;

public class SeekBarHelper {
    public static void setMimMaxSeekBar(SeekBar seekBar, int min, int max, int step, int currentValue, Action1<Integer> onProgressChangedAction, Action1<Integer> onStopTrackingTouchAction) {
        // Integer division sets the limits: min 10, max 55, step 10 gives max 4, so the highest
        // reachable value is 50, not 55; currentValue 35 becomes progress 2, which reads back as
        // 30.
        seekBar.setMax((max - min) / step);
        seekBar.setProgress((currentValue - min) / step);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressInUsableValues = min + (progress * step);
                onProgressChangedAction.call(progressInUsableValues);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progressInUsableValues = min + (seekBar.getProgress() * step);
                onStopTrackingTouchAction.call(progressInUsableValues);
            }
        });
    }
}
