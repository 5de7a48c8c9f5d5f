/*
 * Reads the device accelerometer and turns each reading into an Acceleration event for the
 * dispatcher. Registration, sampling period and stopping are inherited from BuiltInSensor, which
 * obtains this listener during construction.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Acceleration;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;

public class AccelerometerSensor extends BuiltInSensor<Acceleration> {
    private static final int SensorType = Sensor.TYPE_ACCELEROMETER;

    public AccelerometerSensor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher, SensorType);
    }

    /**
     * Called from BuiltInSensor's field initializer, before this class's constructor body runs.
     * The listener it returns reads only the inherited eventDispatcher, and only when a reading
     * arrives.
     */
    public SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // values[0..2] are acceleration along the device x, y and z axes in m/s², with
                // gravity included. Each value is passed through floatShorten4.
                final float sensorX = FieldShortenUtil.floatShorten4(sensorEvent.values[0]);
                final float sensorY = FieldShortenUtil.floatShorten4(sensorEvent.values[1]);
                final float sensorZ = FieldShortenUtil.floatShorten4(sensorEvent.values[2]);
                // SensorEvent timestamps are in nanoseconds; the event stores them converted to
                // milliseconds.
                long timestamp = FieldShortenUtil.nanoSecondsToMillisecond(sensorEvent.timestamp);
                Acceleration acceleration = new Acceleration(sensorX, sensorY, sensorZ, timestamp);

                // With no dispatcher, the reading is dropped without error.
                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(acceleration);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }
}
