/*
 * Reducer that re-enables the verify-code text and resets its label to the getVerifyCode string
 * resource, read through the view model when applied.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R

internal class EnableVerifyCodeState(private val viewModel: SdpBindUserViewModel) :
    (SdpBindUserStates) -> SdpBindUserStates {
    override fun invoke(oldStates: SdpBindUserStates): SdpBindUserStates {
        return oldStates.copy(
            verifyCodeTvEnabled = true,
            verifyCodeTvText = viewModel.getString(R.string.getVerifyCode)
        )
    }
}
