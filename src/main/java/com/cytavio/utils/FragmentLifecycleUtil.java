/*
 * Keeps one callback per activity in a static WeakHashMap, so unregister can find it without the
 * caller holding on to it. The weak keys let a destroyed activity be collected even if unregister
 * is never called. Registering again for the same activity replaces the stored entry, so only the
 * latest callback can be unregistered here.
 */
package com.cytavio.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.WeakHashMap;

/**
 * Registers a fragment lifecycle callback on an activity's (androidx) FragmentManager, child
 * fragments included, and unregisters the one registered for that activity.
 */
public class FragmentLifecycleUtil {
    private static final WeakHashMap<Activity, FragmentManager.FragmentLifecycleCallbacks> registered = new WeakHashMap<>();

    public static void registerFragmentLifecycle(Activity activity, FragmentManager.FragmentLifecycleCallbacks callback) {
        // Activities that are not FragmentActivity are ignored and nothing is stored for them. The
        // true argument also reports child fragments.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, true);
            registered.put(activity, callback);
        }
    }

    public static void unregisterFragmentLifecycle(Activity activity) {
        FragmentManager.FragmentLifecycleCallbacks callback = registered.remove(activity);
        // An activity with no entry does nothing. The cast holds because only FragmentActivity
        // entries are ever stored.
        if (callback != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(callback);
        }
    }
}
