/*
 * Covariant read-only pair, with generated equality, copy and destructuring.
 */
package com.cydevio.security.mobile.ext

data class StateTuple2<out A, out B>(val a: A, val b: B)
