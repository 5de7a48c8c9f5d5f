/*
 * Event record of one touch point: the action code, the x and y position, the pressure and the
 * contact size, with time and current screen filled in by BaseEvent.
 */
package com.cytavio.sdk.ias.model;

/**
 * 手指触摸事件的描述
 */
public class Touch extends BaseEvent {


    public float pressure;
    public float size;
    //ACTION_DOWN ACTION_MOVE ACTION_UP
    public int action;
    public float x1;
    public float y1;

    /**
     * 触屏，压力，大小，时间
     * */
    public Touch(int action, float x1, float y1, float pressure, float size, long timestamp) {
        // The constructor takes action first and timestamp last. Only the timestamp goes to
        // BaseEvent, and the remaining five values are stored unchanged.
        super(timestamp);
        this.action = action;
        this.x1 = x1;
        this.y1 = y1;
        this.pressure = pressure;
        this.size = size;
    }


    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }
}
