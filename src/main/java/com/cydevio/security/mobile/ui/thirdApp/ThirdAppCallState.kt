/*
 * Immutable holder for a single integer state that starts at zero.
 */
package com.cydevio.security.mobile.ui.thirdApp

data class ThirdAppCallState(
    val state: Int = 0
)
