/*
 * Reducer that sets the verify-code text to the remaining string resource formatted with the given
 * time, leaving every other state field unchanged.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R

internal class RemainingTimeState(
    private val viewModel: SdpBindUserViewModel,
    private val time: Int
) : (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates): SdpBindUserStates {
        return oldStates.copy(
            verifyCodeTvText = String.format(
                viewModel.getString(R.string.remaining),
                time
            )
        )
    }
}
