/*
 * A state reducer that returns a copy of the bind-user state with only the password visibility
 * icon flag replaced.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

/**
 * 密码可视性切换 - UI状态更新
 */
internal class ChangePasswordVisibleUpdate(
    private val passwordVisible: Boolean
) : (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(currentState: SdpBindUserStates): SdpBindUserStates {
        return currentState.copy(isPasswordVisibleIconChecked = passwordVisible)
    }
}
