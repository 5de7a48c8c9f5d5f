/*
 * Holds acceleration events for the event list and answers support and report-mode queries by
 * building a fresh accelerometer sensor, with no event dispatcher, on every call.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Acceleration;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.builtinsensor.AccelerometerSensor;

public class AccelerationData extends BaseData<Acceleration> implements Clearable {
    @Override
    public int getReportMode() {
        return new AccelerometerSensor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new AccelerometerSensor(NPSDK.getApplicationContext(),null).isAvailable();
    }
}
