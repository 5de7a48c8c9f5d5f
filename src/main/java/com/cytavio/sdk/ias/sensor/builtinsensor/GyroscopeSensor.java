/*
 * Reads the gyroscope and turns each reading into an AngularVelocity event for the dispatcher.
 * Listener registration and the sampling period are inherited from BuiltInSensor, which obtains
 * this listener during construction.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.AngularVelocity;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;

public class GyroscopeSensor extends BuiltInSensor<AngularVelocity> {
    private static final int SensorType = Sensor.TYPE_GYROSCOPE;

    public GyroscopeSensor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher, SensorType);
    }

    public SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // values[0..2] are rotation rates around the device x, y and z axes in rad/s. Each
                // is passed through floatShorten6, not the floatShorten4 that the accelerometer
                // uses.
                final float rateX = FieldShortenUtil.floatShorten6(sensorEvent.values[0]);
                final float rateY = FieldShortenUtil.floatShorten6(sensorEvent.values[1]);
                final float rateZ = FieldShortenUtil.floatShorten6(sensorEvent.values[2]);
                // Converts the nanosecond sensor timestamp to milliseconds, so these events line
                // up with the other sensors' millisecond times.
                long timestamp = FieldShortenUtil.nanoSecondsToMillisecond(sensorEvent.timestamp);
                AngularVelocity rate = new AngularVelocity(rateX, rateY, rateZ, timestamp);

                // With no dispatcher, the reading is dropped without error.
                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(rate);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }
}
