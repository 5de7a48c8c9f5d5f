/*
 * Static debug and error logging under the tag "AppLog". Both methods are gated by the
 * compile-time constant isPrint, which is false, so they print nothing.
 */
package com.cydevio.security.mobile.ext;

import android.util.Log;

public final class AppLog {
    public static final int $stable = 0;
    public static final AppLog INSTANCE = new AppLog();
    private static final String TAG = "AppLog";
    private static final boolean isPrint = false;

    private AppLog() {
    }

    public static void d(String msg) {
        if (isPrint) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isPrint) {
            Log.e(TAG, msg);
        }
    }
}
