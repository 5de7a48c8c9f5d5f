/*
 * Forwards every dispatched event to one FullDataContainer; getDataStore returns that same
 * instance for serializing or querying collected data.
 */
package com.cytavio.sdk.ias.datacontroller;

import com.cytavio.sdk.ias.model.BaseEvent;

public class SensorEventDispatcher {

    private EventContainer eventContainer;

    public SensorEventDispatcher() {
        eventContainer = new FullDataContainer();
    }

    public void dispatchEvent(BaseEvent item) {
        eventContainer.insert(item);

    }

    public EventContainer getDataStore() {
        return eventContainer;
    }

}
