/*
 * Reducer that copies the state with only the password replaced.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

internal class UpdatePasswordState(private val password: String) :
    (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates): SdpBindUserStates {
        return oldStates.copy(password = password)
    }
}
