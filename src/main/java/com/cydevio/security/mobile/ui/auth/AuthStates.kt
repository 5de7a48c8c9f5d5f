/*
 * UI state for the auth screen; empty strings and the empty list mean nothing is loaded yet.
 */
package com.cydevio.security.mobile.ui.auth

import com.cydevio.security.mobile.bean.PushFetchDisplayField

data class AuthStates(
    val authTitle: String = "",
    val authDisplayInfoList: List<PushFetchDisplayField> = emptyList(),
    val authType: String = ""
)
