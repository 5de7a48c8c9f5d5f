/*
 * Sets the loading dialog from the isShowLoading flag and passes the text resolved from a string
 * resource id. It runs before the request starts.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel

/**
 * ActiveSdpUser流程 - 显示加载对话框
 */
internal class ShowLoadingAction(
    private val viewModel: BaseViewModel<*, *>,
    private val isShowLoading: Boolean,
    private val loadingText: Int
) {
    suspend fun invoke() {
        viewModel.changeLoadingDialogStates(isShowLoading, viewModel.getString(loadingText))
    }
}
