/*
 * Consumes address query results: an error shows its message as a toast, and a success starts SDP
 * with the data.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpQueryAddress
import kotlinx.coroutines.flow.FlowCollector

class QueryAddressCollector(
    private val viewModel: SdpBindUserViewModel
) : FlowCollector<ApiResult<SdpQueryAddress>> {

    override suspend fun emit(value: ApiResult<SdpQueryAddress>) {
        if (value is ApiResult.Error) {
            viewModel.showToast(value.msg)
        } else if (value is ApiResult.Success) {
            // Set first so the URL is already in place when startSdp runs.
            viewModel.iamServerUrl = value.data.xd_iam_server
            viewModel.startSdp(value.data)
        }
    }
}
