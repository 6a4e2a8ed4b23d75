/*
 * Empty Volley error for the server code saying a test's sync identifier was already used.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;

public class ExamAlreadySyncedError extends VolleyError {
}
