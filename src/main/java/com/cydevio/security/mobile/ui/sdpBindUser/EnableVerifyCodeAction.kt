/*
 * Action that, when invoked, pushes the reducer re-enabling the verify-code text.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

internal class EnableVerifyCodeAction(private val viewModel: SdpBindUserViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.sendUiState(EnableVerifyCodeState(viewModel))
    }
}
