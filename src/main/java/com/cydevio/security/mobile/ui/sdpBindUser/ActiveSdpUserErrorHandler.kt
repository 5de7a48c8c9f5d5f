/*
 * Turns any exception thrown upstream in the activation flow into an ApiResult.Error with the SDK
 * error code. A null message becomes an empty string, and the collector shows it like other
 * failures.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActive
import com.cydevio.security.mobile.network.SdpErrorCode
import kotlinx.coroutines.flow.FlowCollector

/**
 * ActiveSdpUser流程 - 异常处理
 */
internal class ActiveSdpUserErrorHandler {
    suspend fun handle(collector: FlowCollector<ApiResult<SdpActive>>, e: Throwable) {
        e.printStackTrace()
        collector.emit(
            ApiResult.Error(
                SdpErrorCode.SDP_SDK_ERROR,
                e.message ?: ""
            )
        )
    }
}
