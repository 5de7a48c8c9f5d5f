/*
 * Asks the SDK to issue an activation code for a user and emits the parsed code token into the
 * enclosing flow. fetch suspends until the continuation handed to SendVerifyCodeCallback is
 * resumed. It emits only when the response code is success and the token parses as SdpCodeToken.
 * An SDK error or an unparsable token is shown as a toast, and nothing is emitted.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActiveModel
import com.cydevio.security.mobile.bean.SdpCodeToken
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.GsonUtil
import com.cydevio.security.mobile.network.SdpErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cytavio.sdk.CydevioSDPManager
import com.cytavio.sdk.data.SDPResponseData
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class SendVerifyCodeFetcher(
    private val model: BaseViewModel<*, *>,
    private val viewModel: SdpBindUserViewModel,
    private val userNo: String,
    private val password: Ref.ObjectRef<String>,
    private val activeType: SdpActiveModel
) {
    suspend fun FlowCollector<ApiResult<SdpCodeToken>>.fetch() {
        // password.element is read when this block runs, so the ref's current value is sent rather
        // than its value at construction. The active type is sent as the string form of its value.
        val data = suspendCoroutine<SDPResponseData> { continuation ->
            CydevioSDPManager.INSTANCE.applyActiveCode(
                userNo, password.element, activeType.value.toString(),
                SendVerifyCodeCallback(continuation)
            )
        }
        if (SdpErrorCode.SUCCESS == data.code) {
            val sdpResponse = data.token
            var response: SdpCodeToken? = null
            try {
                // Parse exceptions are swallowed, so a null response falls into the parse-error
                // toast.
                response = GsonUtil.gson.fromJson(sdpResponse, SdpCodeToken::class.java)
            } catch (e: Exception) {
            }
            AppLog.e("sdpResponse is success $response")
            if (response != null) {
                emit(ApiResult.Success(response))
            } else {
                // Failures are only shown as a toast, nothing is emitted downstream
                ApiResult.Error(SdpErrorCode.JSON_PARSE_ERROR, model.getString(R.string.data_parse_error)).also {
                    viewModel.showToast(it.msg)
                }
            }
        } else {
            AppLog.e("sdpResponse is error ${data.code}===${data.msg}")
            ApiResult.Error(data.code, data.msg).also { viewModel.showToast(it.msg) }
        }
    }
}
