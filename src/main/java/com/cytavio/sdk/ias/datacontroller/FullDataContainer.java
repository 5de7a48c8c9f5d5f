/*
 * Collects every event type into one RawSensorsData buffer, with no touch slicing or per-second
 * summaries. insert appends each event to the list for its type. getJSON detaches that buffer,
 * replaces it with an empty one and wraps its serialization under a rawSensor key, so each call
 * covers only events since the previous call.
 */
package com.cytavio.sdk.ias.datacontroller;

import com.cytavio.sdk.ias.Config;
import com.cytavio.sdk.ias.model.Acceleration;
import com.cytavio.sdk.ias.model.Altitude;
import com.cytavio.sdk.ias.model.AngularVelocity;
import com.cytavio.sdk.ias.model.BaseEvent;
import com.cytavio.sdk.ias.model.Battery;
import com.cytavio.sdk.ias.model.ForeGroundState;
import com.cytavio.sdk.ias.model.Light;
import com.cytavio.sdk.ias.model.Orientation;
import com.cytavio.sdk.ias.model.Proximity;
import com.cytavio.sdk.ias.model.Touch;
import com.cytavio.sdk.ias.model.TouchedViewInfo;
import com.cytavio.sdk.ias.model.jsonbean.RawSensorsData;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.BaseData;
import com.cytavio.sdk.ias.utils.JsonCreatorWithoutLib;
import com.cytavio.sdk.ias.utils.StillDetectUtil;

import java.util.LinkedList;

public class FullDataContainer implements EventContainer {
    /**
     * Samples per second at the configured delay, by integer division; sets how many trailing
     * acceleration samples isStillInLastSecond examines.
     */
    private static final int OneSecondFrequency = 1000 / Config.sensorDelayMs;

    private RawSensorsData rawSensorsData;

    public FullDataContainer() {
        rawSensorsData = new RawSensorsData();
    }

    @Override
    public String getJSON() {
        RawSensorsData tempRawSensorsData = rawSensorsData;

        // Runs the battery list's own pre-serialization step on the detached buffer before
        // conversion.
        tempRawSensorsData.getBatteryData().beforeSerialized();

        rawSensorsData = new RawSensorsData();
        JsonCreatorWithoutLib converter = new JsonCreatorWithoutLib();

        // The serialized JSON is spliced in directly, so rawSensor holds a nested object rather
        // than a string.
        return "{\"rawSensor\":" + converter.toJSONString(tempRawSensorsData, true) +"}";
    }

    /**
     * Each branch only picks the target list and the event, and the single add at the end appends
     * it. Null and unrecognised types return without storing anything.
     */
    @Override
    public void insert(BaseEvent item) {
        if (item == null) {
            return;
        }
        BaseData tempBaseData;
        BaseEvent tempBaseEvent;

        if (item instanceof Acceleration) {
            tempBaseData = rawSensorsData.getAccelerationData();
            tempBaseEvent = (Acceleration) item;

        } else if (item instanceof AngularVelocity) {
            tempBaseData = rawSensorsData.getAngularVelocityData();
            tempBaseEvent = (AngularVelocity) item;

        } else if (item instanceof Proximity) {
            tempBaseData = rawSensorsData.getProximityData();
            tempBaseEvent = (Proximity) item;

        } else if (item instanceof Orientation) {
            tempBaseData = rawSensorsData.getOrientationData();
            tempBaseEvent = (Orientation) item;

        } else if (item instanceof Altitude) {
            tempBaseData = rawSensorsData.getAltitudeData();
            tempBaseEvent = (Altitude) item;

        } else if (item instanceof Light) {
            tempBaseData = rawSensorsData.getLightData();
            tempBaseEvent = (Light) item;

        } else if (item instanceof Battery) {
            tempBaseData = rawSensorsData.getBatteryData();
            tempBaseEvent = (Battery) item;

        } else if (item instanceof Touch) {
            tempBaseData = rawSensorsData.getTouchData();
            tempBaseEvent = (Touch) item;

        } else if (item instanceof TouchedViewInfo) {
            tempBaseData = rawSensorsData.getTouchedViewData();
            tempBaseEvent = (TouchedViewInfo) item;

        } else if (item instanceof ForeGroundState) {
            tempBaseData = rawSensorsData.getForeGroundStateData();
            tempBaseEvent = (ForeGroundState) item;

        } else {
            return ;
        }

        tempBaseData.add(tempBaseEvent);
    }

    @Override
    public boolean isStillInLastSecond() {
        LinkedList<Acceleration> accelerationList = rawSensorsData.getAccelerationData().getEventList();
        // Starts the window OneSecondFrequency samples from the end, or at index 0 when fewer are
        // buffered; for example, 120 samples at a frequency of 50 give fromIndex 70.
        int fromIndex = accelerationList.size()<OneSecondFrequency ? 0 : (accelerationList.size()-OneSecondFrequency);
        // An empty buffer, including one just emptied by getJSON, counts as still.
        if (accelerationList.size() == 0) {
            return true;
        }
        return StillDetectUtil.isStill(accelerationList.subList(fromIndex, accelerationList.size()-1));
    }
}
