/*
 * Lets the user set an SDP server address and look up its activation type before binding. The
 * address lives in the UI state's ip field: the user edits it or it is loaded from dataStoreUtil.
 * handlerUserIntent routes each intent to a private handler. The lookup sets the SDK endpoint,
 * turns the SDK callback into a flow and parses the returned token into SdpActiveType. On success
 * it stores the address and sends a navigation event carrying authtype; otherwise it shows a
 * toast.
 */
package com.cydevio.security.mobile.ui.sdpInit

import androidx.lifecycle.viewModelScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActiveType
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.GsonUtil
import com.cydevio.security.mobile.network.SdpErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cytavio.sdk.CydevioSDPManager
import com.cytavio.sdk.data.SDPResponseData
import com.cytavio.sdk.net.SDPCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class SdpInitViewModel : BaseViewModel<SdpInitStates, SdpInitIntent>() {

    /**
     * An empty address stops here with a toast, before the SDK endpoint is changed or any request
     * is made.
     */
    private fun sdpGetActiveType() {
        val ip = uiState.value.ip
        if (ip.isEmpty()) {
            showToast(getString(R.string.setting_sdp_address))
            return
        }
        CydevioSDPManager.INSTANCE.setEndpoint(ip)
        viewModelScope.launch {
            flow {
                // suspendCoroutine turns the callback into a suspending call. The flow waits until
                // the SDK calls result, which resumes it exactly once.
                val response = suspendCoroutine { continuation ->
                    CydevioSDPManager.INSTANCE.getActiveType(object : SDPCallback {
                        override fun result(response: SDPResponseData) {
                            continuation.resume(response)
                        }
                    })
                }
                // 1000 is the SDK's success code
                if (SdpErrorCode.SUCCESS == response.code) {
                    // On success the token field holds JSON for SdpActiveType. If parsing throws,
                    // sdpResponse stays null and becomes a JSON_PARSE_ERROR result instead of
                    // crashing the flow.
                    val sdpActiveType = response.token
                    var sdpResponse: SdpActiveType? = null
                    try {
                        sdpResponse = GsonUtil.gson.fromJson(sdpActiveType, SdpActiveType::class.java)
                    } catch (e: Exception) {

                    }
                    AppLog.e("sdpResponse is success $sdpResponse")
                    emit(
                        if (sdpResponse != null) {
                            ApiResult.Success(sdpResponse)
                        } else {
                            ApiResult.Error(SdpErrorCode.JSON_PARSE_ERROR, getString(R.string.data_parse_error))
                        }
                    )
                } else {
                    AppLog.e("sdpResponse is error ${response.code}===${response.msg}")
                    emit(
                        ApiResult.Error(response.code, response.msg)
                    )
                }
            }.onStart {
                changeLoadingDialogStates(true, getString(R.string.loading))
            }.catch { e ->
                // 处理异常
                e.printStackTrace()
                // Any exception thrown upstream becomes an SDP_SDK_ERROR result, so the collector
                // shows a toast. A missing message yields an empty toast.
                emit(ApiResult.Error(SdpErrorCode.SDP_SDK_ERROR, e.message ?: ""))
            }.onCompletion {
                // This runs after success, error and caught exceptions alike, so the loading
                // dialog is always dismissed.
                changeLoadingDialogStates(false)
            }.collect { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // The address is saved only after the server has returned a parseable
                        // active type.
                        dataStoreUtil.saveEndPoint(ip)
                        sendEvent(SdpInitEvents.ToSdpBindAct(result.data.authtype))
                    }

                    is ApiResult.Error -> {
                        showToast(result.msg)
                    }
                }
            }
        }
    }

    private fun setEndPoint() {
        val endPoint = dataStoreUtil.getEndPoint()
        // An empty stored value leaves the current ip in the state unchanged.
        if (endPoint.isEmpty()){
            return
        }
        sendUiState{
            copy(ip = endPoint)
        }
    }

    private fun updateIp(ip: String) {
        sendUiState{
            copy(ip = ip)
        }
    }

    override fun handlerUserIntent(intent: SdpInitIntent) {
        when (intent) {
            is SdpInitIntent.SdpGetActiveType -> {
                sdpGetActiveType()
            }
            is SdpInitIntent.UpdateIp -> {
                updateIp(intent.ip)
            }
            is SdpInitIntent.SetEndPoint -> {
                setEndPoint()
            }
        }
    }

    override fun initUiState(): SdpInitStates {
        return SdpInitStates(
        )
    }
}
