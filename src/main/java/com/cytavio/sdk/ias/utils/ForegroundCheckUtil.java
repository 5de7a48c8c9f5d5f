/*
 * Counts started activities through lifecycle callbacks registered on the Application, and treats
 * the app as foreground while the count is above zero. init must run before any activity starts;
 * otherwise activities that are already started are never counted.
 */
package com.cytavio.sdk.ias.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground: at least one of its activities is started.
 */
public class ForegroundCheckUtil {

    /**
     * Changed only by the lifecycle callbacks, and read by isForeground without taking the class
     * lock.
     */
    private static int startedCount = 0;
    private static boolean isInited = false;

    public static synchronized void init(Application application) {
        // A repeated or null init is ignored, so the callbacks are registered at most once per
        // process.
        if (isInited || application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero so that an activity started before init, then stopped, cannot
                // push the count below zero.
                startedCount = Math.max(0, startedCount - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        isInited = true;
    }

    /**
     * Moving between the app's own activities keeps this true, because the next activity starts
     * before the previous one stops.
     */
    public static boolean isForeground() {
        return startedCount > 0;
    }
}
