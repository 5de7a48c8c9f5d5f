/*
 * Fragment lifecycle listener that forwards only destruction events to PluginAgent, leaving every
 * other callback as the empty default from FragmentManager.FragmentLifecycleCallbacks.
 */
package com.cydevio.sdk.liftcallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydevio.sdk.PluginAgent;

/**
 *
 * desc：实现{@link FragmentManager.FragmentLifecycleCallbacks}, 监听fragment的销毁回调并通知{@link PluginAgent}.
 */
public class TrackFragmentCallBack extends FragmentManager.FragmentLifecycleCallbacks {
    public TrackFragmentCallBack(){

    }



    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        PluginAgent.onFragmentDestroy(f);
    }
}
