/*
 * Runs one activation attempt as a cold flow. The request step emits results into it. Loading is
 * shown before the request starts and hidden when the flow ends, and exceptions become error
 * results before they reach the collector.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActive
import com.cydevio.security.mobile.bean.SdpActiveModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * activeSdpUser网络请求流程
 */
internal class ActiveSdpUserFlow(
    private val viewModel: SdpBindUserViewModel,
    private val isShowLoading: Boolean,
    private val loadingText: Int,
    private val userNo: String,
    private val password: String,
    private val authCode: String,
    private val activeType: SdpActiveModel
) {
    suspend fun execute() {
        // 创建各个步骤的处理器
        val request = ActiveSdpUserRequest(viewModel, userNo, password, authCode, activeType)
        val showLoading = ShowLoadingAction(viewModel, isShowLoading, loadingText)
        val errorHandler = ActiveSdpUserErrorHandler()
        val hideLoading = HideLoadingAction(viewModel)

        // catch only sees upstream exceptions, so failures in the request or onStart become an
        // emitted error. onCompletion runs on normal and exceptional completion, so the dialog is
        // hidden either way.
        flow<ApiResult<SdpActive>> {
            // 调用API方法
            request.invoke(this)
        }.onStart {
            showLoading.invoke()
        }.catch { e ->
            errorHandler.handle(this, e)
        }.onCompletion {
            hideLoading.invoke()
        }.collect(ActiveSdpUserCollector(viewModel))
    }
}
