/*
 * Polls ForegroundCheckUtil every 500 ms on a single background thread and dispatches a
 * ForeGroundState event only when the result changes. Stopping shuts the executor down, and
 * starting again builds a new one.
 */
package com.cytavio.sdk.ias.sensor;

import android.content.Context;
import android.os.SystemClock;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.ForeGroundState;
import com.cytavio.sdk.ias.utils.ForegroundCheckUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ForegroundMonitor extends AbstractSensor<ForeGroundState> {

    private ScheduledExecutorService exec;

    public ForegroundMonitor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher);
        exec = Executors.newSingleThreadScheduledExecutor();
    }



    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getReportMode() {
        return 1;
    }

    @Override
    public void startListener() {
        if (exec != null) {
            // an executor stopped by stopListener cannot be reused
            if (exec.isShutdown()) {
                exec = Executors.newSingleThreadScheduledExecutor();
            }
            // Each start creates a new query task whose remembered state is null, so the first
            // poll after any start always dispatches.
            exec.scheduleAtFixedRate(new ForeGroundQueryThread(), 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stopListener() {
        exec.shutdown();
    }

    public class ForeGroundQueryThread implements Runnable {
        public Boolean lastState = null;

        @Override
        public void run() {
            try {
                boolean isForeground = ForegroundCheckUtil.isForeground();
                if(eventDispatcher!=null) {
                    // Unboxing compares values, not references; with no dispatcher, lastState is
                    // never updated.
                    if (lastState==null || lastState!=isForeground) {
                        eventDispatcher.dispatchEvent(new ForeGroundState(isForeground, SystemClock.elapsedRealtime()));
                        lastState = isForeground;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
