/*
 * Empty Volley error shared by two server codes that reject changes to assignment answers.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;

public class AssignmentsAnswersRewriteError extends VolleyError {
}
