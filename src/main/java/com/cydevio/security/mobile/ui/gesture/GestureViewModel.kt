/*
 * View model for a gesture-pattern lock screen. handlerUserIntent sends each GestureIntent to a
 * private handler, which either updates the UI state (tip text, tip colour, bottom text) or sends
 * a one-shot event. updateGestureType must run before gestureInputOver or gestureSuccess, because
 * gestureType is lateinit and decides how PatternHelper validates a drawn pattern. After a pattern
 * is accepted, gestureSuccess may save a wider protect type. It then either returns a code or
 * access token to a calling third-party app, or pops the screen when no such app is waiting.
 */
package com.cydevio.security.mobile.ui.gesture

import com.cydevio.security.App
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.AccessToken
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.GestureType
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.bean.ThirdAppCode
import com.cydevio.security.mobile.bean.ThirdAppCodeResult
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.patternlocker.PatternHelper
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.PopBackSelfEvent
import com.cydevio.security.mobile.ui.base.ShowDialogEvent
import org.koin.java.KoinJavaComponent

class GestureViewModel : BaseViewModel<GestureStates, GestureIntent>() {
    private val patternHelper by KoinJavaComponent.inject<PatternHelper>(PatternHelper::class.java)
    /**
     * This value is read from dataStoreUtil once, at construction. setProtectType later updates
     * both the store and this copy, so other handlers see the new type without reading the store
     * again.
     */
    private var protectType = ProtectType.getType(dataStoreUtil.getProtectType())
    /**
     * Only updateGestureType assigns this, so any handler that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gestureType: GestureType

    /**
     * When both fingerprint and gesture protection are on, a bottom dialog offers "forget gesture"
     * and the fingerprint option. Otherwise the screen goes straight to the reset-gesture dialog.
     */
    private fun bottomTextClick() {
        sendEvent(
            if (protectType == ProtectType.PROTECT_ALL) {
                GestureEvent.ShowBottomDialog(
                    getString(R.string.gesture_forget),
                    getString(R.string.finger_str)
                )
            } else {
                ShowDialogEvent(getString(R.string.reset_gesture_password))
            }
        )
    }

    private fun checkGestureErrorIsLimit() {
        // PatternHelper keeps the error count. This check only reports the limit of 5 and turns
        // the tip red; it does not block input itself.
        if (patternHelper.errorCount >= 5) {
            sendGestureErrorLimit()
            sendUiState {
                copy(tipText = getString(R.string.gesture_error_upper_limit), tipTextColor = R.color.c_f76260)
            }
        }
    }

    private fun checkGestureIsSuccess() {
        // Nothing is sent until PatternHelper reports the flow as finished. A finished flow that
        // is not ok is reported through the same error-limit event.
        if (patternHelper.isFinish()) {
            if (patternHelper.isOk()) {
                sendEvent(GestureEvent.GestureInputSuccess)
            } else {
                sendGestureErrorLimit()
            }
        }
    }

    private fun gestureInputOver(list: List<Int>) {
        // INIT validates a new pattern and CHECKED compares the input with the saved one. Every
        // other type, such as MODIFY, goes to validateForModify. The ok flag and message below are
        // read back from PatternHelper, so this validate call must come first.
        when (gestureType) {
            GestureType.INIT -> {
                patternHelper.validateForSetting(list)
            }
            GestureType.CHECKED -> {
                patternHelper.validateForChecking(list)
            }
            else -> {
                patternHelper.validateForModify(list)
            }
        }
        sendEvent(GestureEvent.UpdatePatternView(patternHelper.isOk()))
        sendUiState {
            copy(
                tipText = patternHelper.getMsg(),
                tipTextColor = if (patternHelper.isOk()) R.color.c_666666 else R.color.c_f76260
            )
        }
    }

    private fun gestureSuccess() {
        if (gestureType == GestureType.INIT) {
            // For example, if fingerprint protection was already on (PROTECT_FINGER), setting a
            // gesture raises the type to PROTECT_ALL. From any other type it becomes
            // PROTECT_GESTURE.
            setProtectType(
                when (protectType) {
                    ProtectType.PROTECT_FINGER, ProtectType.PROTECT_ALL -> ProtectType.PROTECT_ALL
                    else -> ProtectType.PROTECT_GESTURE
                }
            )
            // Failures counted before the new pattern was set no longer count toward the limit.
            this.patternHelper.clearErrorCount()
        } else {
            sendUiState {
                copy(tipText = patternHelper.getMsg())
            }
        }
        // SDK links receive an authorization code and scheme links receive an access token. When
        // thirdAppParams is null, the screen pops itself. When params exist but are neither kind,
        // let returns Unit and no event is sent.
        App.instance().thirdAppParams?.let {
            if (it.isSDKLink()) {
                getCodeAndServerUrl(it)
            } else if (it.isSchemeLink()) {
                getAccessToken(it)
            }
        } ?: sendEvent(PopBackSelfEvent)
    }

