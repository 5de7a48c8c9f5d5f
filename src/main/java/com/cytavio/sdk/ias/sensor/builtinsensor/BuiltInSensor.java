/*
 * Base class for hardware sensors. It looks up the default sensor of a given type, holds one
 * listener supplied by the subclass, and registers or unregisters that listener with the
 * SensorManager. Subclasses only implement getSensorEventListener, which turns SensorEvents into
 * model events for the dispatcher.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.cytavio.sdk.ias.Config;
import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.BaseEvent;
import com.cytavio.sdk.ias.sensor.AbstractSensor;

/**
 * 传感器监听类
 */
public abstract class BuiltInSensor<T extends BaseEvent> extends AbstractSensor<T> {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Initialized by calling the subclass override before any constructor body runs, so an
     * implementation must not rely on its own instance fields being set. The same listener object
     * is used to register and to unregister, which is what lets stopListener detach it.
     */
    private SensorEventListener mSensorListener = getSensorEventListener();

    /**
     * 采样周期(us)
     */
    private static int SamplingPeriodUs = Config.sensorDelayMs * 1000;

    /**
     * 传感器监听类
     * @param context 上下文
     * @param sensorType 传感器类型
     */
    public BuiltInSensor(Context context, SensorEventDispatcher dispatcher, int sensorType) {
        super(context, dispatcher);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If there is no sensor service or no sensor of this type, mSensor stays null and
        // isAvailable returns false.
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(sensorType);
        }
    }

    public abstract SensorEventListener getSensorEventListener();

    public int getReportMode() {
        // REPORTING_MODE_CONTINUOUS = 0;
        // REPORTING_MODE_ON_CHANGE = 1;
        if (isAvailable()) {
            // getReportingMode exists from API 21 (Lollipop), so older devices and missing sensors
            // both get -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return mSensor.getReportingMode();
            }
        }

        return -1;
    }

    public boolean isAvailable() {
        return (mSensor != null);
    }

    public void startListener() {
        if (mSensorManager == null) {
            return;
        }
        // The period is a microsecond hint derived from Config; for example, 20 ms becomes 20000
        // µs. Events keep arriving on the listener until stopListener is called.
        mSensorManager.registerListener(mSensorListener, mSensor, SamplingPeriodUs);
    }

    public void stopListener() {
        if (mSensorManager == null) {
            return;
        }
        // Detaches this listener from every sensor it is registered with.
        mSensorManager.unregisterListener(mSensorListener);
    }
}
