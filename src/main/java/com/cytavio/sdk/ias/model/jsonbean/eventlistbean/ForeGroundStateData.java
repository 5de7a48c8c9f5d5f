/*
 * Holds foreground-state events; it reports mode 0 and is always supported without querying any
 * sensor.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.model.ForeGroundState;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;

public class ForeGroundStateData extends BaseData<ForeGroundState> implements Clearable {

    @Override
    public int getReportMode() {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
