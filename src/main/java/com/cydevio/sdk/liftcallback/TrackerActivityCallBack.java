/*
 * Activity lifecycle listener that keeps a fragment-destroy tracker attached only while an
 * activity is in the foreground: a new TrackFragmentCallBack is registered on each resume and
 * unregistered on pause, and PluginAgent is told when the activity is destroyed.
 */
package com.cydevio.sdk.liftcallback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydevio.sdk.PluginAgent;
import com.cytavio.utils.FragmentLifecycleUtil;

/**
 *
 * desc：当前正在交互的activity的生命周期回调, 实现{@link Application.ActivityLifecycleCallbacks}
 */
public class TrackerActivityCallBack implements Application.ActivityLifecycleCallbacks {

    public TrackerActivityCallBack(){
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Paired with the unregister in onActivityPaused, so registration follows each resume and
        // pause cycle.
        FragmentLifecycleUtil.registerFragmentLifecycle(activity, new TrackFragmentCallBack());
    }

    @Override
    public void onActivityPaused(Activity activity){
        FragmentLifecycleUtil.unregisterFragmentLifecycle(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PluginAgent.leaveActivity(activity);
    }
}
