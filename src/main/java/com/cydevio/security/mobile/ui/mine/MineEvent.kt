/*
 * Events for the mine screen, nested in MineEvent; each one implements BaseEvent rather than
 * extending MineEvent.
 */
package com.cydevio.security.mobile.ui.mine

import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class MineEvent {
    object ToFaceRegisterActivityEvent : BaseEvent
    object ToBiometricIdentificationActivityEvent : BaseEvent
    /**
     * The hasPort flag is its only payload.
     */
    data class PropertiesUpdateEvent(
        val hasPort: Boolean,
    ) : BaseEvent
    object ShowUpdateDialogEvent : BaseEvent

}
