/*
 * Keeps a persisted launch counter: launchCountAutoInc reads the stored value through
 * SharedPreferenceUtil, adds one, writes it back and caches it in a static field.
 * getAppLaunchCount returns -1 until that call has run in the process.
 */
package com.cytavio.sdk.ias.utils;

import android.content.Context;

/**
 * Utility class for incremental launch counts.
 */
public class LaunchCountIncrementUtil {

    private static final String key_startUpCount = "appLaunchCount";

    private static boolean haslaunchCountInc = false;

    private static int appLaunchCount = -1; // Launch count of the app.

    public static int getAppLaunchCount() {
        return appLaunchCount;
    }

    public static int launchCountAutoInc(Context applicationContext) {
        // A second call in the same process throws, so the stored count rises by one per process.
        if (haslaunchCountInc)  // Only allow the increment to execute once.
            throw new RuntimeException("Don't inc launch count more than once!");
        appLaunchCount = 0;
        if (SharedPreferenceUtil.isContains(applicationContext, key_startUpCount)) {
            appLaunchCount = SharedPreferenceUtil.getIntSP(applicationContext, key_startUpCount, 0);
        }
        appLaunchCount++;
        SharedPreferenceUtil.putIntSP(applicationContext, key_startUpCount, appLaunchCount);
        haslaunchCountInc = true;

        return appLaunchCount;
    }

}
