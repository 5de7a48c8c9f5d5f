/*
 * Holds the one-off event that triggers navigation to the binding screen.
 */
package com.cydevio.security.mobile.ui.sdpInit

import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class SdpInitEvents {
    data class ToSdpBindAct(val activeType: Int):BaseEvent
}
