/*
 * Buffers incoming sensor, touch and foreground events and builds three JSON sections from them:
 * the raw event stream, per-touch slices of sensor data, and one-second stillness summaries.
 * insert routes each event by type. It copies sensor samples into the current touch slice while a
 * touch is in progress, between ACTION_DOWN and ACTION_UP. It also feeds acceleration into a
 * one-second window that yields a StillAndOrientation summary when full. getJSON detaches all
 * three buffers, replaces them with empty ones and serializes the detached copies, so each call
 * reports only data gathered since the previous call.
 */
package com.cytavio.sdk.ias.datacontroller;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.cytavio.sdk.ias.Config;
import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.model.Acceleration;
import com.cytavio.sdk.ias.model.Altitude;
import com.cytavio.sdk.ias.model.AngularVelocity;
import com.cytavio.sdk.ias.model.BaseEvent;
import com.cytavio.sdk.ias.model.Battery;
import com.cytavio.sdk.ias.model.ForeGroundState;
import com.cytavio.sdk.ias.model.Light;
import com.cytavio.sdk.ias.model.Orientation;
import com.cytavio.sdk.ias.model.Proximity;
import com.cytavio.sdk.ias.model.StillAndOrientation;
import com.cytavio.sdk.ias.model.Touch;
import com.cytavio.sdk.ias.model.TouchedViewInfo;
import com.cytavio.sdk.ias.model.jsonbean.RawSensorsData;
import com.cytavio.sdk.ias.model.jsonbean.SensorDataDuringTouchList;
import com.cytavio.sdk.ias.model.jsonbean.SensorsDataDuringSingleTouch;
import com.cytavio.sdk.ias.model.jsonbean.StillAndOrientationList;
import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.BaseData;
import com.cytavio.sdk.ias.utils.ForegroundCheckUtil;
import com.cytavio.sdk.ias.utils.JsonCreatorWithoutLib;
import com.cytavio.sdk.ias.utils.ScreenSizeUtil;
import com.cytavio.sdk.ias.utils.StillDetectUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplexDataContainer implements EventContainer {
    /**
     * Number of samples in one second at the configured sensor delay, by integer division: a 20 ms
     * delay gives 50, a 30 ms delay gives 33.
     */
    private static final int OneSecondFrequency = 1000 / Config.sensorDelayMs;

    private RawSensorsData rawSensorsData;
    private SensorDataDuringTouchList sensorDataDuringTouchList;
    private StillAndOrientationList stillAndOrientationList;
    /**
     * Sensor and touch data for the current touch; on ACTION_UP it is moved into
     * sensorDataDuringTouchList and replaced with a fresh instance.
     */
    private SensorsDataDuringSingleTouch tempDataDuringTouch;
    /**
     * Acceleration samples of the current one-second window; emptied each time runPerSecond writes
     * a summary.
     */
    private List<Acceleration> tempAccelerationList;
    /**
     * Latest orientation, altitude and light readings, copied into every one-second summary;
     * orientation stays null and the others 0 until a first reading arrives.
     */
    private Orientation tempOrientation;
    private float tempAltitude;
    private float tempLight;
    private boolean isTouching;

    public ComplexDataContainer() {
        rawSensorsData = new RawSensorsData();
        sensorDataDuringTouchList = new SensorDataDuringTouchList();
        stillAndOrientationList = new StillAndOrientationList();
        tempDataDuringTouch = new SensorsDataDuringSingleTouch();
        tempAccelerationList = new LinkedList<Acceleration>();
        tempOrientation = null;
        tempAltitude = 0;
        tempLight = 0;
        isTouching = false;
    }

    /**
     * The buffer is swapped out before serializing, so events inserted afterwards go into the new
     * buffer and are not reported twice.
     */
    private String getRawSensorDataJSON() {
        RawSensorsData tempRawSensorsData = rawSensorsData;
        rawSensorsData = new RawSensorsData();
        JsonCreatorWithoutLib converter = new JsonCreatorWithoutLib();
        return converter.toJSONString(tempRawSensorsData, true);
    }

    private String getSensorsDataDuringTouchJSON() {
        SensorDataDuringTouchList tempSensorDataDuringTouchList = sensorDataDuringTouchList;
        sensorDataDuringTouchList = new SensorDataDuringTouchList();
        // Screen size is read at serialization time and attached only to the detached list.
        setScreenWidthHeight(tempSensorDataDuringTouchList);
        JsonCreatorWithoutLib converter = new JsonCreatorWithoutLib();
        return converter.toJSONString(tempSensorDataDuringTouchList, true);
    }

    private String getStillAndOrientationJSON() {
        StillAndOrientationList tempStillAndOrientationList = stillAndOrientationList;
        stillAndOrientationList = new StillAndOrientationList();
        JsonCreatorWithoutLib converter = new JsonCreatorWithoutLib();
        return converter.toJSONString(tempStillAndOrientationList, true);
    }

    /**
     * Builds one summary from the window plus the latest orientation, altitude, light and
     * foreground state, timestamped with elapsedRealtime. Clearing the list afterwards starts the
     * next window, so a summary appears once every OneSecondFrequency acceleration samples.
     */
    private void runPerSecond(){
        boolean isStill = StillDetectUtil.isStill(tempAccelerationList);
        stillAndOrientationList.getStillAndOrientationList().add(
                new StillAndOrientation(isStill, SystemClock.elapsedRealtime(), tempOrientation, ForegroundCheckUtil.isForeground(), tempAltitude, tempLight)
        );
        tempAccelerationList.clear();
    }

    private void setScreenWidthHeight(SensorDataDuringTouchList sensorDataDuringTouchList) {
        int [] screenWidthHeight = ScreenSizeUtil.getScreenWidthHeight(NPSDK.getApplicationContext());
        sensorDataDuringTouchList.setScreenWidth(screenWidthHeight[0]);
        sensorDataDuringTouchList.setScreenHeight(screenWidthHeight[1]);
    }

    /**
     * Each section is stored as a string holding serialized JSON, not as a nested object, so
     * readers must parse the three values again. A JSONException is printed and the object built
     * so far is returned.
     */
    @Override
    public String getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stillAndOrientation", getStillAndOrientationJSON());
            jsonObject.put("rawSensor", getRawSensorDataJSON());
            jsonObject.put("touch", getSensorsDataDuringTouchJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sensor events always go to the raw buffer, and the branches that return early skip the touch
     * slice when no touch is active. Null events and types not listed here are dropped silently.
     */
    @Override
    public void insert(BaseEvent item) {
        if (item == null) {
            return;
        }
        if (item instanceof Acceleration) {
            rawSensorsData.getAccelerationData().add((Acceleration) item);
            if (isTouching) {
                tempDataDuringTouch.getAccelerationData().add((Acceleration) item);
            }

            tempAccelerationList.add((Acceleration) item);
            if (tempAccelerationList.size() >= OneSecondFrequency) {
                runPerSecond();
            }

        } else if (item instanceof AngularVelocity) {
            rawSensorsData.getAngularVelocityData().add((AngularVelocity) item);
            if (!isTouching) {
                return;
            }
            tempDataDuringTouch.getAngularVelocityData().add((AngularVelocity) item);

        } else if (item instanceof Proximity) {
            rawSensorsData.getProximityData().add((Proximity) item);
            if (!isTouching) {
                return;
            }
            tempDataDuringTouch.getProximityData().add((Proximity) item);

        } else if (item instanceof Orientation) {
            rawSensorsData.getOrientationData().add((Orientation) item);
            if (isTouching) {
                tempDataDuringTouch.getOrientationData().add((Orientation) item);
            }
            // Updated even when not touching, so the next one-second summary reports the most
            // recent orientation.
            tempOrientation = (Orientation) item;

        } else if (item instanceof Altitude) {
            rawSensorsData.getAltitudeData().add((Altitude) item);
            if (isTouching) {
                tempDataDuringTouch.getAltitudeData().add((Altitude) item);
            }
            tempAltitude = ((Altitude) item).getAltitude();

        } else if (item instanceof Light) {
            rawSensorsData.getLightData().add((Light) item);
            if (isTouching) {
                tempDataDuringTouch.getLightData().add((Light) item);
            }
            tempLight = ((Light) item).getLux();

        } else if (item instanceof Battery) {
            rawSensorsData.getBatteryData().add((Battery) item);
            if (!isTouching) {
                return;
            }
            tempDataDuringTouch.getBatteryData().add((Battery) item);

        } else if (item instanceof Touch) {
            // Each touch event is added before its action is checked, so a slice starts with its
            // ACTION_DOWN and ends with its ACTION_UP. Touch events arriving while no touch is
            // active still land in the current slice and are reported with the next touch.
            tempDataDuringTouch.getTouchData().add((Touch) item);
            // Actions other than DOWN and UP, such as moves, are only recorded and leave
            // isTouching unchanged.
            switch (((Touch) item).getAction()){
                case MotionEvent.ACTION_DOWN:{
                    isTouching = true;
                }
                break;
                case MotionEvent.ACTION_UP:{
                    isTouching = false;
                    sensorDataDuringTouchList.getSensorsDataDuringSingleTouchList().add(tempDataDuringTouch);
                    tempDataDuringTouch = new SensorsDataDuringSingleTouch();
                }
                break;
            }

        } else if (item instanceof TouchedViewInfo) {
            // View info is added to the current slice whether or not a touch is active, and never
            // to the raw buffer.
            tempDataDuringTouch.getTouchedViewData().add((TouchedViewInfo) item);

        } else if (item instanceof ForeGroundState) {
            // Foreground changes go only to the raw buffer.
            rawSensorsData.getForeGroundStateData().add((ForeGroundState) item);

        }
    }

    /**
     * Reads the stillness flag of the newest one-second summary, which may describe a window up to
     * one second old.
     */
    @Override
    public boolean isStillInLastSecond() {
        List<StillAndOrientation> stillAndOrientations = stillAndOrientationList.getStillAndOrientationList();
        // Reports not still when no one-second summary exists yet, or just after getJSON has
        // emptied the list.
        if (stillAndOrientations.isEmpty()) {
            return false;
        }
        return stillAndOrientations.get(stillAndOrientations.size()-1).isStill();
    }
}
