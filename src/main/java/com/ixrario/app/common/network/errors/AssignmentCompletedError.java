/*
 * Empty Volley error for the server code saying an assignment is already completed.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;

public class AssignmentCompletedError extends VolleyError {
}
