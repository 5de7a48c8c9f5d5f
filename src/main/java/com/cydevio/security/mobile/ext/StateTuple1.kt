/*
 * Covariant read-only holder for one value, with generated equality and copy.
 */
package com.cydevio.security.mobile.ext

data class StateTuple1<out A>(val a: A)
