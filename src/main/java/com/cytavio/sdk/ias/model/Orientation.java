package com.cytavio.sdk.ias.model;

/**
 * Orientation reading: azimuth, pitch and roll in degrees, with the accuracy of the event.
 */
public class Orientation extends BaseEvent {

    public float x;
    public float y;
    public float z;
    /**
     * The event's accuracy, kept as an int beside the three angles.
     */
    public int accuracy;

    public Orientation(float x, float y, float z, int accuracy, long timestamp) {
        super(timestamp);
        this.x = x;
        this.y = y;
        this.z = z;
        this.accuracy = accuracy;
    }
}
