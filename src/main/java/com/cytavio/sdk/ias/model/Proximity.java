/*
 * Event record of one proximity reading, near or not, with time and screen filled in by BaseEvent.
 */
package com.cytavio.sdk.ias.model;

public class Proximity extends BaseEvent {

    public boolean near;

    public Proximity(boolean near, long timestamp) {
        super(timestamp);
        this.near = near;
    }

    public boolean isNear() {
        return near;
    }

    public void setNear(boolean near) {
        this.near = near;
    }
}
