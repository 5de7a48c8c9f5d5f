package com.cydevio.security.mobile.ui.sdpBindUser

import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class SdpBindUserEvents {
    /**
     * Sent once the IAM user is bound and the properties are saved; the screen then opens the main
     * screen.
     */
    object ToMainActEvent : BaseEvent
}
