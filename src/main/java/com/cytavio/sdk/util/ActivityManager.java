/*
 * Registers Application lifecycle callbacks that react to one case only: VPNPermissionAct being
 * destroyed while finishing, which is reported as a denial. This covers the page being closed, for
 * example with back, before the consent flow gives a result.
 */
package com.cytavio.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cytavio.sdk.VPNPermissionAct;

/**
 * 页面生命周期管理：vpn 权限页面关闭而未给出结果时，按拒绝回调。
 */
public class ActivityManager {

    /**
     * Each call registers another set of callbacks on the Application, so it is meant to be called
     * once per process.
     */
    public void registerActivityLife(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callback fires at most once, so this does nothing after a result was given.
                if (activity instanceof VPNPermissionAct && activity.isFinishing()) {
                    // isFinishing is false when the activity is destroyed only to be recreated,
                    // such as on rotation, so only a real close reports false.
                    VPNPermissionUtil.callPermissionCallBack(false);
                }
            }
        });
    }
}
