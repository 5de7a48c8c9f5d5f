/*
 * Action that, for each countdown value, pushes a reducer showing that remaining time.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

internal class UpdateRemainingTimeAction(private val viewModel: SdpBindUserViewModel) :
    (Int) -> Unit {
    override fun invoke(time: Int) {
        viewModel.sendUiState(RemainingTimeState(viewModel, time))
    }
}
