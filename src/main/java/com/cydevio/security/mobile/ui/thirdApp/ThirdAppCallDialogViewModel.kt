/*
 * Turns an external app's call URI into ThirdAppParams, stores them on App and picks the next step
 * from the request type and whether the user is initialised. SDK calls carry prefixed query
 * parameters, and scheme calls carry plain ones. Both send get-token requests toward verification
 * or activation, and exit requests toward deleteBindAndToUnActive or a clear-data event. Scheme
 * get-token calls first try the stored refresh token and can answer the caller directly. Every
 * outcome reaches the activity only through sendEvent.
 */
package com.cydevio.security.mobile.ui.thirdApp

import android.content.Intent
import com.cydevio.security.App
import com.cydevio.security.mobile.bean.ApiResult
import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.bean.ThirdAppParams
import com.cydevio.security.mobile.bean.ThirdAppSchemeResult
import com.cydevio.security.mobile.ext.isUserInit
import com.cydevio.security.mobile.network.NetWorkErrorCode
import com.cydevio.security.mobile.ui.base.BaseViewModel
import com.cydevio.security.mobile.ui.base.ClearDataAndReActiveEvent
import java.io.IOException

class ThirdAppCallDialogViewModel :
    BaseViewModel<ThirdAppCallState, ThirdAppCallIntent>() {

    override fun initUiState() = ThirdAppCallState()

    override fun handlerUserIntent(intent: ThirdAppCallIntent) {
        when (intent) {
            is ThirdAppCallIntent.HandlerSDK -> handlerSDK(intent.intent)
            is ThirdAppCallIntent.HandlerScheme -> handlerScheme(intent.intent)
        }
    }

    /**
     * PROTECT_ALL and PROTECT_FINGER both go to fingerprint verification. Any type outside the
     * four listed emits no event, so the dialog keeps spinning.
     */
    private fun checkProtectType() {
        dataStoreUtil.isUserInit()
        when (ProtectType.Companion.getType(dataStoreUtil.getProtectType())) {
            ProtectType.PROTECT_ALL -> {
                sendEvent(ThirdAppCallEvent.AuthForFinger)
            }
            ProtectType.PROTECT_GESTURE -> {
                sendEvent(ThirdAppCallEvent.AuthForGesture)
            }
            ProtectType.PROTECT_FINGER -> {
                sendEvent(ThirdAppCallEvent.AuthForFinger)
            }
            ProtectType.PROTECT_NONE -> {
                sendEvent(ThirdAppCallEvent.OpenProtectTypeActivity)
            }
            else -> {}
        }
    }

    /**
     * An empty refresh token falls straight back to local verification. Otherwise the server is
     * asked for a new access token for appId.
     */
    private fun checkRefreshTokenCanUse(appId: String, params: ThirdAppParams) {
        val refresh = dataStoreUtil.getRefreshToken()
        if (refresh.isEmpty()) {
            checkProtectType()
        } else {
            getData(
                request = {
                    httpService.refreshToken(
                        "",
                        "",
                        dataStoreUtil.getUserId(),
                        refresh,
                        appId
                    )
                }, result = {
                    when (it) {
                        is ApiResult.Success -> {
                            // Success answers the caller at once with the new access token and
                            // skips local verification.
                            sendEvent(
                                ThirdAppCallEvent.SchemeResultEvent(
                                    ThirdAppSchemeResult(
                                        it.data.access_token,
                                        NetWorkErrorCode.SUCCESS,
                                        ""
                                    ),
                                    params
                                )
                            )
                        }
                        is ApiResult.Error -> {
                            // Permission and disabled-user errors go back to the caller with their
                            // status and message and no token.
                            if (it.status == NetWorkErrorCode.AUTH_NO_PERMISSION || it.status == NetWorkErrorCode.USER_DISABLE) {
                                sendEvent(
                                    ThirdAppCallEvent.SchemeResultEvent(
                                        ThirdAppSchemeResult(
                                            null,
                                            it.status,
                                            it.msg
                                        ),
                                        params
                                    )
                                )
                            } else if (it.status == NetWorkErrorCode.AUTH_TOKEN_EXPIRED) {
                                // An expired token is handled like a missing one, through local
                                // verification.
                                checkProtectType()
                            } else {
                                // Any other error only shows a toast; no event is sent, so the
                                // caller gets no answer.
                                showToast(it.msg)
                            }
                        }
                        else -> {}
                    }
                })
        }
    }

    /**
     * SDK entry: only appId is required, and a missing one throws IOException out of the handler.
     * Other missing parameters become empty strings.
     */
    private fun handlerSDK(intent: Intent) {
        if (intent.data == null) return
        val type = intent.data?.getQueryParameter("_trusfortapi_type") ?: ""
        val appId = intent.data?.getQueryParameter("_trusfortapi_appid") ?: ""
        val apid = intent.data?.getQueryParameter("_trusfortapi_apid") ?: ""
        if (appId.isEmpty()) throw IOException("appid is null or empty, please check your params")
        val packageName = intent.data?.getQueryParameter("_trusfortapi_packagename") ?: ""
        val targetClass = intent.data?.getQueryParameter("_trusfortapi_targetclass") ?: ""
        val params =
            ThirdAppParams(type, appId, apid, packageName, targetClass)
        // Stored globally before branching, so the screens opened next and the activity's
        // clear-data branch can read them.
        App.instance().thirdAppParams = params
        // A type that is neither get-token nor exit does nothing. Unlike the scheme path,
        // get-token never tries the refresh token here.
        if (params.isGetToken()) {
            if (dataStoreUtil.isUserInit()) {
                checkProtectType()
            } else {
                sendEvent(ThirdAppCallEvent.OpenActiveActivity)
            }
        } else if (params.isExitApp()) {
            if (dataStoreUtil.isUserInit()) {
                deleteBindAndToUnActive()
            } else {
                // The empty user id tells the activity to skip deactivation.
                sendEvent(ClearDataAndReActiveEvent(""))
            }
        }
    }

    /**
     * Scheme entry: no parameter is checked, so an empty appId still reaches the refresh request.
     */
    private fun handlerScheme(intent: Intent) {
        if (intent.data == null) return
        val type = intent.data?.getQueryParameter("type") ?: ""
        val appId = intent.data?.getQueryParameter("appId") ?: ""
        val receiver = intent.data?.getQueryParameter("receiver") ?: ""
        val returnScheme = intent.data?.getQueryParameter("returnScheme") ?: ""
        val params =
            ThirdAppParams(type, appId, receiver = receiver, returnScheme = returnScheme)
        App.instance().thirdAppParams = params
        if (params.isGetToken()) {
            if (dataStoreUtil.isUserInit()) {
                checkRefreshTokenCanUse(appId, params)
            } else {
                sendEvent(ThirdAppCallEvent.OpenActiveActivity)
            }
        } else if (params.isExitApp()) {
            if (dataStoreUtil.isUserInit()) {
                deleteBindAndToUnActive()
            } else {
                sendEvent(ClearDataAndReActiveEvent(""))
            }
        }
    }
}
