package com.cytavio.sdk.ias.model;

/**
 * Gyroscope reading in rad/s, one value per axis.
 */
public class AngularVelocity extends BaseEvent {

    /**
     * Radians per second about each axis. There are no getters, so read the fields.
     */
    public float x;
    public float y;
    public float z;

    public AngularVelocity(float x, float y, float z, long timestamp) {
        super(timestamp);
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
