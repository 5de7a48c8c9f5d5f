/*
 * Event record for one battery reading: the charge level, whether it is charging and the plug
 * type, with time and current screen filled in by BaseEvent.
 */
package com.cytavio.sdk.ias.model;

public class Battery extends BaseEvent {

    public float charge;
    public boolean isCharging;
    public int plugType;

    /**
     * The timestamp goes to BaseEvent, which converts it with TimeUtil before storing it in time.
     */
    public Battery(float charge, boolean isCharging, int plugType, long timestamp) {
        super(timestamp);
        this.charge = charge;
        this.isCharging = isCharging;
        this.plugType = plugType;
    }

    public float getCharge() {
        return charge;
    }

    public void setCharge(float charge) {
        this.charge = charge;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public int getPlugType() {
        return plugType;
    }

    public void setPlugType(int plugType) {
        this.plugType = plugType;
    }
}
