package com.cytavio.sdk.ias.model;

/**
 * Altitude in metres, computed from the pressure sensor against the standard atmosphere.
 */
public class Altitude extends BaseEvent {

    /**
     * Metres as given; this class does no conversion from pressure.
     */
    public float altitude;

    public Altitude(float altitude, long timestamp) {
        super(timestamp);
        this.altitude = altitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
