package com.cydevio.security.mobile.ui.changePassword

import com.cydevio.security.mobile.ui.base.BaseEvent

/**
 * Members implement BaseEvent rather than extending ChangePasswordEvent; "forgot password" goes to
 * the check of the unlock type in use.
 */
sealed class ChangePasswordEvent {
    /**
     * There is no payload; the receiving screen chooses its target from the event type alone.
     */
    object ToGestureVerifyFragment : BaseEvent
    object ToFingerVerifyFragment : BaseEvent
}
