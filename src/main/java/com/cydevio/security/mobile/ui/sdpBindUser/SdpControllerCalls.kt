package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.bean.ApiResponse
import com.cydevio.security.mobile.bean.SdpActive
import com.cydevio.security.mobile.bean.SdpCodeToken
import com.cydevio.security.mobile.bean.SdpQueryAddress
import com.cydevio.security.mobile.ext.GsonUtil
import com.cydevio.security.mobile.ui.base.BaseEvent
import com.cytavio.sdk.CydevioSDPManager
import com.cytavio.sdk.data.SDPResponseData
import kotlin.coroutines.suspendCoroutine

// The bind screen's calls to the SDP controller, made by the SDK (SPA) with this folder's callbacks in
// the forms the decompiled requests use. Each answers as a response (the controller's code and message,
// its token read as the bean) and keeps on the view model what a later step sends.

internal suspend fun SdpBindUserViewModel.sdpSendVerifyCode(userNo: String, password: String) =
    suspendCoroutine { CydevioSDPManager.INSTANCE.applyActiveCode(userNo, password, uiState.value.activeMode.value.toString(), SendVerifyCodeCallback(it)) }
        .read<SdpCodeToken>().also { iamSerialNumber = it.responseBody?.iamSerialNumber }

/** The SDK's activation takes no push id. */
internal suspend fun SdpBindUserViewModel.sdpActive(userNo: String, pushId: String, password: String, codeToken: String, authCode: String) =
    suspendCoroutine { CydevioSDPManager.INSTANCE.activeUser(userNo, password, authCode, codeToken, uiState.value.activeMode.value.toString(), iamSerialNumber ?: "", ActiveSdpUserCallback(it)) }!!
        .read<SdpActive>().also { iamActiveTicket = it.responseBody?.iamActiveTicket }

/**
 * The serial number kept by sdpSendVerifyCode is sent here; before that step it goes as an empty
 * string. The address in the answer is kept as iamServerUrl, or null when the body has none.
 */
internal suspend fun SdpBindUserViewModel.sdpQueryAddressUrl(userNo: String) =
    suspendCoroutine { CydevioSDPManager.INSTANCE.queryAddress(userNo, iamSerialNumber ?: "", QueryAddressCallback(it)) }
        .read<SdpQueryAddress>().also { iamServerUrl = it.responseBody?.xd_iam_server }

/**
 * Code and msg pass through as given, and the token is parsed by Gson into T. An empty token makes
 * Gson return null, so callers read responseBody with ?.
 */
private inline fun <reified T> SDPResponseData.read() = ApiResponse(code, msg, GsonUtil.gson.fromJson(token, T::class.java))

/**
 * Saves the tunnel's addresses (Splash reconnects with them) and starts the tunnel to [sdkServerIp] with
 * the client address [gatewayNo]. The SDK reports the tunnel's states on the sdp_connect_status bus
 * (state 2: the screen binds the IAM user); the start sends nothing through [sendEvent] itself.
 */
internal fun SdpBindUserViewModel.startSdpBlock(sendEvent: (BaseEvent) -> Unit, sdkServerIp: String, gatewayNo: String) {
    // Saved first, with an empty third value, so Splash can reconnect to the same addresses later.
    dataStoreUtil.saveSdpAddress(sdkServerIp, gatewayNo, "")
    CydevioSDPManager.INSTANCE.startSDP(sdkServerIp, gatewayNo)
}
