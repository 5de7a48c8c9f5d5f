package com.cytavio.sdk.dfs;

import android.content.Context;
import android.os.Build;

import com.cydevio.api.ApiWrapperForDevfp;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler of the SDK: posts the crash (app id, time, thread, stack trace, device
 * model and OS version) as JSON to the crash report URL given to init, then hands the exception on
 * to the handler that was installed before it (e.g. the crash reporter of the app).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** At most this long is spent reporting before the previous handler runs. */
    private static final long REPORT_WAIT_MS = 3000;

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;
    private String appId;
    private String reportUrl;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String reportUrl) {
        // Calling init again replaces the app id and the report URL.
        this.appId = appId;
        this.reportUrl = reportUrl;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would make this handler its own previous one and loop
        // forever. The check keeps the first previous handler.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter stack = new StringWriter();
            ex.printStackTrace(new PrintWriter(stack));
            final JSONObject report = new JSONObject();
            report.put("appId", appId);
            report.put("time", System.currentTimeMillis());
            report.put("thread", thread.getName());
            report.put("stack", stack.toString());
            report.put("model", Build.MODEL);
            report.put("osVersion", Build.VERSION.RELEASE);
            // Posts on its own thread so join can cap the wait; the crashing thread may be the
            // main thread.
            Thread sender = new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiWrapperForDevfp.DeviceIdHttp.postJsonData(reportUrl, report.toString());
                }
            });
            sender.start();
            // Waits at most 3 s. A slower post keeps running while the previous handler takes
            // over.
            sender.join(REPORT_WAIT_MS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
