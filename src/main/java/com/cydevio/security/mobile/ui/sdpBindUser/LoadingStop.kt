/*
 * Hides the loading dialog when a flow completes, whatever the completion cause is.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel

class LoadingStop(
    private val model: BaseViewModel<*, *>
) {
    suspend operator fun invoke(cause: Throwable?) {
        model.changeLoadingDialogStates(false)
    }
}
