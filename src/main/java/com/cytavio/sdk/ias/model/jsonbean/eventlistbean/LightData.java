package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Light;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.builtinsensor.LightSensor;

/**
 * Light events list; support and report mode come from a temporary LightSensor without a
 * dispatcher.
 */
public class LightData extends BaseData<Light> implements Clearable {
    @Override
    public int getReportMode() {
        return new LightSensor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new LightSensor(NPSDK.getApplicationContext(),null).isAvailable();
    }


}
