/*
 * Holds touched-view records; it reports mode 1 and is always supported, with no sensor behind it.
 */
package com.cytavio.sdk.ias.model.jsonbean.eventlistbean;

import com.cytavio.sdk.ias.model.TouchedViewInfo;
import com.cytavio.sdk.ias.model.jsonbean.Clearable;

public class TouchedViewData extends BaseData<TouchedViewInfo> implements Clearable {

    @Override
    public int getReportMode() {
        return 1;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
