/*
 * Turns dates into text for screens and chart labels, and builds midnight for today and tomorrow.
 * Fixed patterns are shared static formatters made with the default locale, while the hour label
 * and the medium and short formats are built on each call from the device locale and its 12 or
 * 24-hour setting.
 */
package com.ixrario.app.common.helpers;

import android.text.format.DateFormat;

import com.ixrario.app.common.application.Application;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatHelper {
    public final static SimpleDateFormat HUMAN_SHORT_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    public final static SimpleDateFormat DATE_WITHOUT_YEAR_FORMAT = new SimpleDateFormat("MM/dd");

    public final static SimpleDateFormat YEAR_CHART_YEAR_FORMAT = new SimpleDateFormat("yyyy");
    /**
     * Two single quotes print a literal apostrophe, so the short month name is followed by ' and a
     * two-digit year.
     */
    public final static SimpleDateFormat MONTH_CHART_FORMAT = new SimpleDateFormat("MMM''yy");
    public final static SimpleDateFormat DAY_CHART_FORMAT = new SimpleDateFormat("dd MMM''yy");
    public final static SimpleDateFormat HOUR_CHART_FORMAT = new SimpleDateFormat("MM/dd");

    public static String formatHumanShortDate(Date date) {
        // A null date gives an empty string; the chart label methods below have no such check and
        // need a non-null date.
        if (date == null) {
            return "";
        }
        return HUMAN_SHORT_DATE_FORMAT.format(date);
    }

    public static String formatDateWithoutYear(Date date) {
        if (date == null) {
            return "";
        }
        return DATE_WITHOUT_YEAR_FORMAT.format(date);
    }

    public static Date getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // The milliseconds are reset as well, so the result is exactly midnight,
        // e.g. 00:00:00.000.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static Date getTomorrowDate() {
        Calendar calendar = Calendar.getInstance();
        // The day is added before the time is cleared, and Calendar rolls over month and year, so
        // the last day of a month gives midnight on the first of the next.
        calendar.add(Calendar.DATE, 1);
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static String formatYearChartLabel(Date date) {
        return YEAR_CHART_YEAR_FORMAT.format(date);
    }

    public static String formatMonthChartLabel(Date date) {
        return MONTH_CHART_FORMAT.format(date);
    }

    public static String formatDayChartLabel(Date date) {
        return DAY_CHART_FORMAT.format(date);
    }

    public static String formatHourChartLabel(Date date) {
        Date hourDate =  new Date(date.getTime());
        String hourFormat = "h:mm a";
        // Follows the device's 24-hour setting: 14:30 prints as 2:30 PM with h:mm a in an English
        // locale, or as 14:30 with H:mm.
        if (DateFormat.is24HourFormat(Application.getInstance())) {
            hourFormat = "H:mm";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(hourFormat, Locale.getDefault());
        return simpleDateFormat.format(hourDate);
    }

    public static java.text.DateFormat getDateFormat(int type) {
        // The type is a java.text.DateFormat style constant such as SHORT or MEDIUM, and the
        // result follows the device locale.
        return java.text.DateFormat.getDateInstance(type, Locale.getDefault());
    }

    public static java.text.DateFormat getMediumDateFormat() {
        return getDateFormat(java.text.DateFormat.MEDIUM);
    }

    public static java.text.DateFormat getShortDateFormat() {
        return getDateFormat(java.text.DateFormat.SHORT);
    }
}
