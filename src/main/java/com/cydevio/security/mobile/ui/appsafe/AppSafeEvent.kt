/*
 * One-off app-safe events: two dialog events that carry a message and two navigation objects, all
 * nested here but implementing BaseEvent rather than extending AppSafeEvent.
 */
package com.cydevio.security.mobile.ui.appsafe

import androidx.compose.runtime.Stable
import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class AppSafeEvent {
    @Stable
    data class ShowFingerDialog(val msg:String):BaseEvent
    @Stable
    data class ShowGestureDialog(val msg:String):BaseEvent
    @Stable
    object ToGestureInitFragmentEvent : BaseEvent
    @Stable
    object ToFingerOpenFragmentEvent:BaseEvent
}
