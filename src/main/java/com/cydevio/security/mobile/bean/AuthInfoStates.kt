/*
 * Immutable pair that holds an app name and its authentication token.
 */
package com.cydevio.security.mobile.bean

data class AuthInfoStates(val authAppName: String, val authToken: String)
