/*
 * Calls the SDK's activeUser, waits for its callback, and emits a parsed SdpActive to the flow on
 * success. A non-success code or an unparseable token is shown as a toast and emits nothing, so
 * the collector's success path does not run.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActive
import com.cydevio.security.mobile.bean.SdpActiveModel
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.GsonUtil
import com.cydevio.security.mobile.network.SdpErrorCode
import com.cytavio.sdk.CydevioSDPManager
import com.cytavio.sdk.data.SDPResponseData
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.suspendCoroutine

/**
 * ActiveSdpUser流程 - 发起激活请求
 */
internal class ActiveSdpUserRequest(
    private val viewModel: SdpBindUserViewModel,
    private val userNo: String,
    private val password: String,
    private val authCode: String,
    private val activeType: SdpActiveModel
) {
    suspend fun invoke(collector: FlowCollector<ApiResult<SdpActive>>) {
        val sdpResponse = suspendCoroutine<SDPResponseData?> { continuation ->
            CydevioSDPManager.INSTANCE.activeUser(
                userNo, password, authCode, viewModel.codeToken ?: viewModel.randomPwd,
                activeType.value.toString(), viewModel.iamSerialNumber ?: "", ActiveSdpUserCallback(continuation)
            )
        }!!
        if (sdpResponse.code == SdpErrorCode.SUCCESS){
            // The response token carries the JSON for SdpActive. A parse exception yields null
            // instead of failing the flow, which leads to the parse-error toast below.
            val sdpActive = try {
                GsonUtil.gson.fromJson(sdpResponse.token, SdpActive::class.java)
            } catch (e: Exception){
                null
            }
            AppLog.e("sdpResponse is success $sdpActive")
            if (sdpActive != null){
                collector.emit(ApiResult.Success(sdpActive))
            }else {
                viewModel.showToast(
                    ApiResult.Error(
                        SdpErrorCode.JSON_PARSE_ERROR,
                        viewModel.getString(R.string.data_parse_error)
                    ).msg
                )
            }
        } else {
            AppLog.e("sdpResponse is error ${sdpResponse.code}===${sdpResponse.msg}")
            viewModel.showToast(ApiResult.Error(sdpResponse.code, sdpResponse.msg).msg)
        }
    }
}
