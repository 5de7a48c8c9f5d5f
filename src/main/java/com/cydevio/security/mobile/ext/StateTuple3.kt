/*
 * Covariant read-only triple, with generated equality, copy and destructuring.
 */
package com.cydevio.security.mobile.ext

data class StateTuple3<out A, out B, out C>(val a: A, val b: B, val c: C)
