/*
 * Reducer that copies the state with only the active mode replaced by the given value.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.SdpActiveModel

internal class UpdateActiveTypeState(private val sdpActiveType: SdpActiveModel) :
    (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates): SdpBindUserStates {
        return oldStates.copy(activeMode = sdpActiveType)
    }
}
