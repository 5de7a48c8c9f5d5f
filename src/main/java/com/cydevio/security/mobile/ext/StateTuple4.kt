/*
 * Covariant read-only holder for four values, with generated equality and destructuring.
 */
package com.cydevio.security.mobile.ext

data class StateTuple4<out A, out B, out C, out D>(  val a: A,   val b: B,   val c: C,     val d: D)
