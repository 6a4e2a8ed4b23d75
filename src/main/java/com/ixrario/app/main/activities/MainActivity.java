/*
 * Hosts MainFragment in the nav drawer shell, with isAuthRequired returning true. An app review
 * dialog can be offered on start when the launching intent carries ARG_REQUEST_REVIEW true. The
 * flag is read in onCreate and onNewIntent and acted on in onStart. There, UserHelper decides on
 * the io scheduler and the dialog is shown on the main thread. Creating the activity also removes
 * the saved timerValue.
 */
package com.ixrario.app.main.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.AlertDialogHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.main.fragments.MainFragment;
import com.ixrario.app.main.helpers.UserHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseNavDrawerActivity {
	private boolean requestReview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			requestReview = extras.getBoolean("ARG_REQUEST_REVIEW");
		}
		clearTimerPreviousRecords();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		// Without extras the earlier flag is kept. getBoolean gives false only when extras exist
		// but lack the key.
		if (extras != null) {
			requestReview = extras.getBoolean("ARG_REQUEST_REVIEW");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Nothing here resets the flag, so the check runs again on every onStart while the flag
		// stays true.
		if (requestReview) {

			UserHelper.getInstance()
					.canRequestAppReview()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(aBoolean -> {
						if (aBoolean) {
							AlertDialogHelper.showFirstAppReviewDialog(this);
						}
					}, FLog::logException);
		}
	}

	@Override
	protected String getLogTag() {
		return "MainActivity";
	}

	private void clearTimerPreviousRecords() {
		SharedPreferences prefs = Application.getInstance().getSharedPreferences("timer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("timerValue");
		// apply writes the change asynchronously and reports no failure.
		editor.apply();
	}

	@Override
	protected Fragment createFragment() {
		return MainFragment.getInstance();
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}
}
