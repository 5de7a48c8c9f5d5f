/*
 * One timestamped ambient light sample, held in a public mutable field.
 */
package com.cytavio.sdk.ias.model;

/**
 * Ambient light reading in lux.
 */
public class Light extends BaseEvent {

    public float lux;

    public Light(float lux, long timestamp) {
        super(timestamp);
        this.lux = lux;
    }

    public float getLux() {
        return lux;
    }
}
