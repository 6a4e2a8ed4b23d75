/*
 * Formats durations given in seconds or milliseconds in several styles. The styles are "hr minutes
 * seconds" text, a one-decimal minute count, mm:ss or m:ss clock text, and a localized phrase
 * built from string resources. Each part comes from TimeUnit conversions: the total in that unit
 * minus what the larger unit already covers.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.R;
import com.ixrario.app.common.application.Application;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatHelper {
    public static String formatExamTimeForServer(Long secondsOfTime /*in Seconds*/) {
        long hr = TimeUnit.SECONDS.toHours(secondsOfTime);
        // For 3725 seconds: hr 1, min 62 - 60 = 2, sec 3725 - 3720 = 5, giving "1 hr 2 minutes 5
        // seconds". A null argument fails on unboxing.
        long min = TimeUnit.SECONDS.toMinutes(secondsOfTime) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secondsOfTime));
        long sec = secondsOfTime - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secondsOfTime));
        return String.format("%d hr %d minutes %d seconds", hr, min, sec);
    }

    public static String formatExamTimeMsForServer(Long timeInMs) {
        // Same split, done from milliseconds; any remainder below one second is dropped.
        long hr = TimeUnit.MILLISECONDS.toHours(timeInMs);
        long min = TimeUnit.MILLISECONDS.toMinutes(timeInMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMs));
        long sec = TimeUnit.MILLISECONDS.toSeconds(timeInMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMs));
        return String.format("%d hr %d minutes %d seconds", hr, min, sec);
    }

    public static String formatTimeDecimal(Long secondsOfTime) {
        // Minutes with one decimal, in the default locale: 90 seconds gives "1.5".
        return String.format("%.1f", secondsOfTime / 60.0);
    }

    public static String formatTimingColon(Long secondsOfTime) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        long min = TimeUnit.SECONDS.toMinutes(secondsOfTime);
        long sec = TimeUnit.SECONDS.toSeconds(secondsOfTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secondsOfTime));

        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    public static String formatTimingRow(Long secondsOfTime) {
        long min = TimeUnit.SECONDS.toMinutes(secondsOfTime);
        long sec = TimeUnit.SECONDS.toSeconds(secondsOfTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secondsOfTime));

        // Minutes are not zero-padded here: 65 seconds gives "1:05".
        return String.format(Locale.getDefault(), "%d:%02d", min, sec);
    }

    public static String formatTimerMs(Long timeInMs) {
        // Null input returns null instead of reaching formatTimer.
        String formattedString = null;
        if (timeInMs != null) {
            formattedString = TimeFormatHelper.formatTimer(TimeUnit.MILLISECONDS.toSeconds(timeInMs));
        }
        return formattedString;
    }

    public static String formatTimer(Long secondsOfTime) {
        // Joins the hour, minute and second phrases with spaces. Zero hours leaves an empty first
        // phrase and a leading space, zero minutes prints 0 only when hours are present, and
        // seconds always print. A null argument is logged and yields an empty string.
        StringBuffer formattedString = new StringBuffer();
        if (secondsOfTime != null) {
            long hour = TimeUnit.SECONDS.toHours(secondsOfTime);
            long min = TimeUnit.SECONDS.toMinutes(secondsOfTime) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secondsOfTime));
            long sec = secondsOfTime - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secondsOfTime));
            formattedString.append(formatPluralVsSingle(hour, Application.getInstance().getString(R.string.hour_single)
                    , Application.getInstance().getString(R.string.hours_plural), false)).append(" ");
            formattedString.append(formatPluralVsSingle(min,Application.getInstance().getString(R.string.minutes_single)
                    , Application.getInstance().getString(R.string.minutes_plural), hour > 0)).append(" ");
            formattedString.append(formatPluralVsSingle(sec,Application.getInstance().getString(R.string.seconds_single)
                    , Application.getInstance().getString(R.string.seconds_plural),true));
        } else {
            FLog.logException(new NullPointerException("time for format is null"));
        }
        return formattedString.toString();
    }

    private static String formatPluralVsSingle(long time, String singlePattern, String pluralPattern, boolean printZeroPlural) {
        // Uses the plural pattern above 1 and the single pattern for exactly 1. Zero gives the
        // plural pattern with 0 only when printZeroPlural is set, otherwise an empty string.
        if (time > 0) {
            if (time > 1) {  // plural
                return String.format(pluralPattern, time);
            } else {    // singular
                return String.format(singlePattern, time);
            }
        } else {
            return printZeroPlural ? String.format(pluralPattern, 0) : "";
        }
    }
}
