/*
 * Static helpers for TextView text size and a leading compound icon. Pixel sizes are divided by
 * scaledDensity because setTextSize(float) expects sp.
 */
package com.ixrario.app.common.utils;

import android.content.Context;
import android.widget.TextView;

import com.ixrario.app.common.SharedPrefsHelper;

public class FontUtils {
	public static void setCompoundDrawable(TextView tv, Context context, int icon, int padding) {
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		tv.setCompoundDrawablePadding(padding);
	}

	public static void setScalableTextSize(TextView textView) {
		// The multiplier is applied to the current size, so a second call scales again. Example:
		// 32px at density 2 with multiplier 1.5 gives 24sp.
		textView.setTextSize(textView.getTextSize() * SharedPrefsHelper.getInstance().getFontMultiplier() / textView.getContext().getResources().getDisplayMetrics().scaledDensity);
	}

	public static float getTextSize(TextView tv) {
		return tv.getTextSize() / tv.getContext().getResources().getDisplayMetrics().scaledDensity;
	}

}
