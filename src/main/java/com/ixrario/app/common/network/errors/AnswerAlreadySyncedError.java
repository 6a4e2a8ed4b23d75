/*
 * Empty Volley error marking a reused answer sync identifier, built by ErrorResponse.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;

public class AnswerAlreadySyncedError extends VolleyError {
}
