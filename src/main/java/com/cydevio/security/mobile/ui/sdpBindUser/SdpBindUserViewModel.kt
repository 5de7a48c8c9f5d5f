/*
 * Drives the screen that binds a user to SDP, either by user number with a password, an SMS code
 * or both, or through an IAM ticket. The UI sends intents to handlerUserIntent; the field intents
 * rewrite the immutable state through sendUiState, while the other three start network work
 * through getSdpData or getData. The SDP path needs a fixed order: sendVerifyCode stores
 * codeToken, activeSdpUser sends it, and on success queryAddress hands the returned address to
 * startSdp. The IAM path reads the iam fields, which must be set before ActiveIAMUser arrives.
 */
package com.cydevio.security.mobile.ui.sdpBindUser

import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewModelScope
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResponse
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.SdpActiveModel
import com.cydevio.security.mobile.bean.SdpActiveModel.TYPE_EMPLOYEE
import com.cydevio.security.mobile.bean.SdpActiveModel.TYPE_EMPLOYEE_PHONE
import com.cydevio.security.mobile.bean.SdpActiveModel.TYPE_PHONE
import com.cydevio.security.mobile.bean.SdpQueryAddress
import com.cydevio.security.mobile.ext.countDownCoroutines
import com.cydevio.security.mobile.ext.getPushId
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.network.ResultErrorException
import com.cydevio.security.mobile.network.RetrofitClient
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.SendMTDEvent
import com.cytavio.sdk.CydevioSDPManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SdpBindUserViewModel : BaseViewModel<SdpBindUserStates, SdpBindUserIntent>() {

    //IAM激活使用的ticket
    internal var iamActiveTicket: String? = null
    //iam激活的服务器地址
    internal var iamServerUrl: String? = null
    //iam激活的设备序列号
    internal var iamSerialNumber: String? = null

    /**
     * Set only after a verify-code request succeeds; activeSdpUser refuses the non-employee modes
     * while it is null or empty.
     */
    internal var codeToken: String? = null
    /**
     * Given to countDownCoroutines for the resend timer and cancelled in onCleared; if it is still
     * null there, the cancel is skipped.
     */
    internal var countDownScope: CoroutineScope? = null
    /**
     * RandomPassword runs once, on first read, so sendVerifyCode in phone mode and activeSdpUser
     * in employee mode reuse the same value for the life of this view model.
     */
    internal val randomPwd: String by lazy(RandomPassword)

    override fun initUiState(): SdpBindUserStates = SdpBindUserStates()

    /**
     * Each intent maps to one handler; only the last three start requests, and the rest just
     * replace one state field.
     */
    override fun handlerUserIntent(intent: SdpBindUserIntent) {
        when (intent) {
            is SdpBindUserIntent.UpdateUserNo -> updateUserNo(intent.userNo)
            is SdpBindUserIntent.UpdatePassword -> updatePassword(intent.password)
            is SdpBindUserIntent.UpdatePhoneVerifyCode -> updatePhoneVerifyCode(intent.phoneVerifyCode)
            is SdpBindUserIntent.ChangePasswordVisible -> changePasswordVisible(intent.passwordVisible)
            is SdpBindUserIntent.UpdateActiveType -> updateActiveType(intent.activeType)
            is SdpBindUserIntent.SendVerifyCode -> sendVerifyCode()
            is SdpBindUserIntent.ActiveSdpUser -> activeSdpUser()
            is SdpBindUserIntent.ActiveIAMUser -> activeIAMUser()
        }
    }

    /**
     * The mode is stored first, and the branch below then copies that state, so any field a branch
     * does not name, such as passwordInputType in the employee branches, keeps what
     * activeTypeState left.
     */
    private fun updateActiveType(activeType: Int) {
        val activeMode = SdpActiveModel.getActiveMode(activeType)
        sendUiState {
            activeTypeState(activeMode)
        }
        //修改提示信息
        if (TYPE_EMPLOYEE == activeMode) {
            sendUiState {
                copy(
                    userNoHint = getString(R.string.enter_userNo),
                    passwordHint = getString(R.string.enter_pwd)
                )
            }
        }
        // In phone mode the password field takes the SMS code, so it gets a numeric keyboard, the
        // code icon and an enabled get-code button.
        if (TYPE_PHONE == activeMode) {
            sendUiState {
                copy(
                    userNoHint = getString(R.string.enter_userNo),
                    passwordHint = String.format(
                        getString(R.string.enter_verifyCode),
                        getString(R.string.message)
                    ),
                    passwordInputType = KeyboardType.Number,
                    passwordDrawable = R.drawable.ic_verifycode,
                    verifyCodeTvText = getString(R.string.getVerifyCode),
                    verifyCodeTvEnabled = true
                )
            }
        }
        // Employee-phone mode keeps a real password with a visibility toggle; its SMS code goes
        // into the separate phoneVerifyCode field.
        if (TYPE_EMPLOYEE_PHONE == activeMode) {
            sendUiState {
                copy(
                    userNoHint = getString(R.string.enter_userNo),
                    passwordHint = getString(R.string.enter_pwd),
                    isPasswordVisibleIconShow = true,
                    verifyCodeTvText = getString(R.string.getVerifyCode)
                )
            }
        }
    }

    private fun updateUserNo(userNo: String) {
        sendUiState { userNoState(userNo) }
    }

    private fun updatePassword(password: String) {
        sendUiState { passwordState(password) }
    }

    private fun updatePhoneVerifyCode(phoneVerifyCode: String) {
        sendUiState { phoneVerifyCodeState(phoneVerifyCode) }
    }

    private fun changePasswordVisible(passwordVisible: Boolean) {
        sendUiState { passwordVisibleState(passwordVisible) }
    }

    private fun sendVerifyCode() {
        val state = uiState.value
        val userNo = state.userNo
        val userNoHint = state.userNoHint
        // This is a var because phone mode swaps the typed value for randomPwd before the request.
        var password = state.password
        val passwordHint = state.passwordHint
        val activeMode = state.activeMode

        if (userNo.isEmpty()) {
            showToast(userNoHint)
            return
        }

        // Only employee-phone mode needs a password before a code can be requested, since phone
        // mode sends randomPwd instead.
        if (TYPE_EMPLOYEE_PHONE == activeMode && password.isEmpty()) {
            showToast(passwordHint)
            return
        }

        if (TYPE_PHONE == activeMode) {
            //短信激活使用随机密码
            password = randomPwd
        }
        getSdpData(
            isShowDialog = true,
            loadingMessage = R.string.loading,
            block = {
                //发送验证码
                when (activeMode) {
                    // Employee mode has no SMS step: the block only shows a prompt and returns
                    // null without calling sdpSendVerifyCode.
                    TYPE_EMPLOYEE -> {
                        //员工账号不发送短信
                        showToast(R.string.activateByEmployeePrompt)
                        null
                    }
                    TYPE_PHONE -> {
                        sdpSendVerifyCode(userNo, password)
                    }
                    TYPE_EMPLOYEE_PHONE -> {
                        sdpSendVerifyCode(userNo, password)
                    }
                    else -> null
                }
            },
            onResult = {
                if (it is ApiResult.Error) {
                    showToast("${it.msg}")
                } else if (it is ApiResult.Success) {
                    sendEvent(SdpBindUserEvents.ShowToastEvent(getString(R.string.verifyCodeSended)))
                    // A 60-second lock: the event disables the button at once, then each tick
                    // rewrites the button text with the seconds left, and onFinish restores the
                    // get-code text and enables it again.
                    sendEvent(SdpBindUserEvents.SetCodeUnableEvent(60L))
                    countDownCoroutines(60L, countDownScope,
                        onTick = { time ->
                            sendUiState {
                                getVerifyCodeState().getVerifyCodeTextState(String.format(getString(R.string.resendVerifyCode), time)).getVerifyCodeEnableState(false)
                            }
                        },
                        onFinish = {
                            sendEvent(SdpBindUserEvents.SetCodeEnableEvent)
                            sendUiState {
                                getVerifyCodeState().getVerifyCodeTextState(getString(R.string.getVerifyCode)).getVerifyCodeEnableState(true)
                            }
                        }
                    )
                    // codeToken is saved after the timer starts, and activeSdpUser reads it later.
                    codeToken = it.data.codetoken
                }
            }
        )
    }

    private fun activeSdpUser() {
        val state = uiState.value
        val userNo = state.userNo
        val userNoHint = state.userNoHint
        val password = state.password
        val passwordHint = state.passwordHint
        var phoneVerifyCode = state.phoneVerifyCode
        val activeMode = state.activeMode

        if (userNo.isEmpty()) {
            showToast(userNoHint)
            return
        }

        if (password.isEmpty()) {
            showToast(passwordHint)
            return
        }

        // Phone and employee-phone activation need the token from an earlier successful
        // sendVerifyCode.
        if (TYPE_EMPLOYEE != activeMode && codeToken.isNullOrEmpty()) {
            showToast(getString(R.string.need_get_verify_code))
            return
        }

        if (TYPE_EMPLOYEE_PHONE == activeMode && phoneVerifyCode.isEmpty()) {
            showToast(getString(R.string.enter_verifyCode))
            return
        }

        // This picks the code argument for sdpActive. With password field "123456", phone mode
        // sends "123456" as both password and code, employee mode sends randomPwd as the code, and
        // employee-phone mode sends the typed phoneVerifyCode.
        when(activeMode) {
            TYPE_EMPLOYEE -> phoneVerifyCode = randomPwd
            TYPE_PHONE -> phoneVerifyCode = password
            else -> {}
        }

        getSdpData(
            isShowDialog = true,
            loadingMessage = R.string.loading,
            block = {
                sdpActive(userNo, getPushId(), password, codeToken ?: "", phoneVerifyCode)
            },
            onResult = {
                if (it is ApiResult.Error) {
                    showToast("${it.msg}")
                } else if (it is ApiResult.Success) {
                    // A successful activation goes straight on to the address lookup and, through
                    // it, to startSdp.
                    queryAddress()
                }
            }
        )
    }

    private fun activeIAMUser() {
        // Each failed precondition stops the tunnel through resetSdp before it shows the message.
        if (iamActiveTicket == null) {
            resetSdp()
            showToast("激活失败")
            return
        }
        if (iamServerUrl.isNullOrEmpty()) {
            resetSdp()
            showToast("服务器地址错误")
            return
        }
        // BASE_URL is global, and it is set before loadHttpService so that the rebuilt httpService
        // and every later request go to the IAM server; the URL is also saved for later use.
        RetrofitClient.BASE_URL = iamServerUrl ?: return
        loadHttpService()
        dataStoreUtil.saveServerUrl(iamServerUrl ?: "")
        val pushId = getPushId()
        // The ticket goes in the code-token position and the other fields are empty. The first two
        // steps persist the user id and user info, and the third wraps getPropertiesInfo in a
        // success response or throws ResultErrorException when it returns null.
        getData(
            async1 = { httpService.sdpActive("", pushId,"", iamActiveTicket ?: "", "") },
            onResult1 = {
                dataStoreUtil.saveUserId(it.userid)
                true
            },
            async2 = { httpService.getUserInfo("", "") },
            onResult2 = {
                dataStoreUtil.saveUser(it)
                true
            },
            async3 = { ApiResponse(NetWorkErrorCode.SUCCESS, "", getPropertiesInfo() ?: throw ResultErrorException(msg = "获取配置失败")) },
            onResult3 = {
                if (it is ApiResult.Error) {
                    showToast(it.msg)
                    resetSdp()
                } else if (it is ApiResult.Success) {
                    // The MTD event is sent before the properties are saved and before the move to
                    // the main screen.
                    if (it.data.needMTDReport()) {
                        sendEvent(SendMTDEvent)
                    }
                    dataStoreUtil.savePropertiesInfo(it.data)
                    sendEvent(SdpBindUserEvents.ToMainActEvent)
                }
            }
        )
    }

    internal fun startSdp(address: SdpQueryAddress) {
        // Runs on the IO dispatcher. Only the part of serverip before the first "#" is used, so
        // "a#b" gives "a" and a value without "#" passes through whole; clientip is passed as
        // gatewayNo.
        viewModelScope.launch(Dispatchers.IO) {
            startSdpBlock(
                sendEvent = { sendEvent(it)},
                sdkServerIp = address.serverip.split("#")[0],
                gatewayNo = address.clientip
            )
        }
    }

    internal fun queryAddress() {
        // userNo is read when the lookup starts, so it is the value that was just activated.
        val userNo = uiState.value.userNo
        getSdpData(
            isShowDialog = true,
            loadingMessage = R.string.loading,
            block = {
                sdpQueryAddressUrl(userNo)
            },
            onResult = {
                if (it is ApiResult.Error) {
                    showToast("${it.msg}")
                } else if (it is ApiResult.Success) {
                    startSdp(it.data)
                }
            }
        )
    }

    /**
     * Takes the tunnel down when the IAM bind cannot go on.
     */
    private fun resetSdp() {
        CydevioSDPManager.INSTANCE.stopSDP()
    }

    override fun onCleared() {
        // The timer scope is cancelled before the base cleanup, so that tick and finish callbacks
        // cannot update state once the view model is cleared.
        countDownScope?.cancel()
        super.onCleared()
    }

}
