/*
 * A third no-argument callback that does nothing when invoked and returns Unit.
 */
package com.cydevio.security.mobile.ext

private object AppNotificationDialogNoop3 : () -> Unit { override fun invoke() = Unit }
