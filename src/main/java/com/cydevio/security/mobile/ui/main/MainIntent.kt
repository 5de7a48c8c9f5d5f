/*
 * Defines the actions the main screen can send, as subclasses of sealed MainIntent, so a when over
 * it can check every case. Objects carry no data, and the data classes carry a portal item, a
 * token or a download URL.
 */
package com.cydevio.security.mobile.ui.main

import com.cydevio.security.mobile.bean.PortalInfo

sealed class MainIntent {

    data class HandlerPortalItem(
        val item: PortalInfo
    ) : MainIntent()

    object BeginRefresh : MainIntent()

    object GetNoPortalData : MainIntent()

    object GetHasPortalData : MainIntent()

    data class CheckPushTokenIsExpired(
        val token: String
    ) : MainIntent()

    object CheckProperties : MainIntent()

    object CheckNotifyPermission : MainIntent()

    object GetRefreshToken : MainIntent()

    object GetOtpNumber : MainIntent()

    data class RefreshPushList(
        val token: String
    ) : MainIntent()

    data class AndroidSchemeOpenError(
        val downloadUrl: String
    ) : MainIntent()

    object NotifyReject : MainIntent()

    object GetAuthData : MainIntent()

    object CheckNeedSetUnLockType : MainIntent()
}
