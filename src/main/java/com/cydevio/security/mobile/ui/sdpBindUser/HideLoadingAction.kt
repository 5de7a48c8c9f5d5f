/*
 * Closes the loading dialog through the view model. It is called from the flow's onCompletion, on
 * success or failure.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel

/**
 * ActiveSdpUser流程 - 隐藏加载对话框
 */
internal class HideLoadingAction(
    private val viewModel: BaseViewModel<*, *>
) {
    suspend fun invoke() {
        viewModel.changeLoadingDialogStates(false)
    }
}
