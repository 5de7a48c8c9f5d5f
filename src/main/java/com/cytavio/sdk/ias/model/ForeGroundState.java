/*
 * Event record of whether the app was in the foreground, with time and current screen filled in by
 * BaseEvent.
 */
package com.cytavio.sdk.ias.model;

public class ForeGroundState extends BaseEvent {

    public boolean isForeground;

    public ForeGroundState(boolean isForeground, long timestamp) {
        super(timestamp);
        this.isForeground = isForeground;
    }

    public boolean isForeground() {
        return isForeground;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

}
