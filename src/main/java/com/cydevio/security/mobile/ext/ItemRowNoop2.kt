/*
 * A second no-argument callback that returns Unit without doing anything.
 */
package com.cydevio.security.mobile.ext

private object ItemRowNoop2 : () -> Unit { override fun invoke() = Unit }
