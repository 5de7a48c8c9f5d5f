/*
 * Contract for the containers: insert collects events, getJSON serializes them, and
 * isStillInLastSecond reports recent stillness.
 */
package com.cytavio.sdk.ias.datacontroller;

import com.cytavio.sdk.ias.model.BaseEvent;

public interface EventContainer {

    /**
     * 获取JSON格式字符串
     *
     * @return JSONObject的String.valueOf()
     */
    String getJSON();

    /**
     * 插入一条传感器数据
     */
    void insert(BaseEvent item);

    boolean isStillInLastSecond();

}
