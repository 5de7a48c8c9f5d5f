/*
 * Reads the proximity sensor and reduces each distance reading to a near or far flag, which is
 * sent as a Proximity event through the dispatcher. Listener registration comes from
 * BuiltInSensor.
 */
package com.cytavio.sdk.ias.sensor.builtinsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.Proximity;
import com.cytavio.sdk.ias.utils.FieldShortenUtil;

public class ProximitySensor extends BuiltInSensor<Proximity> {
    private static final int SensorType = Sensor.TYPE_PROXIMITY;
    /**
     * With a threshold of 0, only readings of 0 or less count as near.
     */
    private static final int nearThreshold = 0;

    public ProximitySensor(Context context, SensorEventDispatcher dispatcher) {
        super(context, dispatcher, SensorType);
    }

    public SensorEventListener getSensorEventListener() {
        return new SensorEventListener() {
            private boolean isNear(float distance) {
                return distance <= nearThreshold;
            }

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // For example, a reading of 0.0 gives near and 5.0 gives far. Only the flag is
                // sent; the raw distance is not kept.
                boolean isNear = isNear(sensorEvent.values[0]);
                long timestamp = FieldShortenUtil.nanoSecondsToMillisecond(sensorEvent.timestamp);
                Proximity proximity = new Proximity(isNear, timestamp);
                // With no dispatcher, the reading is discarded.
                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(proximity);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }
}
