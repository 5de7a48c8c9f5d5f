package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Touch;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.TouchMonitor;

/**
 * Touch events list; support and report mode come from a temporary TouchMonitor without a
 * dispatcher.
 */
public class TouchData extends BaseData<Touch> implements Clearable {
    @Override
    public int getReportMode() {
        return new TouchMonitor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new TouchMonitor(NPSDK.getApplicationContext(),null).isAvailable();
    }
}
