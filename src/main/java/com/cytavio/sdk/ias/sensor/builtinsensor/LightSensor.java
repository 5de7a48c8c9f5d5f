/*
 * Reads the ambient light sensor and sends each reading as a Light event through the dispatcher.
 * Listener registration and the sampling period come from BuiltInSensor.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Light;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;

public class LightSensor extends BuiltInSensor<Light> {
    private static final int SensorType = Sensor.TYPE_LIGHT;

    public LightSensor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher, SensorType);
    }

    public SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // values[0] is illuminance in lux. Unlike the other built-in sensors here, it is
                // kept exactly as read, with no shortening.
                float illumination = sensorEvent.values[0];
                // The nanosecond sensor timestamp becomes milliseconds.
                long timestamp = FieldShortenUtil.nanoSecondsToMillisecond(sensorEvent.timestamp);

                Light lightSensor = new Light(illumination, timestamp);

                // With no dispatcher, the reading is discarded.
                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(lightSensor);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }
}
