/*
 * Empty Volley error for the server code that reports an old modified date.
 */
package com.ixrario.app.common.network.errors;

import com.android.volley.VolleyError;

public class FresherExamOnServerError extends VolleyError {
}
