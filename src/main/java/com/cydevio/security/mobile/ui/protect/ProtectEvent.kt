/*
 * Events the protect screen reacts to; the dialog event carries its text and protection type.
 */
package com.cydevio.security.mobile.ui.protect

import com.cydevio.security.mobile.bean.ProtectType
import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class ProtectEvent {

    data class ShowFingerOrGestureDialogEvent(val protectType: ProtectType, val msg: String) :
        BaseEvent
}
