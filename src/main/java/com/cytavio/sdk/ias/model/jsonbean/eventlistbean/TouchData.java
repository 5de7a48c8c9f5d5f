/*
 * Holds touch events; unlike the other sensor-backed lists, it reuses one lazily created monitor
 * for every query instead of building a new one per call.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Touch;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.TouchMonitor;

/**
 * Touch events list; support and report mode come from a shared TouchMonitor without a
 * dispatcher.
 */
public class TouchData extends BaseData<Touch> implements Clearable {
    private static TouchMonitor sMonitor;

    /**
     * Synchronized so concurrent first calls still create only one monitor; later calls return the
     * cached one.
     */
    private static synchronized TouchMonitor monitor() {
        if (sMonitor == null) {
            sMonitor = new TouchMonitor(NPSDK.getApplicationContext(), null);
        }
        return sMonitor;
    }
    @Override
    public int getReportMode() {
        return monitor().getReportMode();
    }

    @Override
    public boolean isSupported() {
        return monitor().isAvailable();
    }
}
