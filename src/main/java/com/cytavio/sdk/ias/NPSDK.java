/*
 * Acts as the static entry point of the SDK. config copies caller settings into Config, and init
 * wires up the application context, utility hooks, one shared SensorEventDispatcher and every
 * enabled sensor, then starts collection. Every public method except config and init goes through
 * checkInited first, so each throws until init has run. getJSON and isHumanInlastSecond read the
 * dispatcher's data store. All state lives in static fields, so the process holds a single SDK
 * setup.
 */
package com.cytavio.sdk.ias;

import android.app.Application;
import android.content.Context;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.sensor.BatteryMonitor;
import com.cytavio.sdk.ias.sensor.ForegroundMonitor;
import com.cytavio.sdk.ias.sensor.SensorController;
import com.cytavio.sdk.ias.sensor.TouchMonitor;
import com.cytavio.sdk.ias.sensor.builtinsensor.AccelerometerSensor;
import com.cytavio.sdk.ias.sensor.builtinsensor.AltitudeSensor;
import com.cytavio.sdk.ias.sensor.builtinsensor.GyroscopeSensor;
import com.cytavio.sdk.ias.sensor.builtinsensor.LightSensor;
import com.cytavio.sdk.ias.sensor.builtinsensor.OrientationSensor;
import com.cytavio.sdk.ias.sensor.builtinsensor.ProximitySensor;
import com.cytavio.sdk.ias.utils.CurrentActivityAndFragmentUtil;
import com.cytavio.sdk.ias.utils.ForegroundCheckUtil;
import com.cytavio.sdk.ias.utils.LaunchCountIncrementUtil;

public class NPSDK {
    private static SensorEventDispatcher eventDispatcher;
    private static Context applicationContext;
    private static long appStartupTime;
    private static boolean isInited = false;

    public static final int ZERO = 0;

    /**
     * Guards the getters and shutdown, throwing an unchecked RuntimeException instead of returning
     * unset values.
     */
    private static void checkInited() {
        if (!isInited) {
            throw new RuntimeException("Please call NPSDK.init(application) first!");
        }
    }

    /**
     * Only writes the static Config fields; the returned NPSDK instance holds no state. init reads
     * the sensor switches and isRunAtBackground once, so this must run before init to change which
     * sensors start. The argument order differs from the field order in Config.Sensor.
     */
    public static NPSDK config(int timeWindowMs, int uploadDelayMsAfterStart, int sensorDelayMs, boolean isRunAtBackground,
                               boolean isTouchMonitorEnable, boolean isBatteryMonitorEnable,
                               boolean isAccelerometerSensorEnable, boolean isForegroundMonitorEnable,
                               boolean isGyroscopeSensorEnable, boolean isOrientationSensorEnable,
                               boolean isProximitySensorEnable, boolean isAltitudeSensorEnable,
                               boolean isLightSensorEnable
    ) {
        Config.timeWindowMs = timeWindowMs;
        Config.uploadDelayMsAfterStart = uploadDelayMsAfterStart;
        Config.sensorDelayMs = sensorDelayMs;
        Config.isRunAtBackground = isRunAtBackground;

        Config.Sensor.isAccelerometerSensorEnable = isAccelerometerSensorEnable;
        Config.Sensor.isAltitudeSensorEnable = isAltitudeSensorEnable;
        Config.Sensor.isForegroundMonitorEnable = isForegroundMonitorEnable;
        Config.Sensor.isBatteryMonitorEnable = isBatteryMonitorEnable;
        Config.Sensor.isGyroscopeSensorEnable = isGyroscopeSensorEnable;
        Config.Sensor.isLightSensorEnable = isLightSensorEnable;
        Config.Sensor.isOrientationSensorEnable = isOrientationSensorEnable;
        Config.Sensor.isProximitySensorEnable = isProximitySensorEnable;
        Config.Sensor.isTouchMonitorEnable = isTouchMonitorEnable;

        return new NPSDK();
    }

    public static long getAppStartupTime() {
        checkInited();
        return appStartupTime;
    }

    public static Context getApplicationContext() {
        checkInited();
        return applicationContext;
    }

    public static String getJSON() {
        checkInited();
        return eventDispatcher.getDataStore().getJSON();
    }

    /**
     * Synchronized and idempotent: a second call returns at once, even after shutdown, since
     * nothing resets isInited. The flag is set before setAppStartupTime because that method calls
     * checkInited and would throw otherwise.
     */
    public synchronized static void init(Application application) {
        if (isInited) return;
        isInited = true;

        setAppStartupTime();
        applicationContext = application;

        CurrentActivityAndFragmentUtil.init(application);

        LaunchCountIncrementUtil.launchCountAutoInc(application);

        ForegroundCheckUtil.init(application);
        // 创建 内置传感器收发监听 类
        eventDispatcher = new SensorEventDispatcher();

        // 创建所有传感器实例，并传入 事件监听对象 。
        SensorController.getInstance()
                .setSensors(
                        Config.Sensor.isTouchMonitorEnable ? new TouchMonitor(application, eventDispatcher) : null,
                        Config.Sensor.isBatteryMonitorEnable ? new BatteryMonitor(application, eventDispatcher) : null,
                        Config.Sensor.isForegroundMonitorEnable ? new ForegroundMonitor(application, eventDispatcher) : null,
                        Config.Sensor.isGyroscopeSensorEnable ? new GyroscopeSensor(application, eventDispatcher) : null,
                        Config.Sensor.isOrientationSensorEnable ? new OrientationSensor(application, eventDispatcher) : null,
                        Config.Sensor.isProximitySensorEnable ? new ProximitySensor(application, eventDispatcher) : null,
                        Config.Sensor.isAltitudeSensorEnable ? new AltitudeSensor(application, eventDispatcher) : null,
                        Config.Sensor.isLightSensorEnable ? new LightSensor(application, eventDispatcher) : null,
                        Config.Sensor.isAccelerometerSensorEnable ? new AccelerometerSensor(application, eventDispatcher) : null
                );

        // 开始 采集所有 传感器数据。
        if (Config.isRunAtBackground) {
            // Sources switched off in Config.Sensor were handed to setSensors as null, so only
            // enabled ones were created.
            SensorController.getInstance().startAllSensors();
        } else {
            SensorController.getInstance().startAllSensorsOnForeground(application);
        }
    }

    /**
     * Returns the negation of the data store's isStillInLastSecond, so true means that check
     * reported false.
     */
    public static boolean isHumanInlastSecond() {
        checkInited();
        return !eventDispatcher.getDataStore().isStillInLastSecond();
    }

    /**
     * Records wall-clock milliseconds, so the value shifts if the device clock is changed.
     */
    private static void setAppStartupTime() {
        checkInited();
        appStartupTime = System.currentTimeMillis();
    }

    /**
     * Stops the sensors but leaves isInited set and the dispatcher in place, so the getters keep
     * working and a later init call does nothing.
     */
    public static void shutdown(){
        checkInited();
        SensorController.getInstance().stopAllSensors();
    }

}
