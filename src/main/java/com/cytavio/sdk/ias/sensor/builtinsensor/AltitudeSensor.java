/*
 * Converts barometric pressure readings into an altitude estimate and sends each one as an
 * Altitude event. Listener registration and the sampling period come from BuiltInSensor.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Altitude;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;

public class AltitudeSensor extends BuiltInSensor<Altitude> {
    private static final int SensorType = Sensor.TYPE_PRESSURE;

    public AltitudeSensor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher, SensorType);
    }

    public SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Heights are computed against standard sea-level pressure, not local sea-level
                // pressure, so weather changes shift the result.
                float defaultHpa = 1013.25f; // the hPa value for 0 altitude
                // values[0] is pressure in hPa, and getAltitude applies the standard-atmosphere
                // formula. A reading of 1013.25 gives 0 m, and lower pressure gives greater
                // heights, roughly 8 m per hPa near sea level.
                float altitude = SensorManager.getAltitude(defaultHpa, sensorEvent.values[0]);
                final float altitudeValue = FieldShortenUtil.floatShorten2(altitude);
                // The nanosecond sensor timestamp is converted to milliseconds, as in the other
                // built-in sensors.
                long timestamp = FieldShortenUtil.nanoSecondsToMillisecond(sensorEvent.timestamp);
                Altitude altitudeSensor = new Altitude(altitudeValue, timestamp);

                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(altitudeSensor);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }
}
