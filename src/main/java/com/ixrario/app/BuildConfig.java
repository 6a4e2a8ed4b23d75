package com.ixrario.app;

/**
 * Build flags. Written by hand: this build has no Android Gradle plugin to generate it.
 * A debug build: the environment switch is offered and debug logs are written; Crashlytics
 * stays off, as no Firebase project is set up.
 */
public final class BuildConfig {
    public static final boolean DEBUG_MODE = true;
    public static final boolean DEBUG_LOG_ENABLED = true;
    public static final boolean CRASHLYTICS_LOG_ENABLED = false;
}
