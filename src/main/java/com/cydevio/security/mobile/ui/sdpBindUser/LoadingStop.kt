package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.UIIntent
import com.cydevio.security.mobile.ui.base.UIStates

class LoadingStop(
    private val model: BaseViewModel<UIStates, UIIntent>
) {
    /**
     * Hides the dialog on every completion; cause is ignored, so success, error and cancellation
     * behave the same.
     */
    suspend operator fun invoke(cause: Throwable?) {
        model.changeLoadingDialogStates(false)
    }
}