    // Fetches a refresh token, then exchanges it for an access token returned to the calling app.
    private fun getAccessToken(params: ThirdAppParams) {
        // The error branch returns the server's status and message with a null token. The success
        // branch casts data to AccessToken. nextMethod reads appId from App's thirdAppParams, not
        // from params.
        getData(
            request = { httpService.getRefreshToken("", "") },
            checkResult = {
                dataStoreUtil.saveRefreshToken(it.refresh_token)
                it.refresh_token != null
            },
            nextMethod = {
                httpService.refreshToken(
                    "", "", dataStoreUtil.getUserId(),
                    it.refresh_token ?: "",
                    App.instance().thirdAppParams?.appId ?: ""
                )
            },
            result = {
                when (it) {
                    is ApiResult.Error -> sendEvent(
                        GestureEvent.ReturnThirdAppScheme(
                            ThirdAppSchemeResult(
                                null,
                                it.status,
                                it.msg
                            ), params
                        )
                    )
                    is ApiResult.Success<*> -> sendEvent(
                        GestureEvent.ReturnThirdAppScheme(
                            ThirdAppSchemeResult(
                                (it.data as AccessToken).access_token,
                                NetWorkErrorCode.SUCCESS,
                                ""
                            ), params
                        )
                    )
                }
            }
        )
    }

    /**
     * Requests a code with params.appId passed twice. It replies with ReturnThirdAppSdk: SUCCESS
     * plus the code, or the server's status and message with no code.
     */
    private fun getCodeAndServerUrl(params: ThirdAppParams) {
        getData(
            request = {
                httpService.getCode(
                    dataStoreUtil.getUserId(),
                    "",
                    "",
                    params.appId,
                    params.appId
                )
            },
            result = {
                when (it) {
                    is ApiResult.Error -> sendEvent(
                        GestureEvent.ReturnThirdAppSdk(
                            ThirdAppCodeResult(it.status, it.msg, null), params
                        )
                    )
                    is ApiResult.Success<*> -> sendEvent(
                        GestureEvent.ReturnThirdAppSdk(
                            ThirdAppCodeResult(NetWorkErrorCode.SUCCESS, null, (it.data as ThirdAppCode).code),
                            params
                        )
                    )
                }
            }
        )
    }

    private fun resetGesturePassword() {
        sendEvent(ShowDialogEvent(getString(R.string.reset_gesture_password)))
    }

    /**
     * The fingerprint text is included only under PROTECT_ALL, so the screen can offer a
     * fingerprint fallback. Other types get an empty string.
     */
    private fun sendGestureErrorLimit() {
        sendEvent(
            GestureEvent.GestureErrorUpperLimit(
                if (protectType == ProtectType.PROTECT_ALL) {
                    getString(R.string.finger_str)
                } else {
                    ""
                }
            )
        )
    }

    private fun setProtectType(protectType: ProtectType) {
        // The value is persisted before the in-memory field changes, so later handlers and the
        // next construction agree.
        dataStoreUtil.saveProtectType(protectType.type)
        this.protectType = protectType
    }

    private fun showBottomText() {
        // PROTECT_ALL shows "more" because bottomTextClick then opens a dialog with several
        // choices. Other types show "forget gesture", which leads directly to reset.
        val string = getString(
            if (protectType == ProtectType.PROTECT_ALL) {
                R.string.more
            } else {
                R.string.gesture_forget
            }
        )
        sendUiState {
            copy(bottomText = string)
        }
    }

    private fun unbindApp() {
        deleteBindAndToUnActive()
    }

    private fun updateGestureType(gestureType: GestureType) {
        this.gestureType = gestureType
        // The prompt matches the flow: INIT asks for a new pattern, MODIFY asks for the old one
        // first, and every other type asks for verification.
        sendUiState {
            copy(
                tipText = getString(
                    when (gestureType) {
                        GestureType.INIT -> R.string.gesture_pattern_init
                        GestureType.MODIFY -> R.string.gesture_input_old
                        else -> R.string.gesture_verify
                    }
                )
            )
        }
    }

    override fun handlerUserIntent(intent: GestureIntent) {
        // Each intent maps to exactly one private handler. Every handler except the two network
        // calls runs synchronously in intent order.
        when (intent) {
            is GestureIntent.UpdateGestureType -> {
                updateGestureType(intent.type)
            }
            is GestureIntent.GestureInputOver -> {
                gestureInputOver(intent.pattern)
            }
            is GestureIntent.CheckGestureIsSuccess -> {
                checkGestureIsSuccess()
            }
            is GestureIntent.GestureSuccess -> {
                gestureSuccess()
            }
            is GestureIntent.ShowBottomText -> {
                showBottomText()
            }
            is GestureIntent.BottomTextClick -> {
                bottomTextClick()
            }
            is GestureIntent.ResetGesturePassword -> {
                resetGesturePassword()
            }
            is GestureIntent.UnBindApp -> {
                unbindApp()
            }
            is GestureIntent.CheckGestureErrorIsLimit -> {
                checkGestureErrorIsLimit()
            }
        }
    }

    override fun initUiState(): GestureStates {
        // The screen starts from the default GestureStates. Its tip and bottom text are filled in
        // by the UpdateGestureType and ShowBottomText intents.
        return GestureStates()
    }

}
