/*
 * Maps the error codes that a server sends in a JSON message field to typed Volley errors. Gson
 * fills ErrorType through each constant's serialized name, and each constant builds a new error
 * instance on every call to getErrorInstance.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

	public enum ErrorType {

		@SerializedName("student_assignment_is_already_completed") ASSIGNMENT_COMPLETED {
			public VolleyError getErrorInstance() {
				return new AssignmentCompletedError();
			}
		}, @SerializedName("assignmentAnswers_and_asnwers_are_not_equals") ASSIGNMENT_ANSWERS_DESYNC {
			public VolleyError getErrorInstance() {
				return new AssignmentAnswersDesyncError();
			}
		}, @SerializedName("you_can_not_change_answers") ASSIGNMENT_ANSWERS_REWRITE {
			public VolleyError getErrorInstance() {
				return new AssignmentsAnswersRewriteError();
			}
		}, @SerializedName("invalid_assignmentAnswers") ASSIGNMENT_ANSWERS_REWRITE_SERVER {
			public VolleyError getErrorInstance() {
				return new AssignmentsAnswersRewriteError();
			}
		}, @SerializedName("sync_answer_unique_identifier_is_already_used") ANSWER_ALREADY_SYNCED {
			public VolleyError getErrorInstance() {
				return new AnswerAlreadySyncedError();
			}
		}, @SerializedName("sync_test_unique_identifier_is_already_used") TEST_ALREADY_SYNCED {
			public VolleyError getErrorInstance() {
				return new ExamAlreadySyncedError();
			}
		}, @SerializedName("old_modified_date") FRESHER_TEST_ALREADY_ON_SERVER {
			public VolleyError getErrorInstance() {
				return new FresherExamOnServerError();
			}
		};

		public abstract VolleyError getErrorInstance();

	}

	/**
	 * When this is null, BadRequestErrorsFactory keeps the original error instead of mapping it.
	 */
	@SerializedName("message") public ErrorType message;

}
