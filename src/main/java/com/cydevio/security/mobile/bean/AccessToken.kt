/*
 * Holds an access token with its schema and ticket, defaulting empty.
 */
package com.cydevio.security.mobile.bean

data class AccessToken(
    val access_token: String = "",
    val schema: String = "",
    val access_ticket: String = "",
)
