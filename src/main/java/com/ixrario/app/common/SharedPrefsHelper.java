/*
 * Wraps the private "preferences" store, which holds the environment key, the font scale and the
 * last-update stamps for questions and flashcards. Each getInstance call builds a new wrapper from
 * the application context, so Application.onCreate must have run first. Every write goes through
 * an editor with apply. clearAll also wipes three other named stores.
 */
package com.ixrario.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrario.app.BuildConfig;
import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;

/**
 * This class help us to work with {@link SharedPreferences}
 */

public class SharedPrefsHelper {
	private final SharedPreferences mSharedPreferences;

	/**
	 * Not a singleton: each call returns a fresh wrapper, and the store itself is looked up by
	 * name each time.
	 */
	public static SharedPrefsHelper getInstance() {
		return new SharedPrefsHelper(Application.getInstance().getBaseContext());
	}

	private SharedPrefsHelper(Context context) {
		mSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public void setEnv(String env) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("Env", env);
		editor.apply();
	}

	/**
	 * Only debug builds read the saved value, and they default to the dev key. Other builds always
	 * return the prod key, whatever setEnv stored.
	 */
	public String getEnv() {
		if (BuildConfig.DEBUG_MODE)
			return mSharedPreferences.getString("Env", Application.getInstance().getBaseContext().getString(R.string.env_key_dev));

		return Application.getInstance().getBaseContext().getString(R.string.env_key_prod);
	}

	public void setFontMultiplier(float fontMultiplier) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putFloat("FontMultiplier", fontMultiplier);
		editor.apply();
	}

	public float getFontMultiplier() {
		// Returns 1 when no multiplier has been saved.
		return mSharedPreferences.getFloat("FontMultiplier", 1);
	}

	/**
	 * Clears this store and also the "apiVersion", "timer" and "cookieStore" stores, so everything
	 * they hold is reset together.
	 */
	public void clearAll() {
		mSharedPreferences.edit().clear().apply();

		final Context context = Application.getInstance().getBaseContext();
		context.getSharedPreferences("apiVersion", Context.MODE_PRIVATE).edit().clear().apply();
		context.getSharedPreferences("timer", Context.MODE_PRIVATE).edit().clear().apply();
		context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE).edit().clear().apply();
	}

	public void saveQuestionLastUpdatedDate(String date) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// A null date removes the key, so the getter returns null again. The flashcard setter
		// below has no such branch.
		if (date == null) {
			editor.remove("QuestionsLastUpdate");
		} else {
			editor.putString("QuestionsLastUpdate", date);
		}
		editor.apply();
	}

	public String getQuestionLastUpdatedDate() {
		return mSharedPreferences.getString("QuestionsLastUpdate", null);
	}

	public void saveFlashcardLastUpdatedDate(String date) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("FlashcardsLastUpdate", date);
		editor.apply();
	}

	public String getFlashcardLastUpdatedDate() {
		return mSharedPreferences.getString("FlashcardsLastUpdate", null);
	}
}
