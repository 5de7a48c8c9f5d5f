/*
 * Returns a copy of SdpBindUserStates with only userNo replaced by the given value.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

class UpdateUserNoState(private val userNo: String) :
    (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates): SdpBindUserStates {
        return oldStates.copy(userNo = userNo)
    }
}
