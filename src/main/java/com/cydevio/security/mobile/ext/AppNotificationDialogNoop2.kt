/*
 * Another no-argument callback whose invoke returns Unit without any side effect.
 */
package com.cydevio.security.mobile.ext

private object AppNotificationDialogNoop2 : () -> Unit { override fun invoke() = Unit }
