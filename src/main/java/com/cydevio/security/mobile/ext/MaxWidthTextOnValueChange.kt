/*
 * A callback that takes a String, ignores it and returns Unit.
 */
package com.cydevio.security.mobile.ext

private object MaxWidthTextOnValueChange : (String) -> Unit { override fun invoke(it: String) = Unit }
