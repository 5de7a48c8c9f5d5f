/*
 * Payload bean that holds the OuterBean header plus an ordered list of StillAndOrientation
 * samples.
 */
package com.cytavio.sdk.ias.model.jsonbean;

import com.cytavio.sdk.ias.model.StillAndOrientation;

import java.util.LinkedList;
import java.util.List;

public class StillAndOrientationList extends OuterBean implements Clearable {



    public List<StillAndOrientation> stillAndOrientationList;
    public StillAndOrientationList() {
        super();
        stillAndOrientationList = new LinkedList<StillAndOrientation>();
    }

    @Override
    public void clear() {
        // Empties the list in place, so any caller holding the reference from
        // getStillAndOrientationList sees it empty. The header keeps its construction-time values.
        stillAndOrientationList.clear();
    }

    public List<StillAndOrientation> getStillAndOrientationList() {
        return stillAndOrientationList;
    }

    public void setStillAndOrientationList(List<StillAndOrientation> stillAndOrientationList) {
        this.stillAndOrientationList = stillAndOrientationList;
    }
}
