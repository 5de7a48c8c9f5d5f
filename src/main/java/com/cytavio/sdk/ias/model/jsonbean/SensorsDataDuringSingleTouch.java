/*
 * One sensor snapshot tied to a single touch. It declares its own touchData, which hides the
 * inherited field, and its getter and setter override the parent's so that they use it.
 */
package com.cytavio.sdk.ias.model.jsonbean;

import com.cytavio.sdk.ias.model.jsonbean.eventlistbean.TouchData;

public class SensorsDataDuringSingleTouch extends RawSensorsData{

    public TouchData touchData;

    public SensorsDataDuringSingleTouch() {
        super();
        // RawSensorsData's constructor has already filled this field by reflection, so this
        // replaces it with a second fresh instance.
        touchData = new TouchData();
    }

    @Override
    public void clear() {
        touchData.clear();
        // The reflective clear in the parent also reaches this class's touchData, so it is cleared
        // a second time here.
        super.clear();
    }

    @Override
    public TouchData getTouchData() {
        return touchData;
    }

    @Override
    public void setTouchData(TouchData touchData) {
        this.touchData = touchData;
    }
}
