/*
 * Starts VPNPermissionAct to ask for VPN permission and passes the result to a callback held
 * between startRequestPermission and callPermissionCallBack.
 */
package com.cytavio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cytavio.sdk.VPNPermissionAct;

import java.lang.ref.WeakReference;

/**
 * Android vpn 权限申请工具类.
 */
public class VPNPermissionUtil {

    /**
     * Weak, so the caller must keep its callback reachable until the result arrives or the result
     * is dropped; a new request replaces any pending one.
     */
    private static WeakReference<VPNPermissionCallback> permissionCallback;


    public static void callPermissionCallBack(boolean granted) {
        if (permissionCallback == null) {
            return;
        }
        VPNPermissionCallback callback = permissionCallback.get();
        if (callback != null) {
            callback.permissionCallback(granted);
        }
        // Cleared after one delivery, so a second call does nothing.
        permissionCallback.clear();
        permissionCallback = null;
    }


    public static void startRequestPermission(final Context context, VPNPermissionCallback callback) {
        permissionCallback = new WeakReference<>(callback);
        final Intent intent = new Intent(context, VPNPermissionAct.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The activity is always started on the main thread; calls from other threads are posted
        // there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        } else {
            context.startActivity(intent);
        }
    }


    public interface VPNPermissionCallback {
        void permissionCallback(boolean granted);
    }
}
