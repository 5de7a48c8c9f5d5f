/*
 * Drives a fingerprint screen: it turns intents from the view into calls on an injected
 * FingerHelper, UI state updates and one-off events. The view must send UpdateFingerType before a
 * success is handled, because fingerType is lateinit and is only assigned there. The helper's
 * callbacks report errors, failures and success. Success is only announced as an event, and the
 * view answers with HandlerFingerAuthenticationSuccess. That handler updates the stored protect
 * type, then either pops the screen or fetches a code or token for a waiting third-party app.
 */
package com.cydevio.security.mobile.ui.finger

import androidx.biometric.BiometricPrompt
import androidx.lifecycle.viewModelScope
import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.FingerType
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.bean.ThirdAppCodeResult
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.finger.FingerHelper
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class FingerViewModel : BaseViewModel<FingerStates, FingerIntent>() {

    private val fingerHelper by KoinJavaComponent.inject<FingerHelper>(FingerHelper::class.java, named("finger"))

    /**
     * Assigned only by updateFingerType. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fingerType: FingerType

    /**
     * Read from the data store once, at construction. After that, setProtectType writes both the
     * store and this field so the two stay in step.
     */
    private var protectType: ProtectType = ProtectType.getType(dataStoreUtil.getProtectType())

    private fun bottomDialogFingerNotVerifyClick() {
        sendEvent(ShowDialogEvent(getString(R.string.finger_not_verify)))
    }

    private fun bottomTextClick() {
        // Only PROTECT_ALL offers the gesture string as a second choice in a bottom dialog. Every
        // other type gets a plain dialog.
        if (protectType == ProtectType.PROTECT_ALL) {
            sendEvent(FingerEvent.ShowBottomDialog(getString(R.string.finger_not_verify), getString(R.string.gesture_str)))
        } else {
            sendEvent(ShowDialogEvent(getString(R.string.finger_not_verify)))
        }
    }

    private fun cancelFingerAuthentication() {
        fingerHelper.cancelAuthenticate()
    }

    private fun changeProtectType() {
        // Removes fingerprint from the protection: PROTECT_ALL falls back to PROTECT_GESTURE, and
        // any other type becomes PROTECT_NONE.
        val targetProtectType = if (protectType == ProtectType.PROTECT_ALL) {
            ProtectType.PROTECT_GESTURE
        } else {
            ProtectType.PROTECT_NONE
        }
        setProtectType(targetProtectType)
    }

    //最后验证成功
    private fun handlerFingerAuthenticationSuccess() {
        // On OPEN, fingerprint is added to what exists: PROTECT_GESTURE becomes PROTECT_ALL, and
        // anything else becomes PROTECT_FINGER. Other finger types leave the protect type
        // unchanged.
        if (fingerType == FingerType.OPEN) {
            val targetProtectType = if (protectType == ProtectType.PROTECT_GESTURE) {
                ProtectType.PROTECT_ALL
            } else {
                ProtectType.PROTECT_FINGER
            }
            setProtectType(targetProtectType)
        }
        // Runs on every success, whatever the finger type.
        dataStoreUtil.clearGestureErrorCount()
        val thirdAppParams = App.instance().thirdAppParams
        if (thirdAppParams == null) {
            sendEvent(PopBackSelfEvent)
        } else {
            // If the params are neither an SDK link nor a scheme link, no event is sent and the
            // screen stays open.
            if (thirdAppParams.isSDKLink()) {
                getCodeAndServerUrl(thirdAppParams)
            } else if (thirdAppParams.isSchemeLink()) {
                getAccessToken(thirdAppParams)
            }
        }
    }

    private fun unbindApp() {
        deleteBindAndToUnActive()
    }

    private fun setFingerView(errorMsg: String = "") {
        // Shows the error highlight, then after one second resets it to the checking text. Each
        // error schedules its own reset, so an earlier reset can clear a later error before that
        // error's second is up.
        sendUiState { copy(errorFingerBg = true, errorTipBg = true, errorMsg = errorMsg) }
        viewModelScope.launch {
            delay(1000L)
            sendUiState { copy(errorFingerBg = false, errorTipBg = false, errorMsg = getString(R.string.finger_checking)) }
        }
    }

    private fun setProtectType(targetProtectType: ProtectType) {
        // Persists first, then updates the in-memory copy.
        dataStoreUtil.saveProtectType(targetProtectType.type)
        this.protectType = targetProtectType
    }

    private fun showBottomText() {
        val bottomText = getString(if (protectType == ProtectType.PROTECT_ALL) R.string.more else R.string.finger_not_verify)
        sendUiState {
            copy(
                bottomText = bottomText,
            )
        }
    }

    private fun startFingerAuthentication(isDialogShowing: Boolean) {
        //验证前的准备。
        if (!fingerHelper.isFingerCanUser()) {
            // The flag tells the dialog whether a gesture fallback exists. Returning here means no
            // helper callbacks are assigned.
            sendEvent(FingerEvent.ShowFingerCanNotUserDialogEvent(getString(R.string.system_finger_cannot_use), protectType == ProtectType.PROTECT_ALL))
            return
        }
        // While a dialog is showing, the helper is not restarted, but the callbacks below are
        // still reassigned.
        if (!isDialogShowing) {
            fingerHelper.startAuthenticate()
            //显示View
            sendUiState { copy(errorMsg = getString(R.string.finger_checking)) }
        }
        fingerHelper.onFingerError = { code, errorMsg ->
            setFingerView(if (code == BiometricPrompt.ERROR_USER_CANCELED || code == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                getString(R.string.finger_verify_cancel)
            } else {
                errorMsg
            })
        }
        fingerHelper.onFingerFailed = {
            setFingerView(it)
        }
        // Success does not update protection directly. The view must send
        // HandlerFingerAuthenticationSuccess back in response to this event.
        fingerHelper.onFingerSucceeded = {
            //显示View
            sendUiState { copy(errorFingerBg = false, errorTipBg = false, errorMsg = getString(R.string.finger_verify_success)) }
            sendEvent(FingerEvent.FingerAuthenticationSuccess)
        }
    }

    private fun updateFingerType(fingerType: FingerType) {
        this@FingerViewModel.fingerType = fingerType
        fingerHelper.setMode(fingerType)
        // The finger-changed callback is set here, not in startFingerAuthentication, so it holds
        // from the moment the mode is chosen.
        fingerHelper.onFingerChanged = {
            sendEvent(FingerEvent.ShowFingerChangeDialogEvent(getString(R.string.system_finger_change)))
        }
    }

    private fun getAccessToken(params: ThirdAppParams) {
        // Two chained calls. checkResult saves the refresh token (even a null one) and continues
        // only when it is non-null. nextMethod then exchanges it, with the stored user id and the
        // current appId, for an access token. Either outcome is wrapped in ThirdAppSchemeResult
        // for the view.
        getData(request = {
            httpService.getRefreshToken("", "")
        }, checkResult = {
            dataStoreUtil.saveRefreshToken(it.refresh_token)
            it.refresh_token != null
        }, nextMethod = { refreshToken ->
            httpService.refreshToken("", "", dataStoreUtil.getUserId(), refreshToken.refresh_token
                ?: "", App.instance().thirdAppParams?.appId ?: "")
        }, result = {
            val thirdAppSchemeResult = when (it) {
                is ApiResult.Error -> ThirdAppSchemeResult(token = null, errorCode = it.status, errorMsg = it.msg)
                is ApiResult.Success -> ThirdAppSchemeResult(token = it.data.access_token, errorCode = NetWorkErrorCode.SUCCESS, errorMsg = "")
            }
            sendEvent(FingerEvent.ReturnThirdAppScheme(thirdAppSchemeResult, params))
        })
    }

    private fun getCodeAndServerUrl(params: ThirdAppParams) {
        // A single call that passes the stored user id and params.appId in two argument slots.
        // Error and success are both turned into a ThirdAppCodeResult event.
        getData(request = {
            httpService.getCode(dataStoreUtil.getUserId(), "", "", params.appId, params.appId)
        }, result = {
            val thirdAppCode = when (it) {
                is ApiResult.Error -> ThirdAppCodeResult(status = it.status, msg = it.msg, code = null)
                is ApiResult.Success -> ThirdAppCodeResult(status = NetWorkErrorCode.SUCCESS, msg = null, code = it.data.code)
            }
            sendEvent(FingerEvent.ReturnThirdAppSdk(thirdAppCode, params))
        })
    }

    override fun handlerUserIntent(intent: FingerIntent) {
        // Each intent maps to exactly one private handler. The when must stay exhaustive over
        // FingerIntent.
        when (intent) {
            is FingerIntent.UpdateFingerType -> {
                updateFingerType(intent.fingerType)
            }

            is FingerIntent.StartFingerAuthenticate -> {
                startFingerAuthentication(intent.isDialogShowing)
            }

            is FingerIntent.CancelFingerAuthenticate -> {
                cancelFingerAuthentication()
            }

            is FingerIntent.ChangeProtectType -> {
                changeProtectType()
            }

            is FingerIntent.UnBindApp -> {
                unbindApp()
            }

            is FingerIntent.HandlerFingerAuthenticationSuccess -> {
                handlerFingerAuthenticationSuccess()
            }

            is FingerIntent.ShowBottomText -> {
                showBottomText()
            }

            is FingerIntent.BottomTextClick -> {
                bottomTextClick()
            }

            is FingerIntent.BottomDialogFingerNotVerifyClick -> {
                bottomDialogFingerNotVerifyClick()
            }
        }
    }

    override fun initUiState(): FingerStates {
        // Starts from FingerStates defaults. The texts are filled in later by showBottomText and
        // startFingerAuthentication.
        return FingerStates()
    }
}
