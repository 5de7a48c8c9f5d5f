/*
 * Turns the loading dialog off through the given view model.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel

internal fun hideLoadingOnFinally(model: BaseViewModel<*, *>) =
    model.changeLoadingDialogStates(false)
