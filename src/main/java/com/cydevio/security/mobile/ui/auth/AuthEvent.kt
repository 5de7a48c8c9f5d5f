/*
 * Events for the auth screen; one carries the verify token for face verification.
 */
package com.cydevio.security.mobile.ui.auth

import com.cydevio.security.mobile.ui.base.BaseEvent

sealed class AuthEvent {
    data class ToFaceVerifyActivityEvent(val verifyToken: String) : BaseEvent
}
