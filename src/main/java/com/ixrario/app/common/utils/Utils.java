/*
 * Static helpers plus two shared debounce-capable handlers: one on the main thread and one on a
 * background thread named Logic. The Logic thread is started when the class loads and is never
 * quit here.
 */
package com.ixrario.app.common.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.TypedValue;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.helpers.FLog;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;

import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.concurrent.TimeUnit;

public class Utils {
	public static CustomHandler mainHandler = new CustomHandler(Looper.getMainLooper());
	public static CustomHandler logicHandler;

	static {
		HandlerThread handlerThread = new HandlerThread("Logic");
		handlerThread.start();
		// getLooper blocks until the started thread has prepared its Looper, so the handler is
		// usable once the static block finishes.
		logicHandler = new CustomHandler(handlerThread.getLooper());
	}

	public static float convertDpToPx(Context context, int dp) {
		if (context == null) {
			// A null context yields 0 instead of throwing.
			return 0;
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static Context getContextForDatePicker(Context context) {
		return new ContextWrapper(context) {
			private Resources wrappedResources;

			@Override
			public Resources getResources() {
				Resources r = super.getResources();
				if (wrappedResources == null) {
					// The wrapping Resources is built on first use and reused for the life of this
					// wrapper.
					wrappedResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
						@Override
						public String getString(int id, Object... formatArgs) throws NotFoundException {
							try {
								return super.getString(id, formatArgs);
							} catch (IllegalFormatConversionException e) {
								FLog.logException(e);
								String template = super.getString(id);
								template = template.replaceAll("%" + e.getConversion(), "%s");
								return String.format(getConfiguration().locale, template, formatArgs);
							}
						}
					};
				}
				return wrappedResources;
			}
		};
	}

	public static void addRequest(Request request) {
		if (NetworkUtil.getConnectivityStatus(Application.getInstance()) != NetworkUtil.TYPE_NOT_CONNECTED) {
			Application.getInstance().getRequestQueue().add(request);
		} else {
			// With no connectivity the request is never queued, and a NoConnectionError goes to
			// its error handling at once.
			request.deliverError(new NoConnectionError());
		}
	}

	public static int getAttrRes(int attr, Context context) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attr, typedValue, true);
		// Resolves references, so the result is the resource the attribute finally points to. It
		// is 0 when the attribute does not resolve to a resource.
		return typedValue.resourceId;
	}

	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillis = date2.getTime() - date1.getTime();
		// Computes date2 minus date1, which is negative if date2 is earlier, truncated toward zero
		// in the target unit. Example: 90 seconds converted to minutes gives 1.
		return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
	}
}
