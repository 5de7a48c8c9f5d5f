/*
 * Takes the activation flow's result. An error is shown as a toast. On success, the returned IAM
 * active ticket is stored on the view model and the address query starts.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActive
import kotlinx.coroutines.flow.FlowCollector

/**
 * ActiveSdpUser流程 - 收集结果
 */
internal class ActiveSdpUserCollector(
    private val viewModel: SdpBindUserViewModel
) : FlowCollector<ApiResult<SdpActive>> {
    override suspend fun emit(value: ApiResult<SdpActive>) {
        when (value) {
            is ApiResult.Error -> {
                viewModel.showToast(value.msg)
            }
            is ApiResult.Success -> {
                viewModel.iamActiveTicket = value.data.iamActiveTicket
                viewModel.queryAddress()
            }
        }
    }
}
