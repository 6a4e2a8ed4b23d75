/*
 * Handler on a given Looper that adds debounced posting, where only the latest runnable per tag
 * stays queued.
 */
package com.ixrario.app.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CustomHandler extends Handler {

	public CustomHandler(Looper looper) {
		super(looper);
	}

	public void postDebounceDelayed(Runnable runnable, int delay, Object tag) {
		if (delay < 0) delay = 0;
		// Removes everything pending under the same tag first. A null tag clears every pending
		// callback and message.
		removeCallbacksAndMessages(tag);
		postAtTime(runnable, tag, SystemClock.uptimeMillis() + delay);
	}
}
