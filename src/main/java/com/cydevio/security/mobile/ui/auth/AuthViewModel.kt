/*
 * Runs an authorization confirmation screen. GetAuthData fetches the request for a token; only a
 * successful fetch stores the token, fills the title, auth type and display rows, and starts a
 * ttl-based timeout dialog. CheckToken then sends confirm or cancel to the server, or, for a
 * confirm with a face auth type, starts face verification instead. FaceAuthSuccess closes the
 * screen. The stored token and the auth type in uiState are shared between these steps, so
 * CheckToken relies on an earlier successful fetch: with an empty auth type, a confirm just pops
 * back.
 */
package com.cydevio.security.mobile.ui.auth

import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.AuthInfo
import com.cydevio.security.mobile.bean.AuthType
import com.cydevio.security.mobile.bean.CheckTokenType
import com.cydevio.security.mobile.bean.PushFetchDisplayField
import com.cydevio.security.mobile.ext.delayDown
import com.cydevio.security.mobile.ext.initializeBaiduFace
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.SendMTDEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class AuthViewModel : BaseViewModel<AuthStates, AuthIntent>() {

    /**
     * Read from dataStoreUtil once, on first use, and reused by both success paths for the MTD
     * check.
     */
    private val properties by lazy {
        dataStoreUtil.getPropertiesInfo()
    }

    /**
     * Empty until pushFetch succeeds. It is sent with every later checkToken call and with the
     * face verification event.
     */
    private var localAuthToken = ""

    /**
     * Kept only so onCleared can cancel the pending timeout.
     */
    private var delayDownScope: CoroutineScope? = null

    private fun checkToken(type: CheckTokenType) {
        // Only a confirm can be diverted. A cancel always goes to the server.
        if (type == CheckTokenType.CONFIRM) {
            // True means isFaceOrVoiceVerifyType has already popped back or started face
            // initialization, so no network confirm is sent.
            if (isFaceOrVoiceVerifyType()) return
        }
        checkTokenByNetWork(type)
    }

    private fun checkTokenByNetWork(type: CheckTokenType) {
        getData(request = {
            httpService.checkToken(
                authToken = localAuthToken,
                verify = type.type,
                userId = dataStoreUtil.getUserId()
            )
        }) {
            when (it) {
                is ApiResult.Success -> {
                    // The MTD report is sent before the toast and the pop-back.
                    if (properties.needMTDReport()) {
                        sendEvent(SendMTDEvent)
                    }
                    showToast(
                        getString(
                            if (type == CheckTokenType.CONFIRM)
                                R.string.auth_success else R.string.cancle_auth_success
                        )
                    )
                    sendEvent(PopBackSelfEvent)
                }
                is ApiResult.Error -> {
                    showToast(it.msg)
                    // These statuses close the screen. Any other error only shows its message and
                    // leaves the screen open for another try.
                    when (it.status) {
                        NetWorkErrorCode.SCAN_USER_NOT_SAME,
                        NetWorkErrorCode.SCAN_NOT_AUTH_BY_APP,
                        NetWorkErrorCode.RE_CODE,
                        NetWorkErrorCode.USER_DISABLE
                        -> sendEvent(PopBackSelfEvent)
                        else -> {
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun faceAuthSuccess() {
        if (properties.needMTDReport()) {
            sendEvent(SendMTDEvent)
        }
        sendEvent(PopBackSelfEvent)
    }

    private fun getAuthData(authToken: String) {
        getAuthInfoByToken(authToken)
    }

    private fun getAuthInfoByToken(authToken: String) {

        // An empty token shows the error dialog without any request being made.
        if (authToken.isEmpty()) {
            sendEvent(ShowDialogEvent(getString(R.string.get_authinfo_error)))
            return
        }

        getData(request = {
            httpService.pushFetch(authToken = authToken)
        }) {
            when (it) {
                is ApiResult.Success -> {
                    // The token is stored only here, so a later check uses the token whose data is
                    // on screen.
                    localAuthToken = authToken
                    handlerAuthInfo(it.data)
                }

                is ApiResult.Error -> {
                    sendEvent(
                        ShowDialogEvent(
                            when (it.status) {
                                // For an unactivated device the server's own message is shown.
                                // Every other status maps to a local string.
                                NetWorkErrorCode.UN_ACTIVATE_DEVICE -> it.msg
                                NetWorkErrorCode.RE_CODE -> getString(R.string.qrcode_used)
                                NetWorkErrorCode.USER_DISABLE -> getString(R.string.err_account_locked)
                                else -> getString(R.string.get_authinfo_error)
                            }
                        )
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * The first non-empty value wins, in this order: name, email, phone, employeenum. For example,
     * name null, email "" and phone set gives the phone. employeenum is returned even when it is
     * empty or null.
     */
    private fun getUserName(name: String?): String? {
        val user = dataStoreUtil.getUser()
        return when {
            !name.isNullOrEmpty() -> {
                name
            }
            !user.email.isNullOrEmpty() -> {
                user.email
            }
            !user.phone.isNullOrEmpty() -> {
                user.phone
            }
            else -> {
                user.employeenum
            }
        }
    }

    private fun handlerAuthInfo(info: AuthInfo) {
        // Set before anything else, so isFaceOrVoiceVerifyType can read it from uiState.
        sendUiState { copy(authType = info.authtype ?: "") }

        // If the server sends no display fields, four default rows are built. Labels and values
        // are paired by index, so both arrays must keep the same length and order.
        if (info.displayFields.isNullOrEmpty()) {
            val list = mutableListOf<PushFetchDisplayField>()
            val array = arrayOf(
                R.string.account,
                R.string.ip_address,
                R.string.location_str,
                R.string.time
            )
            val infoArray = arrayOf(
                getUserName(info.username),
                info.ip,
                info.location,
                info.dateTime
            )

            for (i in array.indices) {
                // A null value shows as an empty string.
                val content = infoArray[i] ?: ""
                list.add(
                    PushFetchDisplayField(
                        "",
                        getString(array[i]),
                        content
                    )
                )
            }

            // Written back into info, so the state update below uses either list.
            info.displayFields = list
        }

        sendUiState {
            copy(
                authTitle = String.format(getString(R.string.auth_str_format), info.appname),
                authDisplayInfoList = info.displayFields ?: emptyList()
            )
        }
        // The returned scope is stored so that onCleared can cancel the timeout.
        delayDownScope = delayDown(info.ttl) {
            sendEvent(ShowDialogEvent(getString(R.string.auth_timeout)))
        }
    }

    /**
     * @return true，人脸验证类型或认证类型为空，已触发相关操作。 false，其他验证类型
     */
    private fun isFaceOrVoiceVerifyType(): Boolean {
        val authType = uiState.value.authType
        if (authType.isEmpty()) {
            sendEvent(PopBackSelfEvent)
            return true
        }
        if (AuthType.isFaceType(authType)) {
            // The face event is sent only when the initialization callback passes true. Either way
            // the method returns true, so the confirm never reaches the server.
            initializeBaiduFace {
                if (it) sendEvent(AuthEvent.ToFaceVerifyActivityEvent(localAuthToken))
            }
            return true
        }
        return false
    }

    override fun handlerUserIntent(intent: AuthIntent) {
        when (intent) {
            is AuthIntent.GetAuthData -> {
                getAuthData(intent.authToken)
            }
            is AuthIntent.CheckToken -> {
                checkToken(intent.checkType)
            }
            AuthIntent.FaceAuthSuccess -> {
                faceAuthSuccess()
            }
        }
    }

    override fun initUiState() = AuthStates()

    override fun onCleared() {
        super.onCleared()
        // Cancels the pending timeout so its dialog is not sent after the ViewModel is cleared.
        delayDownScope?.cancel()
    }
}
