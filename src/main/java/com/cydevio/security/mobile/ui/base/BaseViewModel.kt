/*
 * Base of the screens' view models in an intent, state and event shape. A screen calls dispatch,
 * the subclass's handlerUserIntent changes state through sendUiState, and one-off events go out
 * through sendEvent. Every getData overload and getSdpData funnels into launchRequest.
 * launchRequest shows and hides the loading dialog and turns exceptions into ApiResult.Error. On
 * status KEY_EXPIRE it also sends the clear-data-and-reactivate event, and then it hands any
 * result to the caller. The HTTP service is cached on first use, so loadHttpService must run after
 * RetrofitClient's service changes.
 */
package com.cydevio.security.mobile.ui.base

import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResponse
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.PropertiesInfo
import com.cydevio.security.mobile.bean.PropertiesUpdateType
import com.cydevio.security.mobile.ext.AppDataStoreUtil
import com.cydevio.security.mobile.ext.AppLog
import com.cydevio.security.mobile.ext.showAppToast
import com.cydevio.security.mobile.network.HttpService
import com.cydevio.security.mobile.network.IClientRequestClientException
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.network.ResultErrorException
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.network.SdpErrorCode
import com.cytavio.sdk.CydevioSDPManager
import com.cydevio.cytavio.sdk.ApiV1
import com.google.gson.JsonParseException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.IOException

/**
 * ViewModel 基类
 * 页面通过 dispatch 发送意图, 通过 uiState 监听状态, 通过 uiEvent 监听一次性事件
 *
 * @param S 页面状态
 * @param I 页面意图
 */
abstract class BaseViewModel<S, I> : ViewModel(), KoinComponent {

    /**
     * Injected by Koin on first access, not when the view model is built.
     */
    val dataStoreUtil: AppDataStoreUtil by inject()

    /**
     * 网络请求接口, 第一次使用时读取 RetrofitClient 当前的服务; BASE_URL 变更后调用 loadHttpService 重新读取
     */
    private var service: HttpService? = null
    /**
     * The first read stores RetrofitClient's current service, and every later read returns that
     * stored instance.
     */
    val httpService: HttpService
        get() = service ?: RetrofitClient.httpService.also { service = it }

    /**
     * Replaces the cached service with RetrofitClient's current one, so later requests use the new
     * base address.
     */
    fun loadHttpService() {
        service = RetrofitClient.httpService
    }

    /**
     * The flow is lazy, so initUiState runs on the first read of uiState rather than in this base
     * constructor, where the subclass's properties are not yet initialized.
     */
    private val _uiState by lazy { MutableStateFlow(initUiState()) }
    val uiState: StateFlow<S> get() = _uiState

    /**
     * 事件流: BaseActivity 与页面的 initEvent 同时收集, 每个收集者都会收到每个事件
     */
    private val _uiEvent = MutableSharedFlow<BaseEvent>(extraBufferCapacity = 16)
    /**
     * There is no replay, so an event sent while no one collects is lost. The extra buffer of 16
     * only keeps emit from suspending behind slow collectors.
     */
    val uiEvent: Flow<BaseEvent> = _uiEvent.asSharedFlow()

    /** 加载弹窗状态, BaseActivity 根据它显示 AppLoadingDialog */
    var loadingDialogShowing by mutableStateOf(false)
        /**
         * Only changeLoadingDialogStates writes these two values, which Compose observes.
         */
        private set
    var loadingDialogText by mutableStateOf("")
        private set

    /** 通知权限弹窗是否正在显示 */
    private var notificationDialogVisible by mutableStateOf(false)

    /**
     * Called once, on the first read of uiState, to give the starting state.
     */
    abstract fun initUiState(): S

    abstract fun handlerUserIntent(intent: I)

    fun dispatch(intent: I) {
        handlerUserIntent(intent)
    }

    /**
     * 更新状态: sendUiState { copy(..) }, 或传入 (S) -> S 对象
     */
    fun sendUiState(reducer: S.() -> S) {
        // update retries the reducer if the state changed in between, so the reducer must compute
        // only from its receiver.
        _uiState.update { it.reducer() }
    }

    /** 事件在发送它的一步做完之后到达页面 (主线程的下一轮) */
    fun sendEvent(event: BaseEvent) {
        // The event is emitted from a new coroutine, so it reaches collectors after the current
        // step finishes, not during it.
        viewModelScope.launch(Dispatchers.Main) { _uiEvent.emit(event) }
    }

    fun showToast(msg: String?) {
        // Null or empty messages are ignored, so no empty toast appears.
        if (!msg.isNullOrEmpty()) showAppToast(msg)
    }

    fun showToast(@StringRes resId: Int) {
        showToast(getString(resId))
    }

