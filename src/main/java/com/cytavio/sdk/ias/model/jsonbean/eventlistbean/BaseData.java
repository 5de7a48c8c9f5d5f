/*
 * Keeps one event type's list trimmed to a time window, and caches the subtype's support flag and
 * report mode at construction, before any subclass field initializer has run.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.Config;
import com.cytavio.sdk.ias.model.BaseEvent;

import java.util.LinkedList;

public abstract class BaseData <T extends BaseEvent> {
    private LinkedList<T> eventList = new LinkedList<>();
    private boolean supported = isSupported();
    private int reportMode = getReportMode();

    public void add(T event){
        if(Config.timeWindowMs!=0) {
            // Only the head is checked, so events must arrive in time order; with a 1000 ms
            // window, an event at 1200 evicts a head at 100, but a head at 200 stays.
            while (!eventList.isEmpty() && event.time - eventList.peek().time > Config.timeWindowMs) {
                eventList.poll();
            }
        }
        eventList.offer(event);
    }

    public void clear(){
        eventList.clear();
    }

    public LinkedList<T> getEventList(){
        return eventList;
    }

    public abstract int getReportMode();

    public abstract boolean isSupported();
}
