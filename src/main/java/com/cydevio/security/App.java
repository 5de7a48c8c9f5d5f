/*
 * Application class that starts the SDP backend when the SDP channel check passes, then registers
 * itself for activity lifecycle callbacks. Those callbacks keep a list of live activities and a
 * count of started ones, skipping the splash screen; isAppBackground reads that count. onCreate
 * stores the instance in a static field, which Companion.instance returns and throws on if it has
 * not been set yet. Backend state changes are logged and posted to the FlowBus channel named
 * sdp_connect_status.
 */
package com.cydevio.security;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydevio.security.mobile.bean.SDPConnectStatus;
import com.cydevio.security.mobile.bean.ThirdAppParams;
import com.cydevio.security.mobile.ext.AppLog;
import com.cydevio.security.mobile.ext.CommonExtKt;
import com.cydevio.security.mobile.ext.FlowBus;
import com.cydevio.security.mobile.ui.splash.SplashActivity;
import com.cytavio.sdk.CydevioSDPManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App
        extends Application
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; until then Companion.instance throws instead of returning null.
     */
    private static App app;

    public static final Companion Companion = new Companion(null);

    public static final int $stable = 8;


    /**
     * Added to in onActivityCreated and removed from in onActivityDestroyed, so it holds the
     * activities not yet destroyed.
     */
    private final List<Activity> activityList = new ArrayList<>();

    private boolean isFaceInitializer;

    /**
     * Raised on each non-splash start and lowered on each non-splash stop.
     */
    private int visibleActivityCount;

    private ThirdAppParams thirdAppParams;

    private String jPushToken = "";

    private final void initSdp() {
        CydevioSDPManager.INSTANCE.initSDP(this);

        // Each state and message pair that the backend reports is handed on to
        // postSdpConnectStatus.
        CydevioSDPManager.INSTANCE.getBackend().addStateCallBack((state, message) -> postSdpConnectStatus(state, message));
    }

    public final List<Activity> getActivityList() {
        return activityList;
    }

    public final ThirdAppParams getThirdAppParams() {
        return this.thirdAppParams;
    }

    public final void setThirdAppParams(ThirdAppParams thirdAppParams) {
        this.thirdAppParams = thirdAppParams;
    }

    public final void clearThirdAppParams() {
        this.thirdAppParams = null;
    }

    public final int getVisibleActivityCount() {
        return this.visibleActivityCount;
    }

    public final void setVisibleActivityCount(int visibleActivityCount) {
        this.visibleActivityCount = visibleActivityCount;
    }

    /**
     * True when every started non-splash activity has been stopped. For example, one start
     * followed by one stop leaves 0, and a visible splash screen alone also gives 0.
     */
    public final boolean isAppBackground() {
        return this.visibleActivityCount == 0;
    }

    public final boolean isFaceInitializer() {
        return this.isFaceInitializer;
    }

    public final void setFaceInitializer(boolean isFaceInitializer) {
        this.isFaceInitializer = isFaceInitializer;
    }

    public final String getJPushToken() {
        return this.jPushToken;
    }

    public final void setJPushToken(String jPushToken) {
        Intrinsics.checkNotNullParameter(jPushToken, "<set-?>");
        this.jPushToken = jPushToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that Companion.instance works for code reached from initSdp below.
        app = this;

        AppLog.INSTANCE.e("isSdpchinnal " + CommonExtKt.isSdpChannel());

        if (CommonExtKt.isSdpChannel()) {
            initSdp();
        }

        // Only activities created after this point are added to the list or counted.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The splash screen is not counted as a visible activity.
        if (Intrinsics.areEqual(activity.getClass().getSimpleName(), SplashActivity.class.getSimpleName())) {
            return;
        }
        this.visibleActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Same check as in onActivityStarted, so starts and stops of the splash screen are both
        // ignored and the count stays balanced.
        if (Intrinsics.areEqual(activity.getClass().getSimpleName(), SplashActivity.class.getSimpleName())) {
            return;
        }
        this.visibleActivityCount--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activityList.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    /**
     * The same as Companion.instance(), for Kotlin callers that write App.instance().
     */
    public static App instance() {
        return Companion.instance();
    }

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final App instance() {
            App app = App.app;
            if (app != null) {
                return app;
            }
            // This Kotlin runtime call throws, so the null return is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("app");
            return null;
        }
    }

    private static final void postSdpConnectStatus(int state, String message) {
        AppLog.INSTANCE.e("state callback " + state + " ===  " + message);
        // Wraps the values in SDPConnectStatus and posts them, using a new main scope, on the
        // sdp_connect_status channel.
        FlowBus.INSTANCE.with("sdp_connect_status").post(kotlinx.coroutines.CoroutineScopeKt.MainScope(), new SDPConnectStatus(state, message));
    }

}
