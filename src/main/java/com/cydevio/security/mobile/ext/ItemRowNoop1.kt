/*
 * A no-argument callback that does nothing when invoked and returns Unit.
 */
package com.cydevio.security.mobile.ext

private object ItemRowNoop1 : () -> Unit { override fun invoke() = Unit }
