/*
 * Sends a flashcard number to the subject achievements endpoint and expects a
 * FlashcardAchievementsResponse back. The constructor wraps the number in AchievementsParam, and
 * getParamsObj hands that object to SecureRequest as the body.
 */
package com.ixrario.app.flashcards.requests;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.flashcards.model.FlashcardAchievementsResponse;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class PostFlashcardAchievements extends SecureRequest<FlashcardAchievementsResponse> {

	private final AchievementsParam param;

	public PostFlashcardAchievements(Response.Listener<FlashcardAchievementsResponse> listener, Response.ErrorListener errorListener, Long flashCardNum) {
		// No HTTP method is passed, so the base constructor's default method applies.
		super(new IxraRioApi.FlashcardSubjectAchievements().URL,
				FlashcardAchievementsResponse.class,
				listener,
				errorListener
		);

		param = new AchievementsParam(flashCardNum);
	}

	@Override
	protected Object getParamsObj() {
		return param;
	}

	static class AchievementsParam {
		/**
		 * The JSON key is flashcardNumber, not the Java field name.
		 */
		@SerializedName("flashcardNumber")
		Long flashCardNum;

		public AchievementsParam(Long flashCardNum) {
			this.flashCardNum = flashCardNum;
		}
	}
}
