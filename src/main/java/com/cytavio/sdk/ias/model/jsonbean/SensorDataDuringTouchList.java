/*
 * Payload bean that carries the OuterBean header plus an ordered list of per-touch sensor
 * snapshots.
 */
package com.cytavio.sdk.ias.model.jsonbean;

import java.util.LinkedList;
import java.util.List;

public class SensorDataDuringTouchList extends OuterBean implements Clearable {

    public List<SensorsDataDuringSingleTouch> sensorsDataDuringSingleTouchList = new LinkedList<SensorsDataDuringSingleTouch>();


    public SensorDataDuringTouchList() {
        super();
    }

    @Override
    public void clear() {
        // Only empties the list. The removed snapshots are not cleared themselves, and the header
        // keeps the values captured at construction.
        sensorsDataDuringSingleTouchList.clear();
    }

    public List<SensorsDataDuringSingleTouch> getSensorsDataDuringSingleTouchList() {
        return sensorsDataDuringSingleTouchList;
    }

    public void setSensorsDataDuringSingleTouchList(List<SensorsDataDuringSingleTouch> sensorsDataDuringSingleTouchList) {
        this.sensorsDataDuringSingleTouchList = sensorsDataDuringSingleTouchList;
    }
}
