package com.cydevio.security.mobile.ui.sessionManager

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * Events of the session screens.
 */
sealed class SessionManagerEvent {
    /** A session was logged out on the server. */
    object LogOutSuccessEvent : BaseEvent
}
