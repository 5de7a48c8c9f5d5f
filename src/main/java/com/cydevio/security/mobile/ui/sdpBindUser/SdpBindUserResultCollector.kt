/*
 * Handles each send-verify-code result. An error shows its message as a toast. A success shows the
 * sent toast and stores the returned code token and serial number on the view model. It then
 * starts a countdown whose start, tick and end actions disable the code text, show the remaining
 * time and re-enable the text. Other result types are ignored.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpCodeToken
import com.cydevio.security.mobile.ext.countDown
import kotlinx.coroutines.flow.FlowCollector

internal class SdpBindUserResultCollector(private val viewModel: SdpBindUserViewModel) :
    FlowCollector<ApiResult<out SdpCodeToken>> {

    override suspend fun emit(value: ApiResult<out SdpCodeToken>) {
        if (value is ApiResult.Error) {
            viewModel.showToast(value.msg)
        } else if (value is ApiResult.Success) {
            viewModel.showToast(viewModel.getString(R.string.verifyCode_send_success))
            viewModel.codeToken = value.data.codetoken
            viewModel.iamSerialNumber = value.data.iamSerialNumber
            viewModel.countDownScope = countDown(
                onStart = DisableVerifyCodeAction(viewModel),
                onEach = UpdateRemainingTimeAction(viewModel),
                onComplete = EnableVerifyCodeAction(viewModel)
            )
        }

    }

}
