/*
 * Process-wide holder of a main-thread Handler and a cached thread pool, so SDK code can move a
 * Runnable between background and main threads.
 */
package com.cytavio.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadManager {

    //运行在主线程的Handler
    private Handler mainHandler;
    private Executor executor;

    //静态内部类单例模式中实例由内部类创建
    public static class Holder {
        /**
         * Created when getInstance first touches Holder, which the class loader does once.
         */
        private static ThreadManager manager = new ThreadManager();

        private Holder() {
        }
    }

    public static ThreadManager getInstance() {
        return Holder.manager;
    }

    private ThreadManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Reuses idle threads and starts new ones with no upper limit.
        executor = Executors.newCachedThreadPool();
    }

    public void launchIo(final Runnable runnable) {
        executor.execute(runnable);
    }

    public void launchMain(final Runnable runnable) {
        mainHandler.post(runnable);
    }
}
