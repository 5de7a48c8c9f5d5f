/*
 * Event record that names the touched view and its type, with time and screen filled in by
 * BaseEvent.
 */
package com.cytavio.sdk.ias.model;

public class TouchedViewInfo extends BaseEvent {

    public TouchedViewInfo(String viewName, String viewType, long timestamp) {
        super(timestamp);
        this.viewName = viewName;
        this.viewType = viewType;
    }



    public String viewName;

    public String viewType;


    public long getTime() {
        return time;
    }

    /**
     * Overwrites the time that BaseEvent derived through TimeUtil, so a value set here is stored
     * as given, with no conversion.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }



}
