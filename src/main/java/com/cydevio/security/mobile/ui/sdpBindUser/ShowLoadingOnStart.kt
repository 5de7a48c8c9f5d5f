/*
 * Shows or hides the loading dialog according to isShowLoading, with loadingText resolved as a
 * string resource.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseViewModel

internal fun showLoadingOnStart(
    model: BaseViewModel<*, *>,
    isShowLoading: Boolean,
    loadingText: Int
) {
    model.changeLoadingDialogStates(isShowLoading, model.getString(loadingText))
}
