/*
 * Lists exams and, when one is accepted, keeps its id both in a field and in shared preferences
 * under "examId" before showing the instruction fragment. When the instructions are read, the
 * question screen opens with the field's id, or with the stored one when the field is null. An
 * empty stored id is logged as an exception, but the screen still opens with it.
 */
package com.ixrario.app.exams.activities;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.ixrario.app.base.activities.BaseNavDrawerActivity;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.IntentHelper;
import com.ixrario.app.exams.fragments.ExamsFragment;
import com.ixrario.app.questions.fragments.InstructionFragment;
import com.android.volley.VolleyError;

public class ExamsActivity extends BaseNavDrawerActivity implements InstructionFragment.InstructionConfirmedListener {

	private String examId;

	@Override
	protected Fragment createFragment() {
		return ExamsFragment.getInstance();
	}

	@Override
	public boolean isExam() {
		return true;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return "ExamsActivity";
	}

	public void onExamAccepted(String examId, boolean showtimer, boolean confirmRequired) {
		this.examId = examId;
		SharedPreferences mPrefs = getSharedPreferences("preferences", 0);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("examId", examId);
		editor.apply();

		changeFragment(InstructionFragment.getInstance(showtimer, null, confirmRequired), true);
	}

	@Override
	public void onInstructionRead(Integer insNumber) {
		if (examId != null) {
			IntentHelper.showExamQuestion(this, examId);
		} else {
			SharedPreferences mPrefs = getSharedPreferences("preferences", 0);
			// The empty-string default stands for "no id stored".
			examId = mPrefs.getString("examId", "");
			if (examId.equals("")) {
				FLog.logException(new VolleyError("examId lost"));
			}
			IntentHelper.showExamQuestion(this, examId);
		}
	}
}
