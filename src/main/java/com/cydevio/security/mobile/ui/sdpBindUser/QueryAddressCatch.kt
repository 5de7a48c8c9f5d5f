/*
 * Turns any exception from the address query flow into an SDK error result emitted downstream,
 * after printing the stack trace.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpQueryAddress
import com.cydevio.security.mobile.network.SdpErrorCode
import kotlinx.coroutines.flow.FlowCollector

class QueryAddressCatch {
    suspend operator fun FlowCollector<ApiResult<SdpQueryAddress>>.invoke(e: Throwable) {
        e.printStackTrace()
        // A null exception message becomes an empty string.
        emit(ApiResult.Error(SdpErrorCode.SDP_SDK_ERROR, e.message ?: ""))
    }
}
