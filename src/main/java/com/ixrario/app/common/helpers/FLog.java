/*
 * Central logging front end: every public method funnels into output. output writes to logcat when
 * DEBUG_LOG_ENABLED is set and to the Firebase Crashlytics log when CRASHLYTICS_LOG_ENABLED is
 * set. Tags are given as a string, or taken from a Class's simple name or an object's runtime
 * class, and are prefixed with a fixed app tag. logException also records the throwable in
 * Crashlytics as a non-fatal.
 */
package com.ixrario.app.common.helpers;

import android.text.TextUtils;
import android.util.Log;

import com.ixrario.app.BuildConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FLog {

    /**
     * Empty or null messages write nothing, and neither does anything logged in a build with both
     * flags off.
     */
    private static void output(int level, String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if(!(BuildConfig.DEBUG_LOG_ENABLED || BuildConfig.CRASHLYTICS_LOG_ENABLED)){
            return;
        }
        // A null or empty tag uses the bare prefix; any other tag becomes prefix/tag, e.g.
        // "ADAPTI_TAG/DownloadHelper".
        if (TextUtils.isEmpty(tag)) {
            tag = "ADAPTI_TAG";
        } else {
            tag = "ADAPTI_TAG/" + tag;
        }
        // long messages are written in chunks of maxLogSize characters
        int maxLogSize = 1000;
        // Each pass writes one chunk, with end clamped to the message length: a 2500-character
        // message runs i = 0..2 and writes 0-1000, 1000-2000 and 2000-2500.
        for (int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            String substring = message.substring(start, end);
            if(BuildConfig.DEBUG_LOG_ENABLED){
                Log.println(level, tag, substring);
            }
            if(BuildConfig.CRASHLYTICS_LOG_ENABLED){
                // Verbose chunks go to logcat only; Crashlytics receives DEBUG and above.
                if(level > Log.VERBOSE){
                    FirebaseCrashlytics.getInstance().log(convertToCrashlytics(level, tag, substring));
                }
            }
        }
    }

    public static void v(String message) {
        output(Log.VERBOSE, null, message);
    }

    public static void v(String tag, String message) {
        output(Log.VERBOSE, tag, message);
    }

    public static void d(String message) {
        output(Log.DEBUG, null, message);
    }

    /**
     * A String first argument picks d(String, String) at compile time as the more specific
     * overload, so this overload serves other objects. A Class argument is tagged with its own
     * name.
     */
    public static void d(Object object, String message) {
        String tag = tagFromObject(object);
        output(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message) {
        output(Log.DEBUG, tag, message);
    }

    public static void i(String message) {
        output(Log.INFO, null, message);
    }

    public static void i(Class clazz, String message) {
        String tag = tagFromClass(clazz);
        output(Log.INFO, tag, message);
    }

    public static void i(String tag, String message) {
        output(Log.INFO, tag, message);
    }

    public static void w(String message) {
        output(Log.WARN, null, message);
    }

    public static void w(String tag, String message) {
        output(Log.WARN, tag, message);
    }

    public static void e(String message) {
        output(Log.ERROR, null, message);
    }

    public static void e(Class clazz, String message) {
        String tag = tagFromClass(clazz);
        output(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message) {
        output(Log.ERROR, tag, message);
    }

    public static void e(Object object, String message) {
        String tag = tagFromObject(object);
        output(Log.ERROR, tag, message);
    }

    /**
     * Null throwables are ignored. Otherwise the throwable's toString is logged at error level
     * with no tag before the throwable is recorded.
     */
    public static void logException(Throwable ex) {
        if (ex != null) {
            e("logException : " + ex);
            if (BuildConfig.CRASHLYTICS_LOG_ENABLED) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    private static String tagFromObject(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Class) {
            return tagFromClass((Class) obj);
        } else {
            return tagFromClass(obj.getClass());
        }
    }

    private static String tagFromClass(Class clazz) {
        if (clazz != null) {
            return clazz.getSimpleName();
        }
        return null;
    }

    /**
     * Formats Crashlytics lines as "D/tag message"; a level outside the listed constants gets '?'.
     */
    private static String convertToCrashlytics(int level, String tag, String message){
        char priority = '?';
        switch (level){
            case Log.DEBUG:
                priority = 'D';
                break;
            case Log.VERBOSE:
                priority = 'V';
                break;
            case Log.INFO:
                priority = 'I';
                break;
            case Log.WARN:
                priority = 'W';
                break;
            case Log.ERROR:
                priority = 'E';
                break;
            case Log.ASSERT:
                priority = 'A';
                break;
        }
        return priority + "/" + tag + " " + message;
    }

}
