/*
 * A bound service that returns the binder held by RemoteBinderProvider; creation and destruction
 * are only logged.
 */
package com.cydevio.security.moblie.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cydevio.security.moblie.aidl.RemoteBinderProvider;
import com.cydevio.security.moblie.utils.LogUtils;

/**
 * 远程服务
 */
public class RemoteService extends Service {

    private static final String TAG = "acme_" + RemoteService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The provider is obtained with this service as its context, and clients talk to the
        // binder it holds.
        return RemoteBinderProvider.getInstance(this).getBinderHolder().getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info(TAG, "onCreate-----");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy-----");
    }
}
