/*
 * Reducer that copies the state with the verify-code text disabled and everything else unchanged.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

internal object DisableVerifyCodeState : (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates) = oldStates.copy(verifyCodeTvEnabled = false)
}
