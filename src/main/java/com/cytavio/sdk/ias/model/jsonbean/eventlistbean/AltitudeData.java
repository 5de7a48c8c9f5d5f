/*
 * Holds altitude events; both overridden queries construct a new altitude sensor with a null
 * dispatcher each time and return its availability or report mode directly.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Altitude;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.builtinsensor.AltitudeSensor;

public class AltitudeData extends BaseData<Altitude> implements Clearable {
    @Override
    public int getReportMode() {
        return new AltitudeSensor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new AltitudeSensor(NPSDK.getApplicationContext(),null).isAvailable();
    }
}
