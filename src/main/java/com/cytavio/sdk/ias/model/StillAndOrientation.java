/*
 * Event record that combines a stillness flag, an Orientation value, the app's foreground state,
 * altitude and light level in one sample, with time and current screen filled in by BaseEvent.
 */
package com.cytavio.sdk.ias.model;

public class StillAndOrientation extends BaseEvent {

    public boolean isStill;
    public Orientation orientation;
    public boolean isAppForeground;
    public float altitude;
    public float light;

    /**
     * The argument order differs from the field order: timestamp comes second, right after
     * isStill, and only it goes to BaseEvent. The other five values are stored as given, and
     * orientation is kept by reference.
     */
    public StillAndOrientation(boolean isStill, long timestamp, Orientation orientation, boolean isAppForeground, float altitude, float light) {
        super(timestamp);
        this.isStill = isStill;
        this.orientation = orientation;
        this.isAppForeground = isAppForeground;
        this.altitude = altitude;
        this.light = light;
    }


    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getLight() {
        return light;
    }

    public void setLight(float light) {
        this.light = light;
    }

    public boolean isAppForeground() {
        return isAppForeground;
    }

    public void setAppForeground(boolean appForeground) {
        isAppForeground = appForeground;
    }

    public boolean isStill() {
        return isStill;
    }

    public void setStill(boolean still) {
        isStill = still;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
