/*
 * Empty Volley error for the server code saying assignment answers do not match.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;

public class AssignmentAnswersDesyncError extends VolleyError {
}