    /**
     * Resolved through the application instance, so no Activity context is needed.
     */
    fun getString(@StringRes resId: Int): String = App.instance().getString(resId)

    fun changeLoadingDialogStates(isShow: Boolean, message: String = "") {
        loadingDialogShowing = isShow
        // An empty message falls back to R.string.loading, even when hiding, so the text is never
        // blank.
        loadingDialogText = message.ifEmpty { getString(R.string.loading) }
    }

    fun setNotificationDialogShowing(isShowing: Boolean) {
        notificationDialogVisible = isShowing
    }

    /**
     * 获取配置信息
     * @param showLoading 是否显示加载弹窗
     * @return 失败时返回 null
     */
    suspend fun getPropertiesInfo(showLoading: Boolean = false): PropertiesInfo? {
        if (showLoading) changeLoadingDialogStates(true)
        return try {
            // When no spcode is stored, an empty string is sent.
            val spcode = dataStoreUtil.getPropertiesInfo().spcode ?: ""
            withContext(Dispatchers.IO) { httpService.getPropertiesInfo(spcode) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled scope stops instead of being reported
            // as a null result.
            throw e
        } catch (e: Exception) {
            AppLog.e("getPropertiesInfo failed: $e")
            null
        } finally {
            // The dialog closes on success, on failure and on cancellation alike.
            if (showLoading) changeLoadingDialogStates(false)
        }
    }

    /**
     * 与本地配置比较: 界面相关配置变化时返回 PROPERTIES_UPDATE, 否则检查版本; 新配置会被保存
     */
    fun checkPropertiesOrAppUpdate(info: PropertiesInfo, onResult: (PropertiesUpdateType) -> Unit) {
        // The stored info is read before the save on the next line; comparing after saving would
        // compare the new info with itself and never report a change.
        val isPropertiesUpdate = dataStoreUtil.getPropertiesInfo().isPropertiesUpdate(info)
        dataStoreUtil.savePropertiesInfo(info)
        onResult(
            when {
                isPropertiesUpdate -> PropertiesUpdateType.PROPERTIES_UPDATE
                // This case is reached only when the interface-related properties are unchanged.
                info.needUpdate() -> PropertiesUpdateType.APP_UPDATE_SUCCESS
                else -> PropertiesUpdateType.APP_CURRENT_LAST_VERSION
            }
        )
    }

    /**
     * 使用保存的 SDP 地址连接 SDP
     */
    fun connectSdp() {
        // The first three components of the stored SDP address are destructured in order: server,
        // client IPv4, client IPv6.
        val (serverIp, clientIp, clientIpV6) = dataStoreUtil.getSdpAddress()
        changeLoadingDialogStates(true, "Sdp连接中...")
        viewModelScope.launch(Dispatchers.IO) {
            // The SDK start runs on the IO dispatcher, off the main thread.
            CydevioSDPManager.INSTANCE.startSDP(serverIp, clientIp, clientIpV6)
        }
    }

    /**
     * 解除绑定并重新激活: 服务端删除本设备 (device/delete), 无论结果如何由页面清除本地数据
     * (9008 时 launchRequest 已发出事件)
     */
    fun deleteBindAndToUnActive() {
        // The device id comes from ApiV1 for the application context; the other two arguments are
        // sent empty.
        getData(request = { httpService.devicesDelete("", ApiV1.getDeviceId(App.instance()), "") }) {
            // The event is sent on Success and on every Error except KEY_EXPIRE. For KEY_EXPIRE,
            // launchRequest has already sent it, so sending here would deliver it twice.
            if ((it as? ApiResult.Error)?.status != NetWorkErrorCode.KEY_EXPIRE) sendClearDataAndReActiveEvent()
        }
    }

    fun sendClearDataAndReActiveEvent() {
        // The stored user id goes with the event so the receiver knows which user to log out.
        sendEvent(ClearDataAndReActiveEvent(dataStoreUtil.getUserId()))
    }

    // ---------------------------------------------------------------------------------------
    // 网络请求: 响应 status 为 1000 时为 ApiResult.Success, 否则为 ApiResult.Error; 默认显示加载弹窗.
    // Key 过期 (9008) 时清空数据并重新激活.
    // ---------------------------------------------------------------------------------------

    /** 一次请求: getData(request = { 请求 }) { 结果 } */
    fun <T> getData(
        showLoading: Boolean = true,
        request: suspend () -> ApiResponse<T>,
        @StringRes loadingMsg: Int = R.string.loading,
        result: (ApiResult<T>) -> Unit
    ) = launchRequest(showLoading, loadingMsg, { call(request) }, result)

    /** 两次请求: 第一次成功且 checkResult 返回 true 时请求 nextMethod */
    fun <T, R> getData(
        showLoading: Boolean = true,
        request: suspend () -> ApiResponse<T>,
        checkResult: (T) -> Boolean = { true },
        nextMethod: suspend (T) -> ApiResponse<R>,
        result: (ApiResult<R>) -> Unit
    ) = launchRequest(showLoading, R.string.loading, { twice(request, checkResult, nextMethod) }, result)

    /** 三次请求, onResult1/onResult2 返回 true 时继续 */
    fun <A, B, C> getData(
        showLoading: Boolean = true,
        async1: suspend () -> ApiResponse<A>,
        onResult1: (A) -> Boolean = { true },
        async2: suspend (A) -> ApiResponse<B>,
        onResult2: (B) -> Boolean,
        async3: suspend (B) -> ApiResponse<C>,
        onResult3: (ApiResult<C>) -> Unit
    ) = launchRequest(showLoading, R.string.loading, {
        // An Error from the first call is returned as it is. When onResult1 says false, the result
        // is null and onResult3 is never called. Otherwise the remaining two steps run through
        // twice, with the same rules.
        when (val first = call(async1)) {
            is ApiResult.Success -> if (onResult1(first.data)) twice({ async2(first.data) }, onResult2, async3) else null
            is ApiResult.Error -> first
        }
    }, onResult3)

    /**
     * SDP 请求, block 返回 null 时不发出请求; block 在主线程运行 (SDK 以回调应答, block 可弹出提示)
     */
    fun <T> getSdpData(
        isShowDialog: Boolean = true,
        @StringRes loadingMessage: Int = R.string.loading,
        block: suspend () -> ApiResponse<T>?,
        onResult: (ApiResult<T>) -> Unit
    ) = launchRequest(isShowDialog, loadingMessage, { block()?.let { toResult(it) } }, onResult)

    /**
     * Only the request itself runs on IO; the mapping and everything after it continue on the
     * caller's dispatcher.
     */
    private suspend fun <T> call(request: suspend () -> ApiResponse<T>): ApiResult<T> =
        toResult(withContext(Dispatchers.IO) { request() })

    /**
     * Only status SUCCESS gives Success, with responseBody cast to T without a check. Any other
     * status becomes Error with the response's status and msg.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> toResult(response: ApiResponse<T>): ApiResult<T> =
        if (response.status == NetWorkErrorCode.SUCCESS) ApiResult.Success(response.responseBody as T)
        else ApiResult.Error(response.status, response.msg)

    /** 第一次成功且 next 返回 true 时发出第二次请求; next 返回 false 时没有结果 */
    private suspend fun <T, R> twice(
        first: suspend () -> ApiResponse<T>,
        next: (T) -> Boolean,
        second: suspend (T) -> ApiResponse<R>
    ): ApiResult<R>? = when (val result = call(first)) {
        is ApiResult.Success -> if (next(result.data)) call { second(result.data) } else null
        is ApiResult.Error -> result
    }

    /**
     * Runs steps in viewModelScope and maps any failure to an Error. A null from steps means a
     * step chose to stop: the dialog still closes, but onResult is not called.
     */
    private fun <T> launchRequest(
        showLoading: Boolean,
        @StringRes loadingText: Int,
        steps: suspend () -> ApiResult<T>?,
        onResult: (ApiResult<T>) -> Unit
    ) {
        viewModelScope.launch {
            // The text is resolved here, which also replaces an empty text with the loading
            // string.
            if (showLoading) changeLoadingDialogStates(true, getString(loadingText))
            val result = try {
                steps()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing the view model is never reported as a
                // request error.
                throw e
            } catch (e: Exception) {
                AppLog.e("request failed: $e")
                // The first matching branch wins. Only ResultErrorException keeps the server's
                // status; JSON errors get SdpErrorCode.JSON_PARSE_ERROR, and the other branches
                // leave the status at ApiResult.Error's default.
                when (e) {
                    is ResultErrorException -> ApiResult.Error(e.status, e.responseMsg)
                    is IClientRequestClientException -> ApiResult.Error(msg = getString(R.string.client_request_failed))
                    is IOException -> ApiResult.Error(msg = getString(R.string.network_error))
                    is JsonParseException -> ApiResult.Error(SdpErrorCode.JSON_PARSE_ERROR, getString(R.string.data_parse_error))
                    else -> ApiResult.Error(msg = e.message ?: getString(R.string.client_request_failed))
                }
            }
            // The dialog closes before the KEY_EXPIRE check and before onResult, so both see it
            // closed.
            if (showLoading) changeLoadingDialogStates(false)
            if (result is ApiResult.Error && result.status == NetWorkErrorCode.KEY_EXPIRE) {
                // Key 过期: 清空本地数据并重新激活
                sendClearDataAndReActiveEvent()
            }
            // Runs on viewModelScope's main dispatcher, so onResult may touch UI state directly.
            result?.let(onResult)
        }
    }
}
