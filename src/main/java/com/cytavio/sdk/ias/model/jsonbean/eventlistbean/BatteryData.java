/*
 * Holds battery readings and, before serialization, works out whether every reading in the list
 * showed a USB plug and a full charge.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import android.os.BatteryManager;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Battery;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;
import com.cytavio.sdk.ias.sensor.BatteryMonitor;

/**
 * Both flags start true; checkUsbAndBattery resets them to true before each scan and may turn them
 * false.
 */
public class BatteryData extends BaseData<Battery> implements Clearable {
    public boolean isUsbAlwaysConnected = true;
    public boolean isBatteryAlwaysFull = true;

    @Override
    public int getReportMode() {
        return new BatteryMonitor(NPSDK.getApplicationContext(),null).getReportMode();
    }

    @Override
    public boolean isSupported() {
        return new BatteryMonitor(NPSDK.getApplicationContext(),null).isAvailable();
    }

    /**
     * An empty list leaves both flags true; each loop stops at the first reading that breaks its
     * condition.
     */
    private void checkUsbAndBattery(){
        isUsbAlwaysConnected = true;
        isBatteryAlwaysFull = true;
        for (Battery battery : super.getEventList()) {
            if(battery.getPlugType()!= BatteryManager.BATTERY_PLUGGED_USB){
                isUsbAlwaysConnected = false;
                break;
            }
        }

        for (Battery battery : super.getEventList()) {
            // Exact float comparison, so any charge below 1.0f, such as 0.99f, clears the flag.
            if(battery.getCharge()!=1.0f){
                isBatteryAlwaysFull = false;
                break;
            }
        }
    }

    /**
     * Recomputes both flags from the current list, so they describe only the readings held when
     * this runs.
     */
    public void beforeSerialized() {
        checkUsbAndBattery();
    }
}
