/*
 * Carries the user's face request: verify against a token, or register.
 */
package com.cydevio.security.mobile.ui.face

sealed class FaceIntent {
    data class RegisterOrCheckFace(val isCheckFace: Boolean, val faceToken: String, val faceStr: String) : FaceIntent()
}
