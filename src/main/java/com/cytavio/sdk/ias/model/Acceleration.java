/*
 * One timestamped accelerometer sample. The axis fields are public and mutable, and the getters
 * return the same values.
 */
package com.cytavio.sdk.ias.model;

/**
 * Accelerometer reading in m/s², one value per axis.
 */
public class Acceleration extends BaseEvent {

    public float x;
    public float y;
    public float z;

    public Acceleration(float x, float y, float z, long timestamp) {
        super(timestamp);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
