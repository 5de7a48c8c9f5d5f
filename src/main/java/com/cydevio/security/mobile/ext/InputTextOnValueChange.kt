/*
 * A callback that takes a String, discards it and does nothing.
 */
package com.cydevio.security.mobile.ext

private object InputTextOnValueChange : (String) -> Unit { override fun invoke(it: String) = Unit }
