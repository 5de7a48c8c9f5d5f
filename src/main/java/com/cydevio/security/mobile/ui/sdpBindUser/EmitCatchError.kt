package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpCodeToken
import com.cydevio.security.mobile.network.SdpErrorCode
import kotlinx.coroutines.flow.FlowCollector

// Any failure in the request flow is reported downstream as an error result with code 1200.
internal suspend fun emitCatchError(
    collector: FlowCollector<ApiResult<out SdpCodeToken>>,
    e: Throwable
) {
    e.printStackTrace()
    collector.emit(ApiResult.Error(status = SdpErrorCode.SDP_SDK_ERROR, msg = e.message.orEmpty()))
}
