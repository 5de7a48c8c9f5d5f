/*
 * Tracks the simple class names of the most recently resumed activity and the most recently
 * started fragment, so callers can get a label such as "MainActivity:HomeFragment". init registers
 * an activity lifecycle callback on the application. For each created AppCompatActivity, that
 * callback attaches one shared fragment lifecycle callback, which also covers child fragments, to
 * the activity's support fragment manager, and adds a back stack listener. The activity name
 * changes on resume. The fragment name is set when a fragment starts, and passes to its parent or
 * is cleared when that fragment stops. Both names live in static fields shared by every activity,
 * and lookups throw until init has run with a non-null application.
 */
package com.cytavio.sdk.ias.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class CurrentActivityAndFragmentUtil {
    /**
     * Set to true only by init and only with a non-null application, and never reset afterwards.
     */
    private static boolean isInited;

    /**
     * Joins the two static names with a colon when a fragment name is recorded; otherwise it
     * returns the activity name alone. Example: MainActivity resumed and HomeFragment started
     * gives "MainActivity:HomeFragment". After HomeFragment stops with no parent, the fragment
     * name is null and the result is "MainActivity". Before any activity resumes, the activity
     * part is the empty string.
     */
    public static String getCurrentActivityAndFragmentName() {
        if (!isInited) {
            throw new RuntimeException("CurrentActivityAndFragmentUtil not initialized");
        }
        if (FragmentNameCallback.getCurrentFragmentName() != null) {
            return ActivityNameCallback.getCurrentActivityName() + ":" + FragmentNameCallback.getCurrentFragmentName();
        } else {
            return ActivityNameCallback.getCurrentActivityName();
        }
    }

    /**
     * A null application is ignored and leaves the utility uninitialised. Each non-null call
     * registers another ActivityNameCallback, and every registered callback writes to the same
     * static names.
     */
    public static void init(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new ActivityNameCallback());
            isInited = true;
        }

    }

    /**
     * One instance is shared by every activity, so the register and unregister helpers both refer
     * to the same callback object.
     */
    private static FragmentManager.FragmentLifecycleCallbacks fragmentNameCallback = new FragmentNameCallback();

    /**
     * The second argument, true, makes the manager report child fragments as well, so a nested
     * fragment's start also overwrites the recorded fragment name. The back stack listener only
     * logs, and it does not change either name.
     */
    private static void registerFragmentLifecycle(Activity activity, FragmentManager.FragmentLifecycleCallbacks fragmentCallback) {
        if (activity instanceof AppCompatActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            fragmentActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallback, true);
            fragmentActivity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    System.out.println("onbackstackchanged");
                    test(fragmentActivity);
                }
            });
        }
    }

    /**
     * Prints the simple name of each fragment the support manager reports as visible. Null entries
     * in the list are skipped, and the recorded fragment name is left unchanged.
     */
    private static void test(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    System.out.println("current:" + fragment.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Unregisters the shared callback only when the activity's support manager still holds at
     * least one fragment.
     */
    private static void unregisterFragmentLifecycle(Activity activity, FragmentManager.FragmentLifecycleCallbacks fragmentCallback) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = ((FragmentActivity) activity);
            if (fragmentActivity.getSupportFragmentManager().getFragments().size() != 0) {
                fragmentActivity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallback);
            }
        }
    }

    public static class FragmentNameCallback extends FragmentManager.FragmentLifecycleCallbacks {
        /**
         * Static rather than per instance, so getCurrentFragmentName can read it without a
         * callback reference.
         */
        private static String fragmentName;
        public ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

        private FragmentNameCallback() {
            super();
        }

        public static String getCurrentFragmentName() {
            return fragmentName;
        }

        /**
         * Counts a fragment as on screen only if its view exists, its locally visible rectangle
         * starts at (0,0), and Fragment.isVisible is true. For example, a view partly scrolled off
         * the top gives a visible rect with top greater than 0, so the method returns false.
         */
        private boolean isFragmentVisible(Fragment fragment) {
            boolean isFragmentVisibleInScreen = false;
            if (fragment.getView() != null) {
                Rect rect = new Rect();
                fragment.getView().getLocalVisibleRect(rect);
                if (rect.left == 0 && rect.top == 0) {
                    isFragmentVisibleInScreen = true;
                }
            }
            return fragment.isVisible() && isFragmentVisibleInScreen;
        }

        @Deprecated
        private void reflectModify() {
        }

        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
            System.out.println(f.getClass().getSimpleName() + ":fragmentactivitycreated");
        }

        /**
         * Adds a new observer to each attached fragment's own lifecycle. The ON_ANY method prints
         * a random number on every lifecycle event, and the ON_PAUSE method also prints on pause.
         */
        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentAttached(fm, f, context);
            f.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                public void connectListener() {
                    System.out.println("" + Math.random());
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void disconnectListener() {
                    System.out.println("onpause");
                }
            });
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentCreated(fm, f, savedInstanceState);
            System.out.println(f.getClass().getSimpleName() + ":fragmentcreated");
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
            System.out.println(f.getClass().getSimpleName() + ":fragmentdestroyed");
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            System.out.println(f.getClass().getSimpleName() + ":fragmentdetached");
            super.onFragmentDetached(fm, f);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            super.onFragmentPaused(fm, f);
            System.out.println(f.getClass().getSimpleName() + ":fragmentpaused");
        }

        @Override
        public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentPreAttached(fm, f, context);
            System.out.println(f.getClass().getSimpleName() + ":fragmentpreattached");
        }

        @Override
        public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentPreCreated(fm, f, savedInstanceState);
            System.out.println(f.getClass().getSimpleName() + ":fragmentprecreated");
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            // Climbs the superclass chain until it reaches Fragment, Object or null. For
            // MyFragment extends BaseFragment extends Fragment, the chain is BaseFragment and then
            // Fragment. It then reads and prints the private mState field declared on that class
            // through reflection. If the field is absent, the exception is printed and the resume
            // log line still runs.
            super.onFragmentResumed(fm, f);
            try {
                // walk up the hierarchy to the Fragment base class and print its internal state
                Class clazz = f.getClass();
                // Every callback argument is a Fragment subclass, so the loop ends at Fragment at
                // the latest.
                while (true) {
                    clazz = clazz.getSuperclass();
                    if (clazz == null || clazz == Object.class || clazz == Fragment.class) {
                        break;
                    }
                }

                System.out.println(clazz.getName());
                Field field = clazz.getDeclaredField("mState");
                // The field is private, so access checks must be lifted before get can read it.
                field.setAccessible(true);
                System.out.println(field.get(f));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            System.out.println(f.getClass().getSimpleName() + ":fragmentresumed");
        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
            super.onFragmentSaveInstanceState(fm, f, outState);
            System.out.println(f.getClass().getSimpleName() + ":fragmentsaveinstance");
        }

        /**
         * The last fragment to start wins, whether it is top level or nested, because registration
         * is recursive.
         */
        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            super.onFragmentStarted(fm, f);
            fragmentName = f.getClass().getSimpleName();
            System.out.println(f.getClass().getSimpleName() + ":fragmentstarted");
            
        }

        /**
         * Matches by simple name only, so two fragment classes with the same simple name in
         * different packages are treated as the same. When the tracked fragment stops, the name
         * moves to its parent. For example, ChildFragment inside HostFragment stopping leaves
         * "HostFragment", while a top-level fragment stopping leaves null.
         */
        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            super.onFragmentStopped(fm, f);
            if (f.getClass().getSimpleName().equals(fragmentName)) {
                fragmentName = f.getParentFragment() != null ? f.getParentFragment().getClass().getSimpleName() : null;
            }
            System.out.println(f.getClass().getSimpleName() + ":fragmentstoped");
        }

        /**
         * Hooks a layout change listener and several ViewTreeObserver listeners onto the new view,
         * and each of them only prints. f.getView() here is the same view as v, so it is non-null
         * at this point.
         */
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            f.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    System.out.println(f.getClass().getSimpleName() + ":changed");
                }
            });
            f.getView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    System.out.println("onDraw");
                }
            });
            f.getView().getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    System.out.println("onGlobalFocus");
                }
            });
            f.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    System.out.println("onGlobalLayout");
                }
            });
            f.getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    System.out.println("onPreDraw");
                    // Returning true lets the pending draw pass go ahead, whereas false would
                    // cancel that frame.
                    return true;
                }
            });
            f.getView().getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    System.out.println(f.getClass().getSimpleName() + "onScrollChanged");
                }
            });
            f.getView().getViewTreeObserver().addOnTouchModeChangeListener(new ViewTreeObserver.OnTouchModeChangeListener() {
                @Override
                public void onTouchModeChanged(boolean isInTouchMode) {
                    System.out.println("isInTouch");
                }
            });
            f.getView().getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    System.out.println("hasFocus");
                }
            });
            f.getView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    System.out.println("onAttached");
                }

                @Override
                public void onWindowDetached() {

                }
            });
            System.out.println(f.getClass().getSimpleName() + ":fragmentviewcreated");
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
            System.out.println(f.getClass().getSimpleName() + ":fragmentviewdestroyed");
        }
    }

    /**
     * Application-wide callback that records the resumed activity's name and attaches or detaches
     * fragment tracking per activity.
     */
    public static class ActivityNameCallback implements Application.ActivityLifecycleCallbacks {
        /**
         * Starts as the empty string rather than null, so the activity part of the label is never
         * the text "null".
         */
        private static String activityName = "";

        private ActivityNameCallback() {

        }

        public static String getCurrentActivityName() {
            return activityName;
        }

        /**
         * Registering at creation means fragments in every activity report to the same static
         * fragment name.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            registerFragmentLifecycle(activity, fragmentNameCallback);
            System.out.println(activity.getClass().getSimpleName() + ":resumed");
        }

        /**
         * Uses the same shared callback instance that was registered at creation.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            System.out.println(activity.getClass().getSimpleName() + ":destroy");
            unregisterFragmentLifecycle(activity, fragmentNameCallback);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            System.out.println(activity.getClass().getSimpleName() + ":paused");
        }

        /**
         * Updated only on resume and never cleared on pause or stop, so it keeps naming the last
         * resumed activity even after that activity leaves the foreground.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            activityName = activity.getClass().getSimpleName();
            System.out.println(activity.getClass().getSimpleName() + ":resumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            System.out.println(activity.getClass().getSimpleName() + ":started");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            System.out.println(activity.getClass().getSimpleName() + ":stoped");
        }
    }
}
