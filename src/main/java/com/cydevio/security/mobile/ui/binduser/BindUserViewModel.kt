/*
 * Runs the account activation (binding) screen, turning user intents into copied UI states and
 * one-off events. The activation mode comes from stored properties and decides everything else:
 * which input hints and checks apply, and which server calls `activeUser` makes. Employee mode and
 * email/phone mode each activate in one pass. Other modes work in two steps. `checkUserInfo` first
 * returns a `dualFactorToken`, which locks the account fields, opens the dual-factor view and
 * sends a code. The code then goes through the email/phone activation path. Failed attempts raise
 * `errorActiveCount`, which can reveal a captcha that later sends must pass.
 */
package com.cydevio.security.mobile.ui.binduser

import android.text.method.HideReturnsTransformationMethod
import androidx.compose.ui.text.input.KeyboardType
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ActiveInfo
import com.cydevio.security.mobile.bean.ActiveMode
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.CheckUserInfo
import com.cydevio.security.mobile.bean.User
import com.cydevio.security.mobile.ext.countDown
import com.cydevio.security.mobile.ext.isMailValid
import com.cydevio.security.mobile.ext.isMobileValid
import com.cydevio.security.mobile.ext.getPushId
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.SendMTDEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import com.cydevio.security.mobile.ui.binduser.BindUserEvent.ShowActiveTypeErrorDialogEvent
import com.cydevio.security.mobile.ui.binduser.BindUserEvent.ShowCheckUserInfoErrorDialogEvent
import com.cydevio.security.mobile.ui.binduser.BindUserEvent.ShowTokenExpiredDialogEvent
import com.cydevio.security.mobile.ui.binduser.BindUserEvent.ToMainFragmentEvent
import com.cydevio.security.mobile.ui.binduser.BindUserEvent.ToMandatoryModifyPwdFrgEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class BindUserViewModel : BaseViewModel<BindUserStates, BindUserIntent>() {

    /**
     * Stays null until `handlerCheckUserInfoSuccess` stores the server token. While it is set,
     * `loginByDualFactor` skips to the verify-code step and `showOrGoneCaptcha` stops refreshing
     * the captcha. It is also sent as the `token` argument of `applyActive` and `active`. Only
     * `hideDualFactorView` sets it back to null.
     */
    private var dualFactorToken: String? = null
    /**
     * Holds the phone or email that `checkUserInfo` returned for the two-step modes. After a code
     * is sent, a valid phone number here is replaced by its masked form, and that masked text is
     * what the dual-factor view shows.
     */
    private var phoneOrEmail: String? = null
    /**
     * Scope returned by the latest `countDown`. It is kept so `hideDualFactorView` and `onCleared`
     * can stop the resend timer.
     */
    private var countDownScope: CoroutineScope? = null
    /**
     * Failed-activation counter that `showOrGoneCaptcha` compares with the configured captcha
     * threshold. It is only ever incremented here; nothing in this class resets it, including
     * `hideDualFactorView`.
     */
    private var errorActiveCount: Int = 0

    /**
     * Loaded from `dataStoreUtil` on first access and reused afterwards. It supplies the
     * activation mode, the captcha threshold and the post-login flags.
     */
    private val properties by lazy {
        dataStoreUtil.getPropertiesInfo()
    }

    override fun initUiState(): BindUserStates {
       return BindUserStates()
    }

    /**
     * Dispatches each intent to one handler. Plain text edits only copy the value into state.
     * `ShowActiveStyle` configures the form, `SendVerifyCode` requests a code, and `ActiveUser`
     * starts validation and activation. Any other intent is ignored.
     */
    override fun handlerUserIntent(intent: BindUserIntent) {
       when (intent) {
            is BindUserIntent.ShowActiveStyle -> {
                checkActiveType()
            }
            is BindUserIntent.UpdateUserNo -> {
                updateUserNo(intent.userNo)
            }
            is BindUserIntent.UpdatePassword -> {
                updatePassword(intent.password)
            }
            is BindUserIntent.ChangePasswordVisible -> {
                sendUiState {
                    copy(isPasswordVisibleIconChecked = intent.checked)
                }
            }
            is BindUserIntent.UpdateCaptcha -> {
                updateCaptcha(intent.captcha)
            }
            is BindUserIntent.UpdateDualFactoryVerifyCode -> {
                updateDualFactoryVerifyCode(intent.code)
            }
            is BindUserIntent.HideDualFactorView -> {
                hideDualFactorView()
            }
            is BindUserIntent.SendVerifyCode -> {
                sendVerifyCode(intent.isDualFactoryVerifyCodeView)
            }
            is BindUserIntent.ActiveUser -> {
                activeUser()
            }
            is BindUserIntent.UpdateCurrentCaptchaCode -> {
                updateCurrentCaptchaCode(intent.code)
            }
           else -> {}
        }
    }

    private fun updateUserNo(userNo: String) {
        sendUiState {
            copy(userNo = userNo)
        }
    }

    private fun updatePassword(password: String) {
        sendUiState {
            copy(password = password)
        }
    }

    private fun updateCaptcha(captcha: String) {
        sendUiState {
            copy(captcha = captcha)
        }
    }

    private fun updateCurrentCaptchaCode(code: String) {
        sendUiState {
            copy(currentCaptchaCode = code)
        }
    }

    private fun updateDualFactoryVerifyCode(code: String) {
        sendUiState {
            copy(dualFactoryVerifyCodeText = code)
        }
    }

    /**
     * Leaves the dual-factor step. It clears the token and contact, re-enables and empties the
     * account, password and captcha fields, restores the get-code button and cancels the
     * countdown. Once the token is null, the next `activeUser` in a two-step mode begins again
     * with `checkUserInfo`. Captcha visibility and the failure count stay as they were.
     */
    private fun hideDualFactorView() {
        dualFactorToken = null
        phoneOrEmail = null
        sendUiState {
            copy(userNo = "",
                userNoEnable = true,
                password = "",
                passwordEnable = true,
                captcha = "",
                captchaEnable = true,
                showDualFactorView = false,
                dualFactorViewPhoneOrEmailText = "",
                dualFactoryVerifyCodeText = "",
                dualFactoryVerifyCodeTvEnabled = true,
                dualFactoryVerifyCodeTvText = getString(R.string.getVerifyCode),
                dualFactorToken = "")
        }
        countDownScope?.cancel()
    }

    /**
     * Reads the current input from state and validates it in order: account, then password, then
     * captcha, stopping at the first failure, which shows a toast. The captcha is checked only
     * when it is both visible and enabled. Valid input is then routed by mode; every mode other
     * than employee, email or phone is treated as two-step.
     */
    private fun activeUser() {
        val userNo = uiState.value.userNo
        val password = uiState.value.password
        val captchaGpVisibility = uiState.value.captchaGpVisibility
        val captchaEnable = uiState.value.captchaEnable
        val showCaptchaView = captchaGpVisibility && captchaEnable
        val captcha = uiState.value.captcha
        val dualFactoryVerifyCode = uiState.value.dualFactoryVerifyCodeText
        if (checkUserNoInput(userNo) && checkUserPasswordInput(password) && checkCaptchaInput(
                showCaptchaView,
                captcha
            )
        ) {
            when (activeMode) {
                ActiveMode.TYPE_EMPLOYEE -> {
                    loginByEmployee(userNo, password)
                }
                ActiveMode.TYPE_EMAIL, ActiveMode.TYPE_PHONE -> {
                    loginByEmailOrPhone(userNo, password)
                }
                else -> {
                    loginByDualFactor(userNo, password, dualFactoryVerifyCode)
                }
            }
        }
    }

    /**
     * Step one (no token yet) checks the account and password with `checkUserInfo`. Step two
     * (token present) requires a non-blank code and then activates through `loginByEmailOrPhone`,
     * with the dual-factor code passed in the password slot.
     */
    private fun loginByDualFactor(userNo: String, password: String, dualFactoryVerifyCode: String) {
        if (dualFactorToken.isNullOrEmpty()) {
            getData(
                request = {
                    httpService.checkUserInfo(
                        userNo = userNo,
                        password = password,
                        type = activeMode.type,
                        tenantId = ""
                    )
                }) {
                // A success opens the dual-factor view and sends the first code. An error goes to
                // the check-specific handler, which counts password failures.
                when (it) {
                    is ApiResult.Success -> {
                        handlerCheckUserInfoSuccess(it.data)
                    }
                    is ApiResult.Error -> {
                        handlerCheckUserInfoError(it.status, it.msg)
                    }
                }
            }
        } else {
            if (checkDuDualFactorViewVerifyCodeInput(dualFactoryVerifyCode)) {
                loginByEmailOrPhone(userNo, dualFactoryVerifyCode)
            }
        }
    }

    /**
     * Hands `getData` three requests: `applyActive` for the username and mode, `active` with the
     * password, and `getUserInfo`. `onResult2` inspects the `ActiveInfo` returned by `active`.
     */
    private fun loginByEmployee(userNo: String, password: String) {
        getData(
            async1 = {
                httpService.applyActive(
                    userId = "",
                    serial = "",
                    username = userNo,
                    type = activeMode.type,
                    token = dualFactorToken
                )
            },
            async2 = {
                httpService.active(
                    at = "",
                    pushid = getPushId(),
                    "",
                    username = userNo,
                    type = activeMode.type,
                    password = password,
                    activeCode = "",
                    token = dualFactorToken
                )
            },
            onResult2 = {
                val token = it.token
                if (!token.isNullOrEmpty()) {
                    // A non-empty token means the server requires a password change. The user is
                    // sent to that screen, and the lambda returns false instead of saving the user
                    // id.
                    handlerModifyPwd(it)
                    false
                } else {
                    dataStoreUtil.saveUserId(it.userid)
                    true
                }
            },
            async3 = {
                httpService.getUserInfo("", "")
            }) {
            // A success stores the user and leaves the screen. An error clears any stored user
            // data, including a user id saved earlier in this chain, and then maps the status to a
            // message.
            when (it) {
                is ApiResult.Success -> {
                    toMainFragment(it.data)
                }
                is ApiResult.Error -> {
                    dataStoreUtil.deleteUser()
                    handlerErrorCode(it.status, it.msg)
                }
            }
        }
    }

    /**
     * Activates in one `active` call. The last positional arguments are the credential, an empty
     * activation code and the current `dualFactorToken`. The credential is the typed code in
     * email/phone mode, or the dual-factor code when called from `loginByDualFactor`.
     * `getUserInfo` is supplied as the follow-up request.
     */
    private fun loginByEmailOrPhone(userNo: String, verifyCodeOrPwd: String) {
        getData(
            request = {
                httpService.active(
                    at = "",
                    pushid = getPushId(),
                    "",
                    username = userNo,
                    activeMode.type,
                    verifyCodeOrPwd,
                    "",
                    dualFactorToken
                )
            },
            checkResult = {
                val token = it.token
                if (!token.isNullOrEmpty()) {
                    // Same password-change branch as in `loginByEmployee`: the token, rule and
                    // rule text go to the mandatory-change screen, and the lambda returns false.
                    handlerModifyPwd(it)
                    false
                } else {
                    dataStoreUtil.saveUserId(it.userid)
                    true
                }
            },
            nextMethod = {
                httpService.getUserInfo("", "")
            }
        )
        {
            when (it) {
                // 成功跳转MainFrg
                is ApiResult.Success -> {
                    toMainFragment(it.data)
                }
                is ApiResult.Error -> {
                    // Deletes the stored user before reporting, so the user id saved in
                    // `checkResult` is not kept after a failure.
                    dataStoreUtil.deleteUser()
                    handlerErrorCode(it.status, it.msg)
                }
            }
        }
    }

    /**
     * Saves the user before emitting navigation. When the properties ask for it, the MTD event is
     * sent first. The portal flag travels with the navigation event.
     */
    private fun toMainFragment(userInfo: User) {
        dataStoreUtil.saveUser(userInfo)
        if (properties.needMTDReport()) sendEvent(SendMTDEvent)
        sendEvent(ToMainFragmentEvent(properties.showPortalView()))
    }

    private fun handlerModifyPwd(activeInfo: ActiveInfo) {
        // Missing values become empty strings, so the event always carries three non-null strings.
        val token = activeInfo.token ?: ""
        val pwdRule = activeInfo.pwdRule ?: ""
        val pwdRuleDesc = activeInfo.pwdRuleDesc ?: ""
        sendEvent(ToMandatoryModifyPwdFrgEvent(token, pwdRule, pwdRuleDesc))
    }

    /**
     * Called after a wrong password, code or account. The raised count may now reach the threshold
     * and reveal the captcha.
     */
    private fun addCaptchaTimesAndReset() {
        errorActiveCount++
        showOrGoneCaptcha()
    }

    /**
     * 根据配置决定是否显示验证码
     */
    private fun showOrGoneCaptcha() {
        // The `captcha` property is parsed as an integer threshold. Anything that isn't a number,
        // or a negative number, hides the captcha.
        val captcha = properties.captcha
        val captchaCount = captcha?.toIntOrNull()
        // 无配置验证码时
        if (captchaCount == null || captchaCount < 0) {
            sendUiState {
                copy(captchaGpVisibility = false)
            }
        } else {
            // captcha == 0, 首次统一进行显示拦截
            // captcha > 0 等于错误错误激活次数
            if (captchaCount == 0 || errorActiveCount >= captchaCount) {
                // The captcha is refreshed only in the first step, while no dual-factor token
                // exists. This branch can only show the captcha. When the threshold is not reached
                // yet, visibility is left unchanged. Example with threshold 3: failures 1 and 2
                // change nothing, and the third sets it visible.
                if (dualFactorToken == null) changeCaptchaCode()
                sendUiState {
                    copy(captchaGpVisibility = true)
                }
            }
        }
    }

    /**
     * Handles errors from `checkUserInfo` alone. Both wrong-credential branches count a failure
     * and show the same password toast. A disabled account or changed activation type opens a
     * dialog. Anything else shows the server message.
     */
    private fun handlerCheckUserInfoError(
        status: Int,
        msg: String?
    ) {
        when (status) {
            9002, NetWorkErrorCode.CHECK_ERROR -> {
                addCaptchaTimesAndReset()
                showToast(getString(R.string.password_error))
            }
            NetWorkErrorCode.ACTIVE_ACCOUNT_ERROR -> {
                addCaptchaTimesAndReset()
                showToast(getString(R.string.password_error))
            }
            NetWorkErrorCode.USER_DISABLE -> {
                sendEvent(ShowDialogEvent(getString(R.string.err_account_locked)))
            }
            NetWorkErrorCode.ACTIVE_TYPE_ERROR -> {
                sendEvent(ShowActiveTypeErrorDialogEvent(getString(R.string.active_type_change)))
            }
            else -> {
                showToast(msg)
            }
        }
    }

    /**
     * The two-step modes need a contact to send the code to. In phone mode a missing phone number,
     * or in email mode a missing email, shows an error dialog. It then returns before any token is
     * stored, so the next attempt runs `checkUserInfo` again.
     */
    private fun handlerCheckUserInfoSuccess(checkUserInfo: CheckUserInfo) {
        // 二次双因子认证，需要验证码输入动态密码情况
        if (activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE) {
            val phone = checkUserInfo.phone
            if (phone.isNullOrEmpty()) {
                sendEvent(ShowCheckUserInfoErrorDialogEvent(getString(R.string.phone_null)))
                return
            } else {
                phoneOrEmail = phone
            }
        }
        if (activeMode == ActiveMode.TYPE_EMPLOYEE_EMAIL) {
            val email = checkUserInfo.email
            if (email.isNullOrEmpty()) {
                sendEvent(ShowCheckUserInfoErrorDialogEvent(getString(R.string.email_null)))
                return
            } else {
                phoneOrEmail = email
            }
        }
        // The token is stored before `sendVerifyCode(true)` below, so that `applyActive` carries
        // it. Account, password and the first-step code button are disabled while the dual-factor
        // view is open.
        dualFactorToken = checkUserInfo.token
        sendUiState {
            copy(
                userNoEnable = false,
                passwordEnable = false,
                verifyCodeTvEnabled = false,
                dualFactorViewVerifyCodeHintText = if (this@BindUserViewModel.activeMode == ActiveMode.TYPE_EMPLOYEE_EMAIL) {
                    String.format(
                        getString(R.string.enter_verifyCode),
                        "邮件"
                    )
                } else {
                    String.format(
                        getString(R.string.enter_verifyCode),
                        "短信"
                    )
                },
                showDualFactorView = true,
                dualFactoryVerifyCodeTvEnabled = true,
                dualFactoryVerifyCodeTvText = getString(R.string.getVerifyCode),
                dualFactorToken = checkUserInfo.token ?: ""
            )
        }
        // Sends the first dual-factor code straight away. It uses the account name still held in
        // state and the dual-factor countdown button.
        sendVerifyCode(true)
    }

    /**
     * In phone and email modes the password field holds a verify code, so blank or whitespace-only
     * input is rejected with a code prompt. Every other mode, two-step modes included, rejects
     * only a truly empty password; a password made only of spaces passes.
     */
    private fun checkUserPasswordInput(password: String): Boolean {
        val tip: String
        return when (activeMode) {
            ActiveMode.TYPE_PHONE -> {
                if (password.trim().isEmpty()) {
                    tip = String.format(
                        getString(R.string.enter_verifyCode),
                        "短信"
                    )
                    showToast(tip)
                    return false
                }
                true
            }
            ActiveMode.TYPE_EMAIL -> {
                if (password.trim().isEmpty()) {
                    tip = String.format(
                        getString(R.string.enter_verifyCode),
                        "邮件"
                    )
                    showToast(tip)
                    return false
                }
                true
            }
            else -> {
                if (password.isEmpty()) {
                    tip = getString(R.string.pwd_null)
                    showToast(tip)
                    return false
                }
                true
            }
        }
    }

    /**
     * Phone mode needs a valid mobile number and email mode a valid address. All other modes need
     * only a non-blank account name.
     */
    private fun checkUserNoInput(userNo: String): Boolean {
        return when (activeMode) {
            ActiveMode.TYPE_PHONE -> {
                if (!userNo.isMobileValid()) {
                    showToast(getString(R.string.enter_right_phone))
                    return false
                }
                true
            }
            ActiveMode.TYPE_EMAIL -> {
                if (!userNo.isMailValid()) {
                    showToast(getString(R.string.enter_right_mail))
                    return false
                }
                true
            }
            else -> {
                if (userNo.trim().isEmpty()) {
                    showToast(getString(R.string.enter_userNo))
                    return false
                }
                true
            }
        }
    }

    /**
     * A blank or whitespace-only code fails with a prompt. The prompt says SMS in employee-phone
     * mode and email otherwise.
     */
    private fun checkDuDualFactorViewVerifyCodeInput(dualFactoryVerifyCode: String): Boolean {
        val tip: String
        return if (dualFactoryVerifyCode.trim().isEmpty()) {
            tip = if (activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE) {
                String.format(getString(R.string.enter_verifyCode), "短信")
            } else {
                String.format(getString(R.string.enter_verifyCode), "邮件")
            }
            showToast(tip)
            false
        } else {
            true
        }
    }

    /**
     * Stores the mode in state, then adapts the form. In email and phone modes the password field
     * turns into a numeric code entry: its text is shown in clear, the visibility toggle is hidden
     * and the get-code button appears. Other modes use a normal password field, with the toggle
     * shown and checked and the code button hidden. The captcha rule runs last, so the captcha can
     * appear as soon as the screen opens when the threshold is 0.
     */
    private fun checkActiveType() {
        sendUiState {
            copy(activeMode = this@BindUserViewModel.activeMode)
        }
        when {
            activeMode == ActiveMode.TYPE_EMAIL -> {
                sendUiState {
                    copy(
                        userNoEditHint = getString(R.string.enter_email),
                        userNoEditInputType = KeyboardType.Text,
                        passwordEditInputType = KeyboardType.Number,
                        passwordEditHint = String.format(
                            getString(R.string.enter_verifyCode),
                            getString(R.string.email)
                        ),
                        passwordTransformationMethod = HideReturnsTransformationMethod.getInstance(),
                        passwordDrawable = R.drawable.ic_verifycode,
                        isPasswordVisibleIconShow = false,
                        verifyCodeTvVisibility = true,
                        verifyCodeTvEnabled = true,
                        verifyCodeTvText = getString(R.string.getVerifyCode)
                    )
                }
            }
            activeMode == ActiveMode.TYPE_PHONE -> {
                sendUiState {
                    copy(
                        userNoEditHint = getString(R.string.enter_phone),
                        userNoEditInputType = KeyboardType.Phone,
                        passwordEditInputType = KeyboardType.Number,
                        passwordEditHint = String.format(
                            getString(R.string.enter_verifyCode),
                            getString(R.string.message)
                        ),
                        passwordTransformationMethod = HideReturnsTransformationMethod.getInstance(),
                        passwordDrawable = R.drawable.ic_verifycode,
                        isPasswordVisibleIconShow = false,
                        verifyCodeTvVisibility = true,
                        verifyCodeTvEnabled = true,
                        verifyCodeTvText = getString(R.string.getVerifyCode)
                    )
                }
            }
            else -> {
                sendUiState {
                    copy(
                        userNoEditHint = getString(R.string.enter_userNo),
                        userNoEditInputType = KeyboardType.Text,
                        passwordEditInputType = KeyboardType.Text,
                        passwordEditHint = getString(R.string.enter_pwd),
                        isPasswordVisibleIconShow = true,
                        isPasswordVisibleIconChecked = true,
                        verifyCodeTvVisibility = false,
                        verifyCodeTvEnabled = false
                    )
                }
            }
        }
        showOrGoneCaptcha()
    }

    /**
     * Checks only the account and the captcha, not the password, and then calls `applyActive` with
     * the current token. `dualFactoryVerifyCodeView` chooses which button the countdown drives:
     * the dual-factor one or the first-step one.
     */
    private fun sendVerifyCode(dualFactoryVerifyCodeView: Boolean) {
        val userNo = uiState.value.userNo
        val captchaGpVisibility = uiState.value.captchaGpVisibility
        val captchaEnable = uiState.value.captchaEnable
        val showCaptchaView = captchaGpVisibility && captchaEnable
        val captcha = uiState.value.captcha
        val captchaCodeChanged = uiState.value.captchaCodeChanged
        if (checkUserNoInput(userNo) && checkCaptchaInput(showCaptchaView, captcha)) {
            getData(
                request = {
                    httpService.applyActive(
                        userId = "",
                        serial = "",
                        username = userNo,
                        type = activeMode.type,
                        token = dualFactorToken
                    )
                }) {
                when (it) {
                    is ApiResult.Success -> {
                        showToast(getString(R.string.verifyCode_send_success))
                        // After a successful send, the flag is flipped and the typed captcha is
                        // cleared. The next request then needs a fresh captcha entry.
                        sendUiState {
                            copy(
                                captchaCodeChanged = !captchaCodeChanged,
                                captcha = ""
                            )
                        }
                        if (activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE
                            || activeMode == ActiveMode.TYPE_EMPLOYEE_EMAIL
                        ) {
                            phoneOrEmail = if (activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE) {
                                // A valid phone number is masked in place. Characters 3 to 6
                                // become four asterisks, so 13812345678 turns into 138****5678.
                                // Emails and numbers that fail `isMobileValid` are kept unchanged.
                                if ((phoneOrEmail ?: "").isMobileValid()) phoneOrEmail?.replaceRange(
                                    3,
                                    7,
                                    "****"
                                )?.toString() else phoneOrEmail
                            } else {
                                phoneOrEmail
                            }
                            sendUiState {
                                copy(
                                    dualFactorViewPhoneOrEmailText = if (this@BindUserViewModel.activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE) {
                                        String.format(
                                            getString(R.string.send_message_phone),
                                            phoneOrEmail
                                        )
                                    } else {
                                        String.format(
                                            getString(R.string.send_message_email),
                                            phoneOrEmail
                                        )
                                    }
                                )
                            }
                        }
                        // The button is disabled when the countdown starts, its text shows the
                        // remaining seconds on each tick, and it is re-enabled with its original
                        // text when the countdown completes. The returned scope is stored so it
                        // can be cancelled later.
                        countDownScope = countDown(onStart = {
                            sendUiState {
                                if (dualFactoryVerifyCodeView) {
                                    copy(dualFactoryVerifyCodeTvEnabled = false)
                                } else {
                                    copy(verifyCodeTvEnabled = false)
                                }
                            }
                        }, onEach = { second ->
                            sendUiState {
                                if (dualFactoryVerifyCodeView) {
                                    copy(dualFactoryVerifyCodeTvText = String.format(getString(R.string.remaining), second))
                                } else {
                                    copy(verifyCodeTvText = String.format(getString(R.string.remaining), second))
                                }
                            }
                        }, onComplete = {
                            sendUiState {
                                if (dualFactoryVerifyCodeView) {
                                    copy(
                                        dualFactoryVerifyCodeTvEnabled = true,
                                        dualFactoryVerifyCodeTvText = getString(R.string.getVerifyCode)
                                    )
                                } else {
                                    copy(
                                        verifyCodeTvEnabled = true,
                                        verifyCodeTvText = getString(R.string.getVerifyCode)
                                    )
                                }
                            }
                        })
                    }
                    is ApiResult.Error -> {
                        handlerErrorCode(it.status, it.msg)
                    }
                }
            }
        }
    }

    /**
     * Reads the flag before `sendUiState` and writes its inverse. Flipping the value, rather than
     * setting a fixed one, makes every call a real state change.
     */
    private fun changeCaptchaCode() {
        val preCaptchaCodeChanged = uiState.value.captchaCodeChanged
        sendUiState {
            copy(captchaCodeChanged = !preCaptchaCodeChanged)
        }
    }

    /**
     * An empty or blank entry gets an empty-captcha toast. Otherwise the entry must equal
     * `currentCaptchaCode` exactly: the comparison is untrimmed and case-sensitive, so " ab12"
     * fails against "ab12". A hidden or disabled captcha always passes.
     */
    private fun checkCaptchaInput(showCaptchaView: Boolean, captcha: String): Boolean {
        val currentCaptchaCode = uiState.value.currentCaptchaCode
        return if (showCaptchaView) {
            when {
                captcha.trim().isEmpty() -> {
                    showToast(getString(R.string.enter_captcha))
                    false
                }
                captcha == currentCaptchaCode -> {
                    true
                }
                else -> {
                    showToast(getString(R.string.captcha_error))
                    false
                }
            }
        } else {
            true
        }
    }

    /**
     * Maps activation and send errors to feedback. Status -1 produces no message at all.
     * Credential and code errors count a failure and show a toast. Account-state errors open
     * dialogs. An expired token opens its own dialog. Any unmatched status shows the server
     * message.
     */
    private fun handlerErrorCode(status: Int, msg: String?) {
        when (status) {
            -1 -> {
                // 忽略此错误码
            }
            NetWorkErrorCode.PARAM_ERR, 9002 -> {
                addCaptchaTimesAndReset()
                val tip: String
                // The toast depends on the mode. Employee mode blames the password. Phone and
                // employee-phone modes name the phone number. Every remaining mode names the
                // email.
                tip = if (activeMode == ActiveMode.TYPE_EMPLOYEE) {
                    getString(R.string.password_error)
                } else {
                    if (activeMode == ActiveMode.TYPE_PHONE || activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE) {
                        String.format(
                            getString(R.string.authCode_error),
                            "手机号"
                        )
                    } else {
                        String.format(
                            getString(R.string.authCode_error),
                            "邮箱"
                        )
                    }
                }
                showToast(tip)
            }
            NetWorkErrorCode.ACTIVE_CODE_ERROR, NetWorkErrorCode.ACTIVE_ACCOUNT_ERROR -> {
                // Same counting and message choice as the branch above, for the activation-code
                // and account errors.
                addCaptchaTimesAndReset()
                val tip: String
                tip = if (activeMode == ActiveMode.TYPE_EMPLOYEE) {
                    getString(R.string.password_error)
                } else {
                    if (activeMode == ActiveMode.TYPE_PHONE || activeMode == ActiveMode.TYPE_EMPLOYEE_PHONE) {
                        String.format(
                            getString(R.string.authCode_error),
                            "手机号"
                        )
                    } else {
                        String.format(
                            getString(R.string.authCode_error),
                            "邮箱"
                        )
                    }
                }
                showToast(tip)
            }
           // 验证码错误
            9016 -> {
                showToast(getString(R.string.verify_code_invalid))
            }
            NetWorkErrorCode.RE_CODE -> {
                sendEvent(ShowDialogEvent(getTipMessage()))
            }
            NetWorkErrorCode.APPLY_SUBMITED -> {
                sendEvent(ShowDialogEvent(getString(R.string.err_account_repet)))
            }
            NetWorkErrorCode.USER_DISABLE -> {
                sendEvent(ShowDialogEvent(getString(R.string.err_account_locked)))
            }
            NetWorkErrorCode.MES_TO_MUCH -> {
                showToast(getString(R.string.msg_to_much))
            }
            NetWorkErrorCode.APPLY_REJECTED -> {
                sendEvent(ShowDialogEvent(getString(R.string.err_account_refuse)))
            }
            NetWorkErrorCode.APPLY_CODE -> {
                sendEvent(ShowDialogEvent(getString(R.string.err_account_commit)))
            }
            NetWorkErrorCode.ACTIVE_TYPE_ERROR -> {
                sendEvent(ShowActiveTypeErrorDialogEvent(getString(R.string.active_type_change)))
            }
            NetWorkErrorCode.TOKEN_EXPIRED -> {
                sendEvent(ShowTokenExpiredDialogEvent(getString(R.string.token_expired)))
            }
            NetWorkErrorCode.APPLY_DEVFP -> {
                sendEvent(ShowDialogEvent(getString(R.string.err_account_device_locked)))
            }
            else -> {
                showToast(msg)
            }
        }
    }

    /**
     * Builds the repeat-contact dialog text: a mode-specific subject (email, phone or employee)
     * followed by the shared contact-the-manager sentence.
     */
    private fun getTipMessage(): String {
        return "${
            getString(
                when (activeMode) {
                    ActiveMode.TYPE_EMAIL, ActiveMode.TYPE_EMPLOYEE_EMAIL -> R.string.email_str
                    ActiveMode.TYPE_PHONE, ActiveMode.TYPE_EMPLOYEE_PHONE -> R.string.phone_str
                    else -> R.string.employee_str
                }
            )
        }${getString(R.string.repeat_contact_manager)}"
    }

    /**
     * Recomputed on every access from the stored `activation_mode`. A missing value is passed as
     * an empty string, and unmatched modes fall into the `else` branches above.
     */
    private val activeMode: ActiveMode
        get() = ActiveMode.getActiveMode(properties.activation_mode ?: "")

    /**
     * Cancels any running countdown before the ViewModel goes away, so no more state updates are
     * sent from its callbacks.
     */
    override fun onCleared() {
        countDownScope?.cancel()
        super.onCleared()
    }
}
