/*
 * Forwards a click to rightIconClick only when rightIcon is non-null, so a null rightIcon turns
 * invocation into nothing.
 */
package com.cydevio.security.mobile.ext

private class InputTextRightIconClick(
    val rightIcon: kotlin.Int?,
    val rightIconClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (rightIcon != null) {
            rightIconClick.invoke()
        }
    }
}
