/*
 * Holds angular-velocity events and delegates support and report-mode queries to a gyroscope
 * sensor that is created anew, without a dispatcher, for each call.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.AngularVelocity;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.builtinsensor.GyroscopeSensor;

public class AngularVelocityData extends BaseData<AngularVelocity> implements Clearable {
    @Override
    public int getReportMode() {
        return new GyroscopeSensor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new GyroscopeSensor(NPSDK.getApplicationContext(),null).isAvailable();
    }
}
