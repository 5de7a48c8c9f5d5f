/*
 * A no-argument callback that does nothing when invoked and returns Unit immediately.
 */
package com.cydevio.security.mobile.ext

private object AppNotificationDialogNoop : () -> Unit { override fun invoke() = Unit }
