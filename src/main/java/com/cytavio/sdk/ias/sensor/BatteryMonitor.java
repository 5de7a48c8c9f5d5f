/*
 * Polls the sticky battery-changed broadcast once a second on a single background thread and turns
 * each result into a Battery event carrying charge fraction, charging flag, plug type and an
 * uptime timestamp. startListener schedules the poll, stopListener shuts the executor down, and a
 * later start builds a fresh executor.
 */
package com.cytavio.sdk.ias.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Battery;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BatteryMonitor extends AbstractSensor<Battery>{


    private ScheduledExecutorService exec;
    private BroadcastReceiver batteryChangeReceiver;

    public BatteryMonitor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher);
        exec = Executors.newSingleThreadScheduledExecutor();
        // Forwards any broadcast it receives to the same parsing path the poll uses.
        batteryChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                resolveIntent(intent);
            }
        };
    }

    @Override
    public boolean isAvailable(){
        return isActivePullSupported();
    }

    @Override
    public int getReportMode() {
        return 0;
    }

    private static boolean isActivePullSupported() {
        return true;
    }

    @Override
    public void startListener() {
        if(exec != null){
            // an executor stopped by stopListener cannot be reused
            if (exec.isShutdown()) {
                exec = Executors.newSingleThreadScheduledExecutor();
            }
            // Runs first immediately, then every 1000 ms; each call adds its own periodic task.
            exec.scheduleAtFixedRate(new BatteryStatusQueryThread(), 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stopListener() {
        // With the executor's default policy, shutdown also cancels the periodic poll.
        exec.shutdown();
    }

    public class BatteryStatusQueryThread implements Runnable {
        public IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        @Override
        public void run() {
            try {
                // A null receiver registers nothing and just returns the current sticky battery
                // intent, or null if there is none.
                Intent intent = applicationContext.registerReceiver(null, ifilter);
                resolveIntent(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void resolveIntent(Intent intent){
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,-1);

            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // Level 45 with scale 100 gives 0.45; when both extras are missing, -1 / -1f gives
            // 1.0.
            float batteryPct = level / (float) scale;

            // A full battery counts as charging as well.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            if (eventDispatcher != null) {
                eventDispatcher.dispatchEvent(new Battery(batteryPct,isCharging,plugStatus, SystemClock.elapsedRealtime()));
            }
        }
    }
}
