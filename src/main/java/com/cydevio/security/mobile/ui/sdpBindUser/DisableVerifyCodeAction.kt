/*
 * Action that, when invoked, pushes the reducer disabling the verify-code text.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

internal class DisableVerifyCodeAction(private val viewModel: SdpBindUserViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.sendUiState(DisableVerifyCodeState)
    }
}
