/*
 * Lists the user and lifecycle actions that SdpInitActivity dispatches to its view model.
 */
package com.cydevio.security.mobile.ui.sdpInit

sealed class SdpInitIntent {
    data class UpdateIp(val ip: String) : SdpInitIntent()
    object SdpGetActiveType : SdpInitIntent()
    object SetEndPoint : SdpInitIntent()
}
