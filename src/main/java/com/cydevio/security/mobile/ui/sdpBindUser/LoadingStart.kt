/*
 * Shows or hides the view model's loading dialog with a text looked up from a string resource id.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel

class LoadingStart(
    private val model: BaseViewModel<*, *>,
    private val isShowLoading: Boolean,
    private val loadingText: Int
) {
    suspend operator fun invoke() {
        model.changeLoadingDialogStates(isShowLoading, model.getString(loadingText))
    }
}
