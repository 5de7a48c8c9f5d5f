package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Orientation;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.builtinsensor.OrientationSensor;

/**
 * Orientation events list; support and report mode are taken from a temporary OrientationSensor
 * with no dispatcher.
 */
public class OrientationData extends BaseData<Orientation> implements Clearable {
    @Override
    public int getReportMode() {
        return new OrientationSensor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new OrientationSensor(NPSDK.getApplicationContext(),null).isAvailable();
    }
}
