/*
 * Lazily creates one shared thread pool and runs submitted tasks on it through runThread.
 * getInstance builds the manager on its first call while holding the class lock. The constructor
 * sizes the pool from the processor count. Each worker it creates gets a numbered name and runs at
 * background priority.
 */
package com.cydevio.sdk.utils;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExcutorManger {
    private static ThreadExcutorManger INSTANCE;

    private Executor threadExecuter;
    /**
     * With 8 processors the pool gets 6 core and 16 maximum threads; with 4 processors it gets 2
     * core and 10 maximum threads.
     */
    private int CPU_CORE_COUNT = Runtime.getRuntime().availableProcessors();


    public static ThreadExcutorManger getInstance() {
        if (INSTANCE == null) {
            synchronized (ThreadExcutorManger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ThreadExcutorManger();
                }
            }
        }
        return INSTANCE;
    }

    public ThreadExcutorManger() {

        //线程池大小一般按照CPU核心数设定
        threadExecuter = new ThreadPoolExecutor(
                Math.max(CPU_CORE_COUNT - 2, 2),//核心线程数
                Math.max(CPU_CORE_COUNT * 2, 10),//最大线程数
                10L, TimeUnit.SECONDS,//线程闲置时间超过时间将被杀死
                new LinkedBlockingDeque<Runnable>(),
                new ThreadFactory() {
                    // Counter used in worker names, so threads are named fifo-pool-thread-0, then
                    // fifo-pool-thread-1, and so on.
                    public int threadNum = 0;

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "fifo-pool-thread-" + threadNum) {
                            @Override
                            public void run() {
                                // Set inside run so the priority applies to the worker thread
                                // itself before the task starts.
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                super.run();
                            }
                        };
                        threadNum++;
                        return thread;
                    }
                });
    }

    public void runThread(Runnable runnable) {
        threadExecuter.execute(runnable);
    }

}
