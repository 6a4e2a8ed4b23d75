/*
 * Keeps one shared observer that records whether its lifecycle is between resume and pause, and
 * starts or ends a user activity through UserHelper on those two callbacks. The visibility flag is
 * written on resume and pause and read through isAppVisible, while start and stop only log. Both
 * UserHelper calls are fire-and-forget subscriptions whose failures go to FLog.logException.
 */
package com.ixrario.app.main.helpers;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixrario.app.common.helpers.FLog;

public class ApplicationLifecycleHelper implements DefaultLifecycleObserver {
    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches Loader, and class
     * initialisation makes that creation happen once across threads.
     */
    private static class Loader {
        static volatile ApplicationLifecycleHelper INSTANCE = new ApplicationLifecycleHelper();
    }

    public static ApplicationLifecycleHelper getInstance() {
        return ApplicationLifecycleHelper.Loader.INSTANCE;
    }

    private boolean appVisible = false;

    private ApplicationLifecycleHelper() {
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        FLog.i("ApplicationLifecycleHelper", "onStart");
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        FLog.i("ApplicationLifecycleHelper", "onResume");

        appVisible = true;

        UserHelper.getInstance().beginActivityAndSync().subscribe(
                b -> FLog.i("ApplicationLifecycleHelper", "beginActivityAndSync.done: onAppResume"),
                FLog::logException
        );
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        FLog.i("ApplicationLifecycleHelper", "onPause");

        appVisible = false;

        UserHelper.getInstance().endActivity().subscribe(
                activity -> FLog.i("ApplicationLifecycleHelper", "endActivity.done: onAppPause"),
                FLog::logException
        );
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        FLog.i("ApplicationLifecycleHelper", "onStop");
    }

    public boolean isAppVisible() {
        return appVisible;
    }
}
