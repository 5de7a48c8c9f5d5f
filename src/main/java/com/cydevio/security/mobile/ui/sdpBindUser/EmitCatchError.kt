package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpCodeToken
import kotlinx.coroutines.flow.FlowCollector

// Any failure in the request flow is reported downstream as an error result with code 1200.
internal suspend fun emitCatchError(
    collector: FlowCollector<ApiResult<out SdpCodeToken>>,
    e: Throwable
) {
    e.printStackTrace()
    collector.emit(ApiResult.Error(status = 1200, msg = e.message.orEmpty()))
}
