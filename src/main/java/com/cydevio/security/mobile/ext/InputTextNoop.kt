/*
 * A no-argument callback whose invoke does nothing and returns Unit.
 */
package com.cydevio.security.mobile.ext

private object InputTextNoop : () -> Unit { override fun invoke() = Unit }
