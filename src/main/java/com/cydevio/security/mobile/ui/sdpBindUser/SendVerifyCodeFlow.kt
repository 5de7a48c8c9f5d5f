/*
 * Runs one send-verify-code request as a flow and collects it into the result collector,
 * suspending until the flow ends. Loading is shown before the request, and any thrown failure
 * becomes an error result through emitCatchError. Loading is hidden on completion, whether the
 * flow succeeds, fails or is cancelled.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.SdpActiveModel
import com.cydevio.security.mobile.ui.base.BaseViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

internal suspend fun sendVerifyCodeFlow(
    model: BaseViewModel<*, *>,
    isShowLoading: Boolean,
    loadingText: Int,
    viewModel: SdpBindUserViewModel,
    userNo: String,
    password: String,
    activeType: SdpActiveModel
) =
    flow { sendVerifyCodeRequest(viewModel, userNo, password, activeType) }
        .onStart { showLoadingOnStart(model, isShowLoading, loadingText) }
        .catch { emitCatchError(this, it) }
        .onCompletion { hideLoadingOnFinally(model) }
        .collect(SdpBindUserResultCollector(viewModel))
