/*
 * Base for event sources that a caller checks with isAvailable, then starts and stops; readings go
 * out through the dispatcher, which may be null.
 */
package com.cytavio.sdk.ias.sensor;

import android.content.Context;

import com.cytavio.sdk.ias.datacontroller.SensorEventDispatcher;
import com.cytavio.sdk.ias.model.BaseEvent;

public abstract class AbstractSensor <T extends BaseEvent> {
    public Context applicationContext;
    /**
     * May be null; the battery and foreground monitors skip dispatching when it is.
     */
    public SensorEventDispatcher eventDispatcher;

    public static final int ReportModeUnsupported = -1;

    public abstract boolean isAvailable();
    public abstract int getReportMode();

    public AbstractSensor(Context applicationContext, SensorEventDispatcher eventDispatcher) {
        this.applicationContext = applicationContext;
        this.eventDispatcher = eventDispatcher;
    }

    public abstract void startListener();

    public abstract void stopListener();
}
