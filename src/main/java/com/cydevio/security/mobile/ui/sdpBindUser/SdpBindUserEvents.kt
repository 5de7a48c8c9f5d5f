package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * Members implement BaseEvent, not this class, so they go through sendEvent; the sealed class only
 * groups their names.
 */
sealed class SdpBindUserEvents {
    /**
     * Sent once the IAM user is bound and the properties are saved; the screen then opens the main
     * screen.
     */
    object ToMainActEvent : BaseEvent

    /** A message the screen shows as a toast. */
    data class ShowToastEvent(val msg: String) : BaseEvent

    /** The send-code button is locked for [time] seconds; the state's countdown shows it. */
    data class SetCodeUnableEvent(val time: Long) : BaseEvent

    /** The send-code lock is over. */
    object SetCodeEnableEvent : BaseEvent
}
