/*
 * Wraps the reject callback, and each invocation calls rejectButtonClick exactly once.
 */
package com.cydevio.security.mobile.ext

private class AppNotificationDialogRejectClick(
    val rejectButtonClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        rejectButtonClick.invoke()
    }
}
