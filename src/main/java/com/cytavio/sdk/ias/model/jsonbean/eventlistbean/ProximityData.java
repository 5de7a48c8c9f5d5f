package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Proximity;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.builtinsensor.ProximitySensor;

/**
 * Proximity events list; support and report mode are taken from a temporary ProximitySensor with
 * no dispatcher.
 */
public class ProximityData extends BaseData<Proximity> implements Clearable {
    @Override
    public int getReportMode() {
        return new ProximitySensor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new ProximitySensor(NPSDK.getApplicationContext(),null).isAvailable();
    }
}
