/*
 * Three user actions for the auth screen: load the request by token, confirm or cancel it, and
 * report that face verification passed.
 */
package com.cydevio.security.mobile.ui.auth

import com.cydevio.security.mobile.bean.CheckTokenType

sealed class AuthIntent {
    data class GetAuthData(val authToken: String) : AuthIntent()
    data class CheckToken(val checkType: CheckTokenType) : AuthIntent()
    object FaceAuthSuccess : AuthIntent()
}
