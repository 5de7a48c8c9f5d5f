/*
 * Wraps the resolve callback, and each invocation calls resolveButtonClick exactly once.
 */
package com.cydevio.security.mobile.ext

private class AppNotificationDialogResolveClick(
    val resolveButtonClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        resolveButtonClick.invoke()
    }
}
