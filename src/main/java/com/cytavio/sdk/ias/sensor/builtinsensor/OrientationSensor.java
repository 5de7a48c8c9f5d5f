/*
 * Reads the orientation sensor and sends each reading, together with its reported accuracy, as an
 * Orientation event through the dispatcher. Listener registration and the sampling period are
 * inherited from BuiltInSensor.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Orientation;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;

public class OrientationSensor extends BuiltInSensor<Orientation> {
    private static final int SensorType = Sensor.TYPE_ORIENTATION;

    public OrientationSensor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher, SensorType);
    }

    public SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // values[0..2] are azimuth, pitch and roll in degrees. Each is passed through
                // floatShorten2.
                final float sensorX = FieldShortenUtil.floatShorten2(sensorEvent.values[0]);
                final float sensorY = FieldShortenUtil.floatShorten2(sensorEvent.values[1]);
                final float sensorZ = FieldShortenUtil.floatShorten2(sensorEvent.values[2]);
                // Accuracy is taken from each event itself, so every record carries it even though
                // onAccuracyChanged ignores changes.
                int accuracy = sensorEvent.accuracy;
                // The nanosecond sensor timestamp becomes milliseconds.
                long timestamp = FieldShortenUtil.nanoSecondsToMillisecond(sensorEvent.timestamp);
                Orientation orientationEvent = new Orientation(sensorX, sensorY, sensorZ, accuracy, timestamp);

                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(orientationEvent);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }
}
