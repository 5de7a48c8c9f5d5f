/*
 * Common base for sensor and UI event records: each construction stamps the event with a Unix
 * millisecond time converted by TimeUtil and with the name of the activity and fragment in front
 * at that moment.
 */
package com.cytavio.sdk.ias.model;

import com.cytavio.sdk.ias.utils.CurrentActivityAndFragmentUtil;
import com.cytavio.sdk.ias.utils.TimeUtil;

public abstract class BaseEvent {
    public long time;
    public String activity;

    public BaseEvent(long currentTime) {
        this.time = TimeUtil.getUnixTimestampMillis(currentTime);
        this.activity = CurrentActivityAndFragmentUtil.getCurrentActivityAndFragmentName();
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
