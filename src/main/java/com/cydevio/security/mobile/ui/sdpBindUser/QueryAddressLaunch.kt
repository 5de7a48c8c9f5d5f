/*
 * Runs one address query as a flow and sends its results to QueryAddressCollector. The loading
 * dialog opens before the SDK call, exceptions turn into error results, and the dialog closes on
 * completion. start suspends until the flow finishes.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpQueryAddress
import com.cydevio.security.mobile.ui.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class QueryAddressLaunch(
    private val model: BaseViewModel<*, *>,
    private val isShowLoading: Boolean,
    private val loadingText: Int,
    private val viewModel: SdpBindUserViewModel,
    private val userNo: String
) {
    suspend fun CoroutineScope.start() {
        val fetcher = QueryAddressFetcher(
            model,
            viewModel,
            userNo
        )
        val loadingStart = LoadingStart(
            model,
            isShowLoading,
            loadingText
        )
        val catch = QueryAddressCatch()
        val loadingStop = LoadingStop(model)
        // catch only sees upstream exceptions, from onStart and fetch. onCompletion sits after it,
        // so the dialog closes on success, on a caught failure, or on a collector exception.
        flow<ApiResult<SdpQueryAddress>> {
            fetcher.apply { fetch() }
        }.onStart {
            loadingStart.invoke()
        }.catch {
            catch.apply { invoke(it) }
        }.onCompletion {
            loadingStop.invoke(it)
        }.collect(QueryAddressCollector(viewModel))
    }
}
