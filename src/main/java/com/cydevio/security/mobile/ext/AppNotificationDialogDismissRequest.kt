/*
 * Wraps a dismiss callback, so invoking this forwards straight to onDismissRequest.
 */
package com.cydevio.security.mobile.ext

private class AppNotificationDialogDismissRequest(
    val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismissRequest.invoke()
    }
}
