/*
 * Queries the SDP server address for a user through the SDK and emits the parsed address into the
 * enclosing flow. The SDK callback is bridged with suspendCoroutine, so fetch suspends until the
 * SDK answers. Only a success code with parsable JSON reaches the collector, and every other
 * outcome ends with a toast and no emission.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpQueryAddress
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.GsonUtil
import com.cydevio.security.mobile.network.SdpErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cytavio.sdk.CydevioSDPManager
import com.cytavio.sdk.data.SDPResponseData
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.suspendCoroutine

class QueryAddressFetcher(
    private val model: BaseViewModel<*, *>,
    private val viewModel: SdpBindUserViewModel,
    private val userNo: String,
) {
    suspend fun FlowCollector<ApiResult<SdpQueryAddress>>.fetch() {
        // Stays suspended until QueryAddressCallback resumes it, and a null serial number is sent
        // as an empty string.
        val data = suspendCoroutine<SDPResponseData> { continuation ->
            CydevioSDPManager.INSTANCE.queryAddress(
                userNo, viewModel.iamSerialNumber ?: "",
                QueryAddressCallback(continuation)
            )
        }
        if (SdpErrorCode.SUCCESS == data.code) {
            val sdpQueryResponse = data.token
            var response: SdpQueryAddress? = null
            // A malformed token leaves response null instead of throwing, so it goes to the
            // parse-error branch below.
            try {
                response = GsonUtil.gson.fromJson(sdpQueryResponse, SdpQueryAddress::class.java)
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
            // The SDK's failure code and message are logged and then shown as a toast unchanged.
            AppLog.e("sdpResponse is error ${data.code}===${data.msg}")
            ApiResult.Error(data.code, data.msg).also { viewModel.showToast(it.msg) }
        }
    }
}
